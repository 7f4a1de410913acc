/*
 * Collects a phone number and a new password typed twice, checks them, and passes them with a mode
 * flag to KcPhoneCodeActivity. The three fields are filled from an on-screen numeric keypad, which
 * sends synthetic key events to whichever field has focus and can play a DTMF tone. As digits are
 * typed, the phone field is regrouped with spaces. Result broadcasts from the base class become
 * handler messages; handleBaseMessage shows a toast and closes the screen only on success, after
 * new_pwd from the last valid submit has been stored.
 */
package com.quadalor.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

public class KcUpdatePwdActivity extends KcBaseActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so an
	 * older instance's teardown does not wipe a newer one.
	 */
	public static KcUpdatePwdActivity instance = null;
	/**更改密码成功*/
	private static final char MSG_ID_UpdatePwdSucceed = 0;
	/**更改密码失败*/
	private static final char MSG_ID_UpdatePwdFail = 1;
	/**手机号码*/
	private EditText edit_pwd_phone;
	/**新密码*/
	private EditText edit_new_pwd;
	/**再次输入新密码*/
	private EditText edit_pwd_again;
	/**确认修改密码*/
	private Button btn_update_pwd;
	
	private LinearLayout layout_update;
	
	/**
	 * Copied from the "isBind" intent extra; only "findPwd" is treated specially, and any other
	 * value, including the empty default, is sent on as "updatePwd".
	 */
	private String isBind = "";
	
	/**
	 * Text lengths at which the phone watcher appends a space, grouping digits 3-4-4: typing "138"
	 * gives "138 ", then "138 1234" gives "138 1234 ", and the 11th digit (length 13) adds a
	 * trailing space too.
	 */
	public int[] phoneCharSequence = {3, 8, 13};
	
	protected View.OnClickListener findPwdClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Opens KcFindPwdActivity with no extras.
			go2Activity(KcFindPwdActivity.class, null);
		}
	};
	
	
	/**
	 * Overwritten on each submit attempt that passes the phone checks, then read by
	 * handleKcBroadcast to save the password on success.
	 */
	private String new_pwd="";
	/**
	 * 更新密码的点击事件
	 */
	private View.OnClickListener mUpdatePwdListener = new View.OnClickListener() {
		
		String old_pwd ="";
		String pwd_again="";
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hk3GhangePswClick");
			
			Resources res = getResources();
			// Spaces are stripped because the watcher inserts them. The number must be at least 11
			// digits and start with "1"; no upper limit is checked here.
			String phone = edit_pwd_phone.getText().toString().replaceAll(" ", "");
			if(KcUtil.isNull(phone)){
				mToast.show(getResources().getString(R.string.wel_input_phone_null), Toast.LENGTH_SHORT);
			} else if (phone.length() < 11) {
				mToast.show(getResources().getString(R.string.wel_input_phone_wrong), Toast.LENGTH_SHORT);
			} else if(!phone.startsWith("1")){
				mToast.show(getResources().getString(R.string.wel_input_phone_wrong_1), Toast.LENGTH_SHORT);
			} else {
				
				new_pwd = edit_new_pwd.getText().toString().replace(" ", "");
				pwd_again = edit_pwd_again.getText().toString().replace(" ", "");
				if(new_pwd.length() == 0){
					mToast.show(res.getString(R.string.updatepwd_newpwd_notnull), Toast.LENGTH_SHORT);
				} else if(pwd_again.length() == 0 || pwd_again.length() < 6 || pwd_again.length() > 16) {
					mToast.show(res.getString(R.string.login_hint_again_newpwd), Toast.LENGTH_SHORT);
				} else if(!new_pwd.equals(pwd_again)){
					mToast.show(res.getString(R.string.updatepwd_pwd_notsame), Toast.LENGTH_SHORT);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("phoneNumber", phone);
					bundle.putString("pwd", new_pwd);
					// Forwards the mode so the next screen can tell a forgotten-password flow from
					// a normal change.
					if("findPwd".equals(isBind)){
						bundle.putString("isBind","findPwd");	
					}else{
						bundle.putString("isBind","updatePwd");	
					}
					
					// Nothing is sent to the server here; KcPhoneCodeActivity receives the number,
					// the password and the mode.
					go2Activity(KcPhoneCodeActivity.class, bundle);
				}
			}
		}
	};
	
	
	
	private LinearLayout layout_keyboard;
	
	private AudioManager audioManager;
	
	private ToneGenerator mToneGenerator;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Taken before super.onCreate, so the timestamp includes base-class setup.
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.kc_update_pwd);
		// ToneGenerator can throw RuntimeException when audio is unavailable; the null left behind
		// keeps ThreadPlayTone silent instead of crashing.
		try {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
		} catch (RuntimeException e) {
			mToneGenerator = null;
		}
		if (getIntent().hasExtra("isBind"))
		{
			isBind = getIntent().getStringExtra("isBind");
		}
		
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.pudate_changepwd));
		showLeftNavaBtn(R.drawable.title_back_jt);
		init();
		KcApplication.getInstance().addActivity(this);
	}
	
	private void init(){
		edit_pwd_phone = (EditText) findViewById(R.id.edit_pwd_phone);
		edit_new_pwd = (EditText) findViewById(R.id.edit_pwd_new);
		edit_pwd_again = (EditText) findViewById(R.id.edit_pwd_again);
		// Only the two password fields get the shared text-size setting.
		setEditTextTextSize(edit_new_pwd);

		btn_update_pwd = (Button) findViewById(R.id.btn_update_pwd);
		setEditTextTextSize(edit_pwd_again);
		btn_update_pwd.setOnClickListener(mUpdatePwdListener);
		findViewById(R.id.titile_info).setOnClickListener(findPwdClickListener);
		
		layout_keyboard = (LinearLayout)findViewById(R.id.layout_keyboard);
		
		// The watcher and focus listeners need the views found above, so they are attached after
		// the findViewById calls.
		inputNumber();
		editFocuse();
		findViewById(R.id.keyboard_btn_01).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_02).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_03).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_04).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_05).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_06).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_07).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_08).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_09).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_0).setOnClickListener(keyboardClickListener);
		// The delete key has both handlers: a click removes one character, a long press clears the
		// field.
		findViewById(R.id.keyboard_btn_del).setOnLongClickListener(onLongClickListener);

		findViewById(R.id.keyboard_btn_del).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_hide).setOnClickListener(keyboardClickListener);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent)
	{
		super.handleKcBroadcast(context, intent);
		
		// The "msg" extra must be JSON with a "result" key; "0" means success and stores new_pwd
		// under "PREFS_PASSWORD_OF_KC".
		String jStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try
		{
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			if(retStr.equals("0")){
				KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", new_pwd);
				bundle.putString("msg", getResources().getString(R.string.updatepwd_change_success));
				message.what = MSG_ID_UpdatePwdSucceed;
			}
			else
			{
				// For "-99" the progress dialog is closed at once, and when no network is
				// available the method returns without posting a message, so no toast appears.
				if (retStr.equals("-99"))
				{
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext))
						return;
				}
				// Otherwise the server's "reason" text becomes the failure toast.
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_UpdatePwdFail;
			}
		}
		catch(Exception e)
		{
			// Bad JSON or a missing key ends here with the generic failure string.
			e.printStackTrace();
			bundle.putString("msg", getResources().getString(R.string.updatepwd_change_fail));
			message.what = MSG_ID_UpdatePwdFail;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}
	
	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		switch(msg.what)
		{
		// Success closes the screen; failure keeps it open for another try.
		case MSG_ID_UpdatePwdSucceed:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			finish();
			break;
		case MSG_ID_UpdatePwdFail:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	/**
	 * Every click and every focus change on the three fields shows the keypad if it is GONE;
	 * hasFocus is not checked, so losing focus shows it as well. None of these listeners hides it.
	 */
	public void editFocuse(){
	edit_pwd_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layout_keyboard != null){
	            	if (layout_keyboard.getVisibility() == View.GONE) {
	    				layout_keyboard.setVisibility(View.VISIBLE);
	    			}
	            }
				
			}
		});
		
	    edit_new_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layout_keyboard != null){
	            	if (layout_keyboard.getVisibility() == View.GONE) {
	    				layout_keyboard.setVisibility(View.VISIBLE);
	    			}
	            }
			}
		});
	    edit_pwd_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layout_keyboard != null){
	            	if (layout_keyboard.getVisibility() == View.GONE) {
	    				layout_keyboard.setVisibility(View.VISIBLE);
	    			}
	            }				
			}
		});
	    edit_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(layout_keyboard != null){
	            	if (layout_keyboard.getVisibility() == View.GONE) {
	    				layout_keyboard.setVisibility(View.VISIBLE);
	    			}
	            }
			}
		});
	    
		edit_pwd_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(layout_keyboard != null){
	            	if (layout_keyboard.getVisibility() == View.GONE) {
	    				layout_keyboard.setVisibility(View.VISIBLE);
	    			}
	            }
			}
		});
		
        edit_pwd_again.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(layout_keyboard != null){
	            	if (layout_keyboard.getVisibility() == View.GONE) {
	    				layout_keyboard.setVisibility(View.VISIBLE);
	    			}
	            }
			}
		});

	}
	
	public void inputNumber()
	{
		((EditText)findViewById(R.id.edit_pwd_phone)).addTextChangedListener(new TextWatcher()
		{
			// Length after the previous edit, used to tell growth from deletion.
			private int prevLength = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String phoneNum = edit_pwd_phone.getText().toString().replaceAll(" ", "");
				// Formatting runs only when the text did not shrink, so backspacing over an
				// inserted space does not put it straight back.
				if(prevLength <= edit_pwd_phone.getText().length())	// 当字符串长度减小的时候，不做格式化操作
		        {
					// setText would call afterTextChanged again; removing the watcher first and
					// adding it back afterwards stops that recursion.
					edit_pwd_phone.removeTextChangedListener(this);	// 避免死循环
					
					for(int i=0, len = phoneCharSequence.length; i<len; i++)
					{
						if(edit_pwd_phone.getText().length() == phoneCharSequence[i])
						{
							// The whole text is replaced and the caret moved to the end, so an
							// edit in the middle still leaves the caret at the end.
							edit_pwd_phone.setText(s + " ");
							edit_pwd_phone.setSelection(edit_pwd_phone.length());
						}
					}
					
					prevLength = edit_pwd_phone.getText().length();
					edit_pwd_phone.addTextChangedListener(this);
		        }
				else
					prevLength = edit_pwd_phone.getText().length();
			}
		});
	}
	
	/**播放声音*/
	private void playTone(int tone)
	{
		// Plays only when the keypad-tone setting is true (default false); each press starts its
		// own thread.
		if(KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false))
			new ThreadPlayTone(tone).start();
	}
	
	/**播放声音*/
	class ThreadPlayTone extends Thread
	{
		int tone = -1;
		public ThreadPlayTone(int tone)
		{
			this.tone = tone;
		}
		public void run()
		{
			// Skipped in silent or vibrate ringer mode; otherwise the tone lasts 100 ms.
			if(tone >= 0)
			{
				if(audioManager == null)
					audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = audioManager.getRingerMode();
				if((ringerMode == AudioManager.RINGER_MODE_SILENT)
						|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE))
				{
					return;
				}

				if(mToneGenerator != null)
					mToneGenerator.startTone(tone, 100);
			}
		}
	}
	
	private void keyPressed(int keyCode)
	{
		// A lone ACTION_DOWN goes to the first focused field in the order phone, new password,
		// repeat; if none has focus the key press is dropped.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		if(edit_pwd_phone.hasFocus())
			edit_pwd_phone.onKeyDown(keyCode, event);
		else if(edit_new_pwd.hasFocus()){
			edit_new_pwd.onKeyDown(keyCode, event);
		}else if(edit_pwd_again.hasFocus()){
			edit_pwd_again.onKeyDown(keyCode, event);
		}
	}
	private View.OnClickListener keyboardClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.keyboard_btn_01:
				keyPressed(KeyEvent.KEYCODE_1);
				playTone(ToneGenerator.TONE_DTMF_1);
				break;
			case R.id.keyboard_btn_02:
				keyPressed(KeyEvent.KEYCODE_2);
				playTone(ToneGenerator.TONE_DTMF_2);
				break;
			case R.id.keyboard_btn_03:
				keyPressed(KeyEvent.KEYCODE_3);
				playTone(ToneGenerator.TONE_DTMF_3);
				break;
			case R.id.keyboard_btn_04:
				playTone(ToneGenerator.TONE_DTMF_4);
				keyPressed(KeyEvent.KEYCODE_4);
				break;
			case R.id.keyboard_btn_05:
				keyPressed(KeyEvent.KEYCODE_5);
				playTone(ToneGenerator.TONE_DTMF_5);
				break;
			case R.id.keyboard_btn_06:
				keyPressed(KeyEvent.KEYCODE_6);
				playTone(ToneGenerator.TONE_DTMF_6);
				break;
			case R.id.keyboard_btn_07:
				keyPressed(KeyEvent.KEYCODE_7);
				playTone(ToneGenerator.TONE_DTMF_7);
				break;
			case R.id.keyboard_btn_08:
				keyPressed(KeyEvent.KEYCODE_8);
				playTone(ToneGenerator.TONE_DTMF_8);
				break;
			case R.id.keyboard_btn_09:
				keyPressed(KeyEvent.KEYCODE_9);
				playTone(ToneGenerator.TONE_DTMF_9);
				break;
			case R.id.keyboard_btn_0:
				keyPressed(KeyEvent.KEYCODE_0);
				playTone(ToneGenerator.TONE_DTMF_0);
				break;
			case R.id.keyboard_btn_del:
				keyPressed(KeyEvent.KEYCODE_DEL);
				playTone(ToneGenerator.TONE_DTMF_D);
				break;
			// Only hides the keypad; clicking or focusing a field shows it again.
			case R.id.keyboard_btn_hide:
				if(layout_keyboard.getVisibility() == View.VISIBLE)
					layout_keyboard.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Set in onCreate but not read anywhere in this class.
	 */
	Long startTime;
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
	{
		
		@Override
		public boolean onLongClick(View v)
		{
			
			boolean handled = false;
			EditText phone_num = (EditText)findViewById(R.id.edit_pwd_phone);
			switch(v.getId())
			{
			// Clears the focused field and then sends one DEL to it, so the backspace meets an
			// already empty field.
			case R.id.keyboard_btn_del:
				if(phone_num.hasFocus())
				{
					phone_num.getText().clear();
					keyPressed(KeyEvent.KEYCODE_DEL);
				}
				else if(edit_new_pwd.hasFocus())
				{
					edit_new_pwd.getText().clear();
					keyPressed(KeyEvent.KEYCODE_DEL);
				}else if(edit_pwd_again.hasFocus())
				{
					edit_pwd_again.getText().clear();
					keyPressed(KeyEvent.KEYCODE_DEL);
				}
				// Returning true marks the long press as handled, so Android does not also deliver
				// a click and a second DEL.
				handled = true;
				break;
			}
			return handled;
		}
	};
	
}
