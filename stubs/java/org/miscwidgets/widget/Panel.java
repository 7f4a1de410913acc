package org.miscwidgets.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.taldara.R;

/**
 * Stand-in for the outside android-misc-widgets Panel: a LinearLayout whose content view (attribute
 * content) slides in from its side (position: top, bottom, left, right) with the given interpolator.
 */
public class Panel extends LinearLayout {
	public interface OnPanelListener {
		void onPanelOpened(Panel panel);
		void onPanelClosed(Panel panel);
	}

	private static final int TOP = 0, BOTTOM = 1, LEFT = 2;
	private final int position;
	private final int duration;
	private final int contentId;
	private View content;
	private Interpolator interpolator;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(contentId);
		content.setVisibility(GONE);
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	/** 弹出面板（对话框显示时调用） */
	public void buttonOnTouch(Context context) {
		float from = position == TOP || position == LEFT ? -1 : 1;
		boolean vertical = getOrientation() == VERTICAL;
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, vertical ? 0 : from,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, vertical ? from : 0, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(duration);
		anim.setInterpolator(interpolator);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (panelListener != null) {
					panelListener.onPanelOpened(Panel.this);
				}
			}
		});
		content.setVisibility(VISIBLE);
		content.startAnimation(anim);
	}
}
