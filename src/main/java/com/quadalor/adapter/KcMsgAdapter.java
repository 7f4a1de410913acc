/*
 * Feeds a list view with notice rows read from the shared static list KcUtil.noticeViewList, so
 * the count, item lookup and row binding all index that one list and it must hold steady between
 * them. Each bound row shows the message body and dims while pressed. A long press opens a popup
 * for the notice id, and the "more" text opens a detail screen. Opening the detail screen of a
 * type "0" message also marks it read and sends a feedback request to the service.
 */
package com.quadalor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.activity.ui.KcMsgDetailActivity;
import com.quadalor.activity.util.KcMsgPopupWindow;
import com.quadalor.item.KcNoticeItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

public class KcMsgAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Activity mContext = null;
	private KcMsgPopupWindow msgPopupWindow;
	View view;
	private LinearLayout tempLayout;

	/**
	 * One listener is shared by every row. Returning false lets the touch go on to the view's own
	 * handling, so the long-click listener still fires while the row is dimmed.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setAlpha(255);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Dims the touched row's background while pressed.
				v.getBackground().setAlpha(50);
			}
			return false;
		}
	};

	public KcMsgAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public KcMsgAdapter(Activity context, Handler tHandler) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return KcUtil.noticeViewList.size();
	}

	public Object getItem(int position) {
		return KcUtil.noticeViewList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		view = parent;
		final ViewHolder holder;
		// The item is fetched before the row is bound, so position must be valid in the static
		// list at this moment.
		final KcNoticeItem noticeItem = KcUtil.noticeViewList.get(position);
		// Inflation and child lookups happen only for a fresh view; a recycled view brings its
		// holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.kc_msg_item, null);
			holder = new ViewHolder();
			holder.tv_pop = (TextView) convertView.findViewById(R.id.tv_pop);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_known_more = (TextView) convertView
					.findViewById(R.id.tv_known_more);
			holder.layout_content = (LinearLayout) convertView
					.findViewById(R.id.layout_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are attached on every bind, not only at inflation, because a recycled row now
		// shows a different notice. The final locals pin this row's id and item for the callbacks.
		final String notice_id = noticeItem.notice_id;
		holder.tv_content.setText(noticeItem.messagebody);

		holder.layout_content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The popup is anchored on tv_pop and carries the notice id; returning true
				// consumes the long press.
				deleteDialog(holder.tv_pop, notice_id);
				return true;
			}
		});
		tempLayout = holder.layout_content;
		holder.layout_content.setOnTouchListener(onTouchListener);

		holder.tv_known_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMsgDetailActivity(noticeItem);

			}
		});
		return convertView;
	}

	/**
	 * 跳转至消息详情页面
	 */
	public void goMsgDetailActivity(KcNoticeItem noticeItem) {
		// The detail screen gets only the message body. The read mark and the feedback below run
		// after the activity is started, and only for type "0".
		Intent intent = new Intent(mContext, KcMsgDetailActivity.class);
		intent.putExtra("messagebody", noticeItem.messagebody);
		mContext.startActivity(intent);
		if (noticeItem.messagetype.equals("0")) {
			KcUtil.updateNotice(mContext, noticeItem.notice_id);// 更新消息状态为已读
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			// The feedback request identifies the push by messageid, not by the local notice_id
			// used for the read mark.
			bizparams.put("push_id", noticeItem.messageid);
			// 推送消息接收反馈
			KcCoreService.requstServiceMethod(mContext, "statistic/push_notify",
					bizparams, "push.notify.feedback", "auto");
		}
	}

	public void showDeleteChoice(final String notice_id) {
		// 列表选择框
		String[] items = { "删除该记录"};
		new AlertDialog.Builder(mContext).setTitle("消息选择").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the only entry in items, the delete action.
						if (which == 0) {
							KcUtil.delNotice(mContext, notice_id);// 删除消息
						}
					}
				}).create().show();
	}

	public void deleteDialog(View anchorView, final String id) {
		msgPopupWindow = new KcMsgPopupWindow(mContext, id);
		// showAsDropDown offsets from the anchor's bottom-left, so the popup is moved left by half
		// its width and up by its full height. With viewW 200 and viewH 80 the offsets are -100
		// and -80.
		msgPopupWindow.showAsDropDown(anchorView, -msgPopupWindow.viewW / 2,
				-msgPopupWindow.viewH);
	}

	private class ViewHolder {
		LinearLayout layout_content;
		TextView tv_content;
		TextView tv_known_more;
		TextView tv_pop;
	}
}
