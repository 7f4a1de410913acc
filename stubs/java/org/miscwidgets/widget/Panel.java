package org.miscwidgets.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.taldara.R;

/**
 * Stand-in for the outside android-misc-widgets Panel: a LinearLayout whose content view (attribute
 * content) slides open and shut from its side (position: top, bottom, left, right) with the given
 * interpolator; the optional handle view (attribute handle) toggles it.
 */
public class Panel extends LinearLayout {
	public interface OnPanelListener {
		void onPanelOpened(Panel panel);
		void onPanelClosed(Panel panel);
	}

	private static final int TOP = 0, BOTTOM = 1, LEFT = 2;
	private final int position;
	private final int duration;
	private final int handleId;
	private final int contentId;
	private final Drawable openedHandle;
	private final Drawable closedHandle;
	private View handle;
	private View content;
	private Interpolator interpolator;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(contentId);
		content.setVisibility(GONE);
		handle = findViewById(handleId);
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					slide(content.getVisibility() != VISIBLE);
				}
			});
			setHandleBackground(closedHandle);
		}
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	/** 弹出面板（对话框显示时调用） */
	public void buttonOnTouch(Context context) {
		slide(true);
	}

	private void slide(final boolean open) {
		float from = position == TOP || position == LEFT ? -1 : 1;
		boolean vertical = getOrientation() == VERTICAL;
		float start = open ? from : 0, end = open ? 0 : from;
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, vertical ? 0 : start,
				Animation.RELATIVE_TO_SELF, vertical ? 0 : end, Animation.RELATIVE_TO_SELF, vertical ? start : 0,
				Animation.RELATIVE_TO_SELF, vertical ? end : 0);
		anim.setDuration(duration);
		if (interpolator != null) {
			anim.setInterpolator(interpolator);
		}
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (!open) {
					content.setVisibility(GONE);
				}
				setHandleBackground(open ? openedHandle : closedHandle);
				if (panelListener != null) {
					if (open) {
						panelListener.onPanelOpened(Panel.this);
					} else {
						panelListener.onPanelClosed(Panel.this);
					}
				}
			}
		});
		content.setVisibility(VISIBLE);
		content.startAnimation(anim);
	}

	private void setHandleBackground(Drawable d) {
		if (handle != null && d != null) {
			handle.setBackgroundDrawable(d);
		}
	}
}
