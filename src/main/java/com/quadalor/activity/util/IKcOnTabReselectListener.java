/*
 * Callback contract whose single method receives the reselected tab's View.
 */
package com.quadalor.activity.util;

import android.view.View;

public interface IKcOnTabReselectListener {
	public void onTabReselect(View view);
}
