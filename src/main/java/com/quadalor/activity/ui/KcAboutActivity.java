/*
 * Shows an about screen with a logo, a version line, customer-service hours and a hotline number,
 * each read from stored user config with string-resource fallbacks, plus links to check for
 * upgrades, open a wap page and call the hotline. An upgrade click shows a progress dialog and
 * posts a delayed message, and handleBaseMessage then decides from the stored upgrade URL whether
 * to offer a download. A hotline click goes through CustomerListener, which either opens the
 * dialer or offers a choice between OkBtnListener and CancelBtnListener. onDestroy releases the
 * logo image loaded in init.
 */
package com.quadalor.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcUpdateAPK;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import it.sauronsoftware.base64.Base64;

import java.io.InputStream;
import java.util.Properties;

public class KcAboutActivity extends KcBaseActivity {
	private final String TAG = "KcAboutActivity";
	private TextView mMobileWapTextView,mKfMobileTextView,mVersionInfoTextView;
	private TextView mKfTime;
	private LinearLayout mKfMobileLinearLayout;
	
	/**
	 * The char widens to the int what field, so 0 is the value posted by the upgrade click and
	 * matched by the switch in handleBaseMessage.
	 */
	private final static char MSG_ID_SendUpgradeMsg        = 0;

    
	private TextView mCheckUpgrade;
	private ImageView image_about_top_logo;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_about);
        
        initTitleNavBar();
        mTitleTextView.setText(getResources().getString(R.string.about_top_title) + DfineAction.product);
        showLeftNavaBtn(R.drawable.title_back_jt);
        // 初始化主界面
        init();
        // The screen is registered with the application instance only after its views are built.
        KcApplication.getInstance().addActivity(KcAboutActivity.this);
    }
	
	//初始化各个空间
	private void init(){
		image_about_top_logo = (ImageView) findViewById(R.id.image_about_top_logo);
		ViewUtil.setBigImage(mContext, image_about_top_logo, R.drawable.kc_about_top_logo);
		
		// It starts empty, so a failed read of config.properties leaves the flag unequal to "yes".
		String isTestV = "";
		
		try
		{
			Properties properties = new Properties();
			InputStream in = getAssets().open("config.properties");
			properties.load(in);
			in.close();
			// A missing istestv key yields "no".
			isTestV=properties.getProperty("istestv","no");							
			properties.clear();		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		mVersionInfoTextView = (TextView)findViewById(R.id.version_info_textview);
		// The version line is set only when DfineAction.v is non-empty; otherwise the layout's own
		// text stays.
		if(DfineAction.v.length() > 0){
			if(isTestV.equals("yes")){
				mVersionInfoTextView.setText(getResources().getString(R.string.about_version)
						+ DfineAction.v);				
			}else{
			mVersionInfoTextView.setText(getResources().getString(R.string.about_version)
					+ DfineAction.v);
			}

		}	
		
		mKfTime=(TextView) findViewById(R.id.kf_time);
		
		mCheckUpgrade=(TextView) findViewById(R.id.check_upgrade);
		mCheckUpgrade.setOnClickListener(mCheckUpgradeListener);
		
		mKfMobileTextView = (TextView)findViewById(R.id.kf_mobile);         
        mKfMobileLinearLayout = (LinearLayout)findViewById(R.id.kf_mobile_layout);        
        String serverPhone = KcUserConfig.getDataString(mContext, 
        		"service_phone");
        String serverTime=KcUserConfig.getDataString(mContext,"service_time");        
        // A stored service time overrides the resource text, and an empty stored value falls back
        // to R.string.ke_time.
        if(serverTime.length()>0){
        	 mKfTime.setText(serverTime);
        }else{
        	mKfTime.setText(R.string.ke_time);
        }
        if(serverPhone.length() > 0){        	
       	 	mKfMobileTextView.setText(serverPhone);
        }else{
        	mKfMobileTextView.setText(R.string.ap_kf_mobile);
        }
       
        // The number is taken from the text view after the fallback is applied, so the listener
        // gets the stored phone or the resource default, fixed at this point.
        mKfMobileLinearLayout.setOnClickListener(new CustomerListener(mKfMobileTextView.getText().toString()));
        
        mMobileWapTextView = (TextView)findViewById(R.id.mobile_gw);
		// The label is wrapped in u tags so Html.fromHtml renders it underlined.
		mMobileWapTextView.setText(Html.fromHtml("<u>" + getResources().getString(R.string.about_mobile_wap) + "</u>"));
		mMobileWapTextView.setOnClickListener(mMobileWapListener);
	}
	
	 private View.OnClickListener mCheckUpgradeListener = new View.OnClickListener(){	
			@Override
			public void onClick(View arg0) {	
				loadProgressDialog(getResources().getString(R.string.upgrade_checking_version));
				// The message is posted after 1000 ms, and the handler then dismisses the progress
				// dialog before checking for an upgrade.
				mBaseHandler.sendEmptyMessageDelayed(MSG_ID_SendUpgradeMsg, 1000);
			}
	 };
	 @Override
    protected void handleBaseMessage(Message msg) {
	 	super.handleBaseMessage(msg);
	 	switch(msg.what){
	 		case MSG_ID_SendUpgradeMsg:
	 			dismissProgressDialog();
	 			// A stored URL longer than 5 characters counts as an available upgrade; an empty
	 			// or 5-character value shows the up-to-date toast instead.
	 			if (KcUserConfig.getDataString(mContext,"JKey_UpgradeUrl").length() > 5)
	            {
	 				showYesNoDialog(R.string.upgrade_check_title,
	 						KcUserConfig.getDataString(mContext,"JKey_UpgradeInfo"), new okUpgradeBtnListener(),
	                                new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int arg1) {
	                                        dialog.dismiss();
	                                    }
	                                });
	            }else{
	            	mToast.show("您的"+DfineAction.product+"版本已是最新版本，无需升级！", Toast.LENGTH_SHORT);
	            }
	 			break;
	 	}
	 }
	 ///升级对话框
	 private class okUpgradeBtnListener implements DialogInterface.OnClickListener{
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // The upgrade URL is read from config again at click time, not taken from the
	            // check.
	            dialog.dismiss();
	            KcUpdateAPK mUpdateAPK = new KcUpdateAPK(mContext);
	            mUpdateAPK.NotificationDowndload(KcUserConfig.getDataString(mContext,
	                    "JKey_UpgradeUrl"), true, null);
	        }
	    }
    private View.OnClickListener mMobileWapListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "htOfficeWebsite");
			// With no network available, only a toast is shown and no page opens.
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
								
				Intent intent=new Intent();
				String id=KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
				String pasw=KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");			
				// The stored password is MD5-hashed before it is placed in the account query
				// string.
				pasw=KcMd5.md5(pasw);
				String str="index.php";
		        Base64.encode(str);		        
		        str = "http://wap.example?userDto.account="+id+"&userDto.password="+pasw;
				// the password hash is left out of the log
				CustomLog.i(TAG, "urlTo=http://wap.example?userDto.account="+id);
				// The flag, url and title values travel as string extras to KcHtmlActivity.
				intent.putExtra("flag", "false");
				intent.putExtra("url",str);
				intent.putExtra("title", DfineAction.product+getResources().getString(R.string.setting_governmentwap));
				intent.setClass(mContext, KcHtmlActivity.class);
				startActivity(intent);				
			}else{
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};
	
	private class CustomerListener implements View.OnClickListener{
		
		private String callNumber = "";
		public CustomerListener(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(mContext, "hwHotLineDialClick");

	        String basicBalanceStr = KcUserConfig.getDataString(mContext,
	                "BASICBALANCE");
	        // A null or empty stored balance stays 0, which routes the call to the plain dialer.
	        float basicBalance = 0;
	        if (basicBalanceStr != null && !basicBalanceStr.equals("")) {
	            basicBalance = Float.parseFloat(basicBalanceStr);
	        }
	        
	        // For example, a logged-in user with balance "0.20" gets the choice dialog, while
	        // "0.10" or a logged-out user goes straight to ACTION_DIAL, which only opens the
	        // dialer with the number filled in.
	        if(isLogin() && !(basicBalance < (float) 0.15)){
	        	
	        	showYesNoDialog(getResources().getString(R.string.prompt),"您可以选择"+DfineAction.product+"网络电话或本地手机拨打客服热线",DfineAction.product+"拨打", getResources().getString(R.string.phone_call), new OkBtnListener(this.callNumber) , new CancelBtnListener(this.callNumber));
	            
	        }else{
	        	////直接用本地拨号
	        	Intent mIntent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + this.callNumber));     
	        	startActivity(mIntent);
	        }
	        
		}
		
	}
	
	private class CancelBtnListener implements android.content.DialogInterface.OnClickListener{
		
		private String callNumber = "";

		public CancelBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
            // The cancel button of the choice dialog opens the system dialer with the captured
            // number.
            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri
                    .parse("tel:" + callNumber));
            startActivity(mIntent);
		}
		
	}
	
	private class OkBtnListener implements android.content.DialogInterface.OnClickListener{
		
		private String callNumber = "";

		public OkBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The about screen closes first, and the broadcast follows on a background thread.
			finish();

			KcUtil.showInView("000", mContext, 0, null);
			
			// The thread sleeps 500 ms before it broadcasts the number with the setcallphone
			// action. setData copies the number into the anonymous Runnable's own field because
			// inside run this refers to the Runnable, not to OkBtnListener.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
					intent.putExtra("callNumber", this.callNumber);
					intent.setAction("com.sangcall.action.setcallphone");
					sendBroadcast(intent);
				}

				private String callNumber;
				
				public Runnable setData(String callNumber){
					this.callNumber = callNumber;
					return this;
				}
			}.setData(this.callNumber)).start();
		}
		
	}
	
	@Override
	protected void onDestroy() {		
		// The logo loaded by ViewUtil.setBigImage in init is released before the base class
		// teardown runs.
		ViewUtil.destroyBigImage(image_about_top_logo);
		super.onDestroy();
	}

	@Override
	protected void HandleLeftNavBtn() {
		// The left title-bar button closes this screen.
		finish();
	}
}
