/*
 * Bundles public view references for one list row, so code can hold on to them together; every
 * field starts null and the class has no behaviour of its own.
 */
package com.quadalor.activity.recommend;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class KcViewHolder {
    public ImageView icon = null;
    public TextView title = null;
    public TextView content = null;
    public TextView infotext = null;
    public ImageView infoicon = null;
    public ImageView button = null;
    public TextView buttomtext = null;
    public LinearLayout layt = null;
    public LinearLayout layt2 = null;
    public TextView HintTextView = null;
    public TextView phoneText = null;

    public CheckBox mCheckBox = null;

    public LinearLayout laytH = null; // 喇叭
    public ViewFlipper vfHorn = null;
    public TextView duration = null;
}
