/*
 * Contract for handing in two click listeners, one positive and one cancel.
 */
package com.quadalor.activity.util;

import android.view.View;

public interface IKcShowDialogListener {
	public void positiveClickListener(View.OnClickListener onclick);
	
	public void cancalClickListener(View.OnClickListener onclick);
}
