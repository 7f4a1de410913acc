/*
 * Pairs a piece of text with a flag telling whether to highlight it.
 */
package com.quadalor.item;

public class FilterColorItem {
	public String content;
	public boolean hightlight;
	
	public FilterColorItem(){
		
	}
	
	public FilterColorItem(String content,boolean hightlight){
		this.content = content;
		this.hightlight = hightlight;
	}
}
