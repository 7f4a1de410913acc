/*
 * Runs the manual login screen. It fills the account box from a "phoneNumber" extra and checks the
 * typed account and password when the login button is tapped. It then registers a receiver for the
 * "com.kc.logic.login" action before sending the request through KcCoreService, so the reply
 * arrives at handleKcBroadcast. That method parses the JSON reply, saves account data on success
 * and posts a handler message. handleBaseMessage then opens the main screen, or shows a dialog or
 * a toast.
 */
package com.quadalor.activity.sildingscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.activity.ui.KcUpdatePwdActivity;
import com.quadalor.activity.util.TextURLView;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.msg.KcLoginPacket;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

public class KcWelcomeLoginActivity extends KcBaseActivity {
    private TextView goGetPwdTextView;
    private EditText mEditText_account;
    private TextView tv_service_terms_1;
    private Button mLoginButton;
    /**
     * pwd is overwritten by each login click, and the value held when the reply arrives is the one
     * stored in preferences on success.
     */
    private String phoneNumber, pwd;
    private EditText mEditText_pwd;
    private TextURLView tv_service_term;
    // 消息ID
    private final char MSG_ID_Show_Succeed_Message = 0;
    /**
     * Message codes 0 and 1 are set in handleKcBroadcast and read in handleBaseMessage to split
     * success from failure.
     */
    private final char MSG_ID_Show_Fail_Message = 1;
    ScrollView scrollView;
    boolean result = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_welcome_manual_login);
        init();
        // KcApplication.exit() is called after a successful login, once the main screen has been
        // started.
        KcApplication.getInstance().addActivity(this);
    }

    @Override  
    protected void HandleLeftNavBtn() {  
        super.HandleLeftNavBtn();  
        MobclickAgent.onEvent(mContext, "cgUserLoginReturn");  
    }

    private void init() {
        tv_service_terms_1 = (TextView) findViewById(R.id.service_terms_1);

        tv_service_term = (TextURLView) findViewById(R.id.service_terms_tv);
        tv_service_term.setText(R.string.welcom_login_service_1);
        tv_service_term.setOnClickListener(onclikListener);

        Intent intent = getIntent();
        // Without the extra, phoneNumber stays null and the isNull check below leaves the account
        // box empty.
        if (intent.hasExtra("phoneNumber")) {
            phoneNumber = intent.getStringExtra("phoneNumber");
        }
        // The password extra is read here, but the login click replaces it with the text typed in
        // the box before any use.
        pwd = intent.getStringExtra("pwd");
        scrollView = (ScrollView) findViewById(R.id.ScrollView);
        mEditText_account = (EditText) findViewById(R.id.welcome_logon);
        mEditText_pwd = (EditText) findViewById(R.id.welcome_logon_pwd);
        goGetPwdTextView = (TextView) findViewById(R.id.goGetPwd);
        tv_service_terms_1.setText(Html.fromHtml("<u>《服务条款》<u>"));
        setEditTextTextSize(mEditText_account);
        setEditTextTextSize(mEditText_pwd);
        if (!KcUtil.isNull(phoneNumber)) {
            mEditText_account.setText(phoneNumber);
        }
        mLoginButton = (Button) findViewById(R.id.welcome_manual_login_btn);
        mLoginButton.setOnClickListener(mLoginListener);
        // Both service-terms views and the forgot-password link share one listener, which tells
        // them apart by view id.
        tv_service_terms_1.setOnClickListener(onclikListener);
        goGetPwdTextView.setOnClickListener(onclikListener);
    }

    private View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobclickAgent.onEvent(mContext, "cdUserLoginClick");
            MobclickAgent.onEvent(mContext, "buUserRegLoginbutton");

            // All spaces are removed, so "138 1234 5678" becomes "13812345678" (11 characters) and
            // passes the length check. The password is not trimmed.
            String account = mEditText_account.getText().toString().replaceAll(" ", ""); // 帐号
            pwd = mEditText_pwd.getText().toString(); // 密码
            if (KcUtil.isNull(account)) {
                mToast.show("请输入账号", Toast.LENGTH_SHORT);
            } else if (account.length() < 6 || account.length() > 11) {
                mToast.show("帐号格式错误", Toast.LENGTH_SHORT);
            } else if (KcUtil.isNull(pwd)) {
                mToast.show("请输入密码", Toast.LENGTH_SHORT);
            } else if (pwd.length() < 6 || pwd.length() > 16) {
                mToast.show("密码位数不对", Toast.LENGTH_SHORT);
            } else {    
                // checkPhone only chooses which analytics event is logged. Both branches go on to
                // log in.
                if(KcCoreService.checkPhone(account))
                {
                	MobclickAgent.onEvent(mContext, "chUserLoginPhone");
                }else{
                	MobclickAgent.onEvent(mContext, "ciUserLoginAccount");
                }            	
                // Dismissing first means a quick second tap does not stack a second progress
                // dialog.
                dismissProgressDialog(); 
                loadProgressDialog("正在登录,请稍候..."); 
                login(account, pwd); // 开始登陆
            }
        }
    };

    /**
     * The receiver is registered before the request is sent, so the reply broadcast has a
     * listener. A leading "+86" is cut off, so "+8612345678" is sent as "12345678". The password
     * goes out as its MD5 hash, with the network type and the device model.
     */
    private void login(String acount, String pwd) {
        System.out.println("===" + "登录");
        loginAccount();
        String netType = KcLoginPacket.getNetTypeString();
        Hashtable<String, String> bizparams = new Hashtable<String, String>();
        bizparams.put("account", (acount.indexOf("+86") == 0) ? acount.substring(3, acount.length()) : acount);
        bizparams.put("passwd", KcMd5.md5(pwd));
        bizparams.put("netmode", netType);
        bizparams.put("ptype", android.os.Build.MODEL);
        KcCoreService.requstServiceMethod(mContext, "account/nobind_login", bizparams, "com.kc.logic.login",
                "key");
    }

    /**
     * 登陆广播
     */
    private void loginAccount() {
        // Each call replaces the kcBroadcastReceiver field, so the previous receiver is
        // unregistered before a new one is created.
        unregisterKcBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.login");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
    }

    private View.OnClickListener onclikListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Forgot-password opens KcUpdatePwdActivity with isBind set to "findPwd". Both terms
            // views open the bundled terms page.
            switch (v.getId()) {
                case R.id.service_terms_tv:
                case R.id.service_terms_1:
                    startFunction();
                    break;

                case R.id.goGetPwd:
                    Bundle bundle = new Bundle();
                    bundle.putString("isBind", "findPwd");
                    go2Activity(KcUpdatePwdActivity.class, bundle);
                default:
                    break;
            }
        }
    };
    /**
     * 服务条款
     */
    public void startFunction() {
        // Loads a bundled asset page in KcHtmlActivity with the "flag" extra set to "false".
        String urlTo = "file:///android_asset/service_term_one.html";
        Intent intent = new Intent(mContext, KcHtmlActivity.class);
        intent.putExtra("flag", "false");
        intent.putExtra("url", urlTo);
        intent.putExtra("title", "服务协助");
        startActivity(intent);
    }
    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);

        String jStr = intent.getStringExtra("msg");
        Message message = mBaseHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            JSONObject jData = new JSONObject(jStr);
            String retStr = jData.getString("result");
            System.out.println("jData=" + jData);
            if (retStr.equals("0")) {
                KcUserConfig.setData(mContext, KcUserConfig.JKEY_ISLOGOUTBUTTON, false);//如果用户登录成功，则将注销状态改为false；
                String phonecard_number = jData.getString("mobile");
                String kcId = jData.getString("uid");
                KcUserConfig.setData(mContext, "PREFS_ID_OF_KC", kcId);
                KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", pwd);
                KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", phonecard_number);
                bundle.putString("msg", "登录成功！您现在就可以拨打电话啦！");
                KcUtil.savedToSDCard("登录成功！您现在就可以拨打电话啦", "登录信息");

                KcUtil.savedToSDCard("登录成功使用的域名："
                        + KcUserConfig.getDataString(mContext, "jkey_url_port"), "登录信息");
                // 发送用户注册成功的广播。
                final Intent succeedRegisterIntent = new Intent("com.kc.succeed_register");
                succeedRegisterIntent.putExtra("sucessRegister", true);
                succeedRegisterIntent.putExtra("packname", mContext.getPackageName());
                sendBroadcast(succeedRegisterIntent);
                message.what = MSG_ID_Show_Succeed_Message;
            } else {
                bundle.putString("msg", jData.getString("reason"));
                message.what = MSG_ID_Show_Fail_Message;
                // The result code is passed on so that handleBaseMessage can single out code "3".
                bundle.putString("result", retStr);
                KcUtil.savedToSDCard("登录失败", "登录信息");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // No "result" is set on this path, so handleBaseMessage shows this text as a toast.
            bundle.putString("msg", "登录失败，请稍后再试！");
            message.what = MSG_ID_Show_Fail_Message;
        }

        message.setData(bundle);
        mBaseHandler.sendMessage(message);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case MSG_ID_Show_Succeed_Message:
                dismissProgressDialog();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                KcApplication.getInstance().exit();
                KcUtil.loadUserInfoForUid(mContext);
                break;
            case MSG_ID_Show_Fail_Message:
                String result = msg.getData().getString("result");
                if ("3".equals(result)) { //服务器端返回3，弹出对话框，否则弹出可显示错误消息的Toast；
                    dismissProgressDialog();
                    showPwdFailDialog();
                } else {
                    dismissProgressDialog();
                    System.out.println("msg==" + msg.getData().getString("msg"));
                    mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the subscriber ID, or "" when the TelephonyManager gives null, so callers never get
     * null.
     */
    public String getIMSI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 获取用户唯一id
        String imsi = tm.getSubscriberId();
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back logs an analytics event, closes the screen and consumes the key. Other keys go to
        // the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    MobclickAgent.onEvent(mContext, "cfUserLoginPhoneReturn");
                    finish();
                    return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the login-failure text from resources as a message dialog with a single acknowledge
     * button.
     */
    public void showPwdFailDialog() {
        KcUtil.showMessageDialog(R.string.welcome_main_login_info,
                getResources().getString(R.string.input_pwd_fail_info),
                0, null, mContext, "我知道了", null);
    }

    @Override
    protected boolean isLogin() {
        boolean retbool;
        if (!KcUserConfig.checkHasAccount(mContext)) {
            retbool = false;
        } else {
            retbool = true;
        }
        return retbool;
    }
}
