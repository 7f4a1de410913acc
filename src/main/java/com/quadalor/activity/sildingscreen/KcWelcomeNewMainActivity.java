/*
 * Shows the first welcome screen, whose buttons lead to phone registration, to manual login or to
 * the service terms page. A second click listener checks the network and sends users without an
 * account to card registration. handleBaseMessage runs a countdown progress dialog through delayed
 * handler messages. It polls isLogin until an account appears or the count runs out, then posts a
 * success or failure message that decides whether the main screen opens.
 */
package com.quadalor.activity.sildingscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.umeng.analytics.MobclickAgent;

public class KcWelcomeNewMainActivity extends KcBaseActivity {

    private Button welcome_main_register_btn, welcome_login_ll;
    private TextView tv_service_terms_1;

    /**
     * This countdown value drops by one for each MSG_MO_UpdateProgressDialog message and goes back
     * to 30 once it reaches 1.
     */
    private int progressPercent = 30;
    private static final char MSG_MO_UpdateProgressDialog = 'g';

    /**
     * These message codes are declared as char and all differ from one another.
     * MSG_ID_WAITGETPHONETHREAD and MSG_ID_GETPHONESUCC have no case in handleBaseMessage, so such
     * messages are ignored.
     */
    private final char MSG_ID_MOREG_SUCC = 0x03eb;
    private final char MSG_ID_MOREG_FAIL = 0x03ec;
    private final char MSG_ID_CHANGEPHONEFAIL = 0x03ed;
    private final char MSG_ID_WAITGETPHONETHREAD = 0x03ee;
    private final char MSG_ID_GETPHONESUCC = 0x03ef;
    private boolean isNeedGetPhoneNumber = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kc_welcome_main);
        init();
        KcApplication.getInstance().addActivity(this);
    }

     

    /**
     * This body is empty, so a failure message only dismisses the progress dialog.
     */
    public void goMoRegisterFail() {
    }

    /**
     * Opens MainActivity with no intent flags, so this screen stays on the back stack.
     */
    public void goKc2011() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
    }

    private void init() {
        welcome_main_register_btn = (Button) findViewById(R.id.welcome_main_register_btn);
        welcome_main_register_btn.setOnClickListener(onClickListener);
        welcome_login_ll = (Button) findViewById(R.id.welcome_login_ll);
        welcome_login_ll.setOnClickListener(onClickListener);
        tv_service_terms_1 = (TextView) findViewById(R.id.service_terms_1);
        tv_service_terms_1.setText(Html.fromHtml("<u>《服务条款》<u>"));
        tv_service_terms_1.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Register opens KcWelcomePhoneActivity, login logs an analytics event and opens
            // KcWelcomeLoginActivity, and the terms link opens the terms page.
            switch (v.getId()) {
                case R.id.welcome_main_register_btn:
                    go2Activity(KcWelcomePhoneActivity.class, null);
                    break;
                case R.id.welcome_login_ll:
                    //用户手动登录，用户中心统计
                    MobclickAgent.onEvent(mContext, "bsUserRegLogin");
                    go2Activity(KcWelcomeLoginActivity.class, null);
                    break;
                case R.id.service_terms_1:
                    startFunction();
                    break;
            }

        }
    };

    /**
     * 点击后检查网络，未登录时进入注册页
     */
    private View.OnClickListener mGetValidateCode = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The static sendMsSucc flag and StartMoTime are set before the network check, so they
            // change even when the network is unavailable.
            KcCoreService.sendMsSucc = true;
            MobclickAgent.onEvent(mContext, "bpUserRegMessageClick");
            KcCoreService.StartMoTime = System.currentTimeMillis();
            if (!KcNetWorkTools.isNetworkAvailable(KcWelcomeNewMainActivity.this)) {
                // With no network, the dialog's confirm button opens the system wireless settings.
                KcCommStaticFunction.showCustomDialog("提示", "网络连接异常，请检查您的网络是否连接！", "设置", "取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                startActivity(intent);
                            }
                        },
                        KcWelcomeNewMainActivity.this);
            } else {
                // 手机已经持有KC账号
                if (isLogin()) {
                    KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER").length();
                } else {// 如果用户没有登录，则默认设置为mt初始化。
                    MobclickAgent.onEvent(mContext, "brUserRegPhoneClick");
                    // The mtRegister extra is set to true before KcCardRegisterActivity starts.
                    Intent intent = new Intent(mContext, KcCardRegisterActivity.class);
                    intent.putExtra("mtRegister", true);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void handleBaseMessage(Message msg) {
        // super.handleBaseMessage is not called, so only the cases listed here are acted on.
        switch (msg.what) {

            case MSG_MO_UpdateProgressDialog:
                CustomLog.i("GDK", "progressPercent=" + progressPercent + "mProgressDialog=" + mProgressDialog);
                // The loop runs only while sendMsSucc is true. Starting from 30, messages 1 to 29
                // each reduce the count by one and check for an early success. The 30th message
                // resets the count, sets mProgressDialog to null and posts success or failure if
                // the app is in the foreground. With 1500 ms between messages, a full run lasts
                // about 43.5 seconds.
                if (KcCoreService.sendMsSucc) {
                    if (progressPercent > 1) {
                        progressPercent--;
                        if (KcCoreService.isAppOnForeground && isLogin()) {
                            dismissProgressDialog();
                            mBaseHandler.sendEmptyMessage(MSG_ID_MOREG_SUCC);
                        }
                    } else {
                        dismissProgressDialog();
                        progressPercent = 30;
                        mProgressDialog = null;
                        if (KcCoreService.isAppOnForeground) {
                            if (isLogin()) {
                                mBaseHandler.sendEmptyMessage(MSG_ID_MOREG_SUCC);
                            } else {
                                mBaseHandler.sendEmptyMessage(MSG_ID_MOREG_FAIL);
                            }
                        }
                        KcCoreService.moThreading = false;
                    }

                    // A new update is scheduled only while a dialog exists. Setting
                    // mProgressDialog to null on the final step is what ends the loop.
                    if (mProgressDialog != null) {
                        mProgressDialog.setMessage("话费领取中，请稍后(" + progressPercent + ")");
                        mBaseHandler.sendEmptyMessageDelayed(MSG_MO_UpdateProgressDialog, 1500);
                    }
                } else {
                    // When sendMsSucc is false, the countdown stops and moThreading is cleared.
                    KcCoreService.moThreading = false;
                    dismissProgressDialog();
                }

                break;
            case MSG_ID_MOREG_FAIL:
                dismissProgressDialog();
                goMoRegisterFail();
                break;
            case MSG_ID_MOREG_SUCC:
                dismissProgressDialog();
                mToast.show("恭喜您，注册成功，赶紧去体验免费通话吧！", Toast.LENGTH_LONG);
                goKc2011();
                break;
            // Shows a long toast asking the user to check the network.
            case MSG_ID_CHANGEPHONEFAIL:
                dismissProgressDialog();
                mToast.show("领取失败,请确认网络状态！", Toast.LENGTH_LONG);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the same bundled terms page as the login screen, under a different title.
     */
    public void startFunction() {
        String urlTo = "file:///android_asset/service_term_one.html";
        Intent intent = new Intent(mContext, KcHtmlActivity.class);
        intent.putExtra("flag", "false");
        intent.putExtra("url", urlTo);
        intent.putExtra("title", "用户协议书");
        startActivity(intent);

    }

    
}
