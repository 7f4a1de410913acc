/*
 * Wraps the native kcDecode library, loaded when the class initializes; put_KcDecode forwards its
 * six arguments to the native KcDecode while holding the instance lock.
 */
package com.quadalor;

public class KeyEncrypt {
    static {
        System.loadLibrary("kcDecode");
    }
	public static KeyEncrypt Keyencrypt = null;
	public static KeyEncrypt getInstance(){
		if(Keyencrypt==null)
			Keyencrypt = new KeyEncrypt();
		return Keyencrypt;
	}

	public synchronized String put_KcDecode(String instr,String keystr,int len,int run_num,int split_num,int mode)
    {
        return(KcDecode(instr,keystr,len,run_num,split_num,mode));
    }
	
    // 由本地库 kcDecode 实现
    public native String KcDecode(String instr,String keystr,int len,int run_num,int split_num,int mode);
}
