/*
 * Runs a phone verification screen in one of three modes, taken from the "isBind" intent extra:
 * "isBind" binds the stored phone number, and "findPwd" or "updatePwd" reset the password for the
 * given number. On open it asks the server to send an SMS code, and it can fill that code in by
 * itself from the SMS inbox or from a broadcast. Each server call goes through
 * KcCoreService.requstServiceMethod with a reply action. First, a fresh kcBroadcastReceiver is
 * registered for that action alone. Replies reach handleKcBroadcast, which turns the "result"
 * field into a handler message, and handleBaseMessage then updates the UI or starts the next
 * request. For password resets the code is checked first, and only a successful check sends the
 * new password.
 */
package com.quadalor.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.android.internal.telephony.ITelephony;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcRc4;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

/**
 * 绑定手机号,修改密码,找回密码界面
 * **/
public class KcPhoneCodeActivity extends KcBaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag in getPhoneNumber.
     */
    private static final String TAG = "KcWelcomeMainActivity";

    /**
     * Observer on the SMS content URI; registered in onCreate and unregistered in onDestroy.
     */
    SmsContent content;
    private EditText inputVerificationCodeEt;
    private Button getVerificationCodeBtn;
    /**
     * Mode string from the intent. Only "isBind", "findPwd" and "updatePwd" are compared; any
     * other value, or none, takes the password-reset request path in onCreate and onClick.
     */
    private String isBind;
    private Button btn_send;
    /**
     * Account for the code requests; in "isBind" mode initView overwrites it with the stored
     * PREFS_PHONE_NUMBER.
     */
    private String phoneNumber;
    /**
     * New password supplied by the caller; confirmPwd sends it RC4-encrypted, and it is saved
     * locally after a successful reset.
     */
    private String pwd;
    /**
     * Action that InputVerificationCodeReceiver listens for to fill in the code field.
     */
    public static final String ID_INPUTVERIFICATIONCODERECEIVER = "ID_INPUTVERIFICATIONCODERECEIVER";
    /**
     * Most recently created screen; onDestroy clears it only if it still points to that same
     * screen.
     */
    public static KcPhoneCodeActivity instance = null;
    TelephonyManager telMgr;
    private String code;
    private static final String ILLEGAL_PHONE_NUMBER = "0000000000";
    private ITelephony mPhone;
    Long nowTime;
    /**
     * Message.what codes shared by handleKcBroadcast and handleBaseMessage; they must stay
     * distinct, because handleBaseMessage switches on them.
     */
    private final char GET_VERIFICATION_CODE_SUC = 0x15;
    private final char GET_VERIFICATION_CODE_FAIL = 0x16;
    private final char BIND_PHONENUMBER_FAIL = 0x13;
    private final char MSG_ID_BINDSUCCEED = 0x14;
    private final char MSG_CODE_ERROR = 0x0d;
    private final char MSG_CODE_SUC = 0x0e;
    private final char MSG_CONFIRM_CODE_FAIL = 0x0f;
    private final char MSG_CONFIRM_CODE_SUC = 0x10;
    private final char MSG_PWD_UPDATE_SUC = 0x11;
    private final char MSG_PWD_UPDATE_FAIL = 0x12;
    private final char MSG_CODE_RRROR_NOPHONE = 0x1c;
    /**
     * A char holds values up to 65535, so 1002 fits as a what code.
     */
    private final char MSG_ID_UPDATETYPE_MO = 1002;
    private final char MSG_ID_MOBIND_FAIL = 1003;
    private final int MSG_ID_MONITORVOICECODEFAIL = 1007;
    private final char MSG_UNREGISTER_CALL = 1008;
    private TextView tv_code_info;
    private final char MSG_ID_Show_Fail_Message = 0x19;
    private final char MSG_ID_Show_COUNT_Message = 0x1A;
    /**
     * Seconds left before the get-code button is enabled again; reset to 30 after each accepted
     * code request and lowered by one on each count tick.
     */
    private int countdownSeconds = 30;
    private int getVerificationCode = 0;
    /**
     * Set to 0 whenever a code request fails.
     */
    private int progressPercent = 30;
    boolean reg = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_phone_code);
        instance  = this;
        initTitleNavBar();
        Intent intent = getIntent();
        if (intent.hasExtra("isBind")) {
            isBind = intent.getStringExtra("isBind");
        }
        if (intent.hasExtra("phoneNumber")) {
            phoneNumber = intent.getStringExtra("phoneNumber");
        }
        if (intent.hasExtra("pwd")) {
            pwd = intent.getStringExtra("pwd");
        }
        showLeftNavaBtn(R.drawable.title_back_jt);
        // Must run after isBind and phoneNumber are read, because initView picks its labels and
        // the number it shows from them.
        initView();
        // Lets other components push a received code into the input field; onDestroy unregisters
        // it.
        registerReceiver(InputVerificationCodeReceiver,
                new IntentFilter(ID_INPUTVERIFICATIONCODERECEIVER));
        KcApplication.getInstance().addActivity(this);
        // The Handler is created on the main thread, so onChange runs there and may touch the
        // EditText directly.
        content = new SmsContent(new Handler());
        // notifyForDescendants is true, so a change under any sms sub-URI, such as the inbox,
        // triggers the observer.
        KcPhoneCodeActivity.this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
        // A code is requested as soon as the screen opens: bind mode uses the stored number, and
        // the other modes use the number from the intent.
        if ("isBind".equals(isBind)) {
            GetVerificationCodeBind(KcUserConfig.getDataString(mContext,"PREFS_PHONE_NUMBER"));
        } else {
            GetVerificationCode(phoneNumber);
        }

    }

    private void initView() {
        tv_code_info = (TextView) findViewById(R.id.tv_code_info);
        inputVerificationCodeEt = (EditText) findViewById(R.id.inputVerificationCodeEt);
        getVerificationCodeBtn = (Button) findViewById(R.id.getVerificationCodeBtn);
        getVerificationCodeBtn.setOnClickListener(this);
        btn_send = (Button) findViewById(R.id.welcomeMainBindBtn);
        findViewById(R.id.welcomeMainBindBtn).setOnClickListener(this);
        findViewById(R.id.welcome_bind_send_msg_tv).setOnClickListener(this);
        findViewById(R.id.tv_bt_bottom).setOnClickListener(this);
        // "findPwd" and "updatePwd" show the same title and button text; they differ only in what
        // happens after a successful reset.
        if ("isBind".equals(isBind)) {
            phoneNumber = KcUserConfig.getDataString(mContext,"PREFS_PHONE_NUMBER");
            mTitleTextView.setText("验证手机号");
            btn_send.setText("验证手机");
        } else if ("findPwd".equals(isBind)) {
            mTitleTextView.setText("修改密码");
            btn_send.setText("确认提交");
        } else if ("updatePwd".equals(isBind)) {
            mTitleTextView.setText("修改密码");
            btn_send.setText("确认提交");
        }
        tv_code_info.setText("您的注册手机号：" + phoneNumber + ",系统已将验证码发送到该手机号上，请查收并输入");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Three clicks are handled: resend the code, submit the code, or switch to the voice-code
        // screen.
        switch (v.getId()) {
            case R.id.getVerificationCodeBtn:
                // Same request choice as onCreate; during a countdown the button is unclickable,
                // so this runs again only after the countdown ends.
                if ("isBind".equals(isBind)) {
                    GetVerificationCodeBind(KcUserConfig.getDataString(mContext,"PREFS_PHONE_NUMBER"));
                } else {
                    GetVerificationCode(phoneNumber);
                }
                break;

            case R.id.welcomeMainBindBtn:
                if ("isBind".equals(isBind)) {
                    // Spaces are stripped from the typed code before it is sent.
                    bindPhoneNum(inputVerificationCodeEt.getText().toString().replaceAll(" ", ""),KcUserConfig.getDataString(mContext,"PREFS_PHONE_NUMBER"));
                } else {
                    // The password modes submit only the code here; the new password goes out
                    // later, from MSG_CONFIRM_CODE_SUC, once the server accepts the code.
                    confirmCode(inputVerificationCodeEt.getText().toString().replaceAll(" ", ""));
                }

                break;

            // Opens the voice-code screen with the same number, password and mode; the mode key is
            // set only for the three known modes.
            case R.id.tv_bt_bottom:
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", phoneNumber);
                bundle.putString("pwd", pwd);
                if ("isBind".equals(isBind)) {
                    bundle.putString("isBind", "isBind");
                }
                if ("updatePwd".equals(isBind)) {
                    bundle.putString("isBind", "updatePwd");
                }
                if ("findPwd".equals(isBind)) {
                    bundle.putString("isBind", "findPwd");
                }
                go2Activity(KcPhoneCodeVoiceActivity.class, bundle);
                break;
            default:
                break;
        }

    }
    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        String jstr = intent.getStringExtra("msg");
        // A null or empty payload is ignored and no message is posted.
        if (jstr != null && jstr.length() > 0) {
            // getString throws when "result" or "reason" is missing; the catch below then closes
            // the progress dialog and shows the exception text.
            try {
                JSONObject jData = new JSONObject(jstr);
                String retStr = jData.getString("result");
                // The message comes from mBaseHandler, so handleBaseMessage runs it on the UI
                // thread.
                Message message = mBaseHandler.obtainMessage();
                System.out.println("jData=" + jData);
                Bundle bundle = new Bundle();
                if("com.kc.logic.find_pwd_code".equals(intent.getAction())){
                    // A result of "0" means success for every action handled here.
                    if("0".equals(retStr)){
                        message.what = MSG_CODE_SUC;
                        bundle.putString("msg","获取验证码成功，请稍后查看短信！");
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                        // Starts the 30-second countdown: the button is disabled and greyed, and
                        // the first tick comes one second later.
                        countdownSeconds = 30;
                        getVerificationCodeBtn.setClickable(false);
                        getVerificationCodeBtn.setBackgroundResource(R.drawable.button_bg_sel_06);
                        mBaseHandler.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message,1000);

                    }else if("39".equals(retStr)){
                        progressPercent = 0;
                        message.what = MSG_CODE_RRROR_NOPHONE;
                        bundle.putString("msg", jData.getString("reason"));
                        jData.getString("reason");
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }else{
                        progressPercent = 0;
                        message.what = MSG_CODE_ERROR;
                        bundle.putString("msg", jData.getString("reason"));
                        jData.getString("reason");
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }

                }else if("com.reset_pwd_check".equals(intent.getAction())){
                    if("0".equals(retStr)){
                        message.what = MSG_CONFIRM_CODE_SUC;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }else{
                        message.what = MSG_CONFIRM_CODE_FAIL;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }

                }else if("com.reset_pwd_update".equals(intent.getAction())){
                    if ("0".equals(retStr)) {
                        message.what = MSG_PWD_UPDATE_SUC;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }else {
                        message.what = MSG_PWD_UPDATE_FAIL;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }

                }else if ("com.kc.logic.change_phone".equals(intent.getAction())) {
                    if ("0".equals(retStr)) {
                        message.what = GET_VERIFICATION_CODE_SUC;
                        bundle.putString("msg", "获取验证码成功，请稍后查看短信！");
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                        countdownSeconds = 30;
                        getVerificationCodeBtn.setClickable(false);
                        getVerificationCodeBtn.setBackgroundResource(R.drawable.button_bg_sel_06);
                        mBaseHandler.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message,1000);

                    } else {
                        progressPercent = 0;
                        message.what = GET_VERIFICATION_CODE_FAIL;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }

                } else if ("com.kc.logic.bind_new_phone".equals(intent.getAction())) {
                    if ("0".equals(retStr)) {
                        message.what = MSG_ID_BINDSUCCEED;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                        mContext.sendBroadcast(new Intent(DfineAction.ACTION_REGSENDMONEY));
                    } else {
                        message.what = BIND_PHONENUMBER_FAIL;
                        bundle.putString("msg", jData.getString("reason"));
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                mToast.show(e.toString(), Toast.LENGTH_SHORT);
            }
        }
    }
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case MSG_CODE_SUC:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case GET_VERIFICATION_CODE_FAIL:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case MSG_CODE_ERROR:
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                dismissProgressDialog();
                break;
            case MSG_CONFIRM_CODE_FAIL:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case MSG_CONFIRM_CODE_SUC:
                dismissProgressDialog();
                // Chains the second request: once the code is accepted, the new password is sent
                // with the same code, read again from the field.
                confirmPwd(phoneNumber, pwd, inputVerificationCodeEt.getText().toString().replaceAll(" ", ""));
                break;
            case MSG_PWD_UPDATE_SUC:
                // The locally stored password is replaced only when the reset account is the
                // stored number. Dashes are removed before the compare, so "1-2-3" matches a
                // stored "123".
                if(phoneNumber.replaceAll("-", "").equals(KcUserConfig.getDataString(mContext,"PREFS_PHONE_NUMBER"))){
                    KcUserConfig.setData(mContext,"PREFS_PASSWORD_OF_KC", pwd);
                }
                mToast.show(getResources().getString(R.string.updatepwd_change_success), Toast.LENGTH_SHORT);
                dismissProgressDialog();
                // "findPwd" closes any open KcUpdatePwdActivity and goes to the login screen;
                // other modes only close KcUpdatePwdActivity.
                if ("findPwd".equals(isBind)) {
                    if (KcUpdatePwdActivity.instance != null) {
                        KcUpdatePwdActivity.instance.finish();
                    }
                    go2Activity(KcWelcomeLoginActivity.class, null);
                    finish();
                } else {
                    if (KcUpdatePwdActivity.instance != null) {
                        KcUpdatePwdActivity.instance.finish();
                    }
                }
                // Every successful reset also broadcasts com.kc.succeed_register with this package
                // name before the screen closes.
                Intent succeedRegisterIntent = new Intent("com.kc.succeed_register");
                succeedRegisterIntent.putExtra("sucessRegister", true);
                succeedRegisterIntent.putExtra("packname", mContext.getPackageName());
                sendBroadcast(succeedRegisterIntent);
                finish();
                break;
            case MSG_PWD_UPDATE_FAIL:
                mToast.show(getResources().getString(R.string.updatepwd_change_fail), Toast.LENGTH_SHORT);
                dismissProgressDialog();
                break;
            // The bind-code request shows no progress dialog, so there is nothing to dismiss here.
            case GET_VERIFICATION_CODE_SUC:
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case BIND_PHONENUMBER_FAIL:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case MSG_ID_BINDSUCCEED:
                dismissProgressDialog();
                mToast.show("验证手机号成功，现在马上去拨打电话吧！", Toast.LENGTH_SHORT);
                // CardLogin is set to false before going to the main screen.
                KcUserConfig.setData(mContext, "CardLogin", false);
                go2Activity(MainActivity.class, null);
                finish();
                break;
            case MSG_CODE_RRROR_NOPHONE:
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_LONG);
                dismissProgressDialog();
                finish();
                break;
            case MSG_ID_Show_Fail_Message:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            // Countdown tick. It shows countdownSeconds, then decrements and re-posts itself while
            // the value is still 0 or more. From 30 it shows 30s down to 0s; after the 0s tick the
            // value is -1, the button is restored, and no further tick is posted.
            case MSG_ID_Show_COUNT_Message:
                getVerificationCodeBtn.setText(Html.fromHtml("<font color='#FFFFFF'>获取验证码</font>" + "<font color='#F6FF00'>" + countdownSeconds + "s</font>"));
                countdownSeconds--;
                if(countdownSeconds >= 0){
                    mBaseHandler.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message,1000);
                }else {
                    getVerificationCodeBtn.setClickable(true);
                    getVerificationCodeBtn.setText("获取验证码");
                    getVerificationCodeBtn.setBackgroundResource(R.drawable.kc_button_com_bg);
                    // Clears any count ticks still queued, so none can redraw the label after it
                    // is reset.
                    mBaseHandler.removeMessages(MSG_ID_Show_COUNT_Message);
                }
                break;
            case MSG_ID_MOBIND_FAIL:
                dismissProgressDialog();
                mToast.show(getResources().getString(R.string.bind_phone_fail), Toast.LENGTH_SHORT);
                break;
            case MSG_ID_UPDATETYPE_MO:
                dismissProgressDialog();
                break;
            case MSG_ID_MONITORVOICECODEFAIL:
                dismissProgressDialog();
                // Shows a dialog with the bind_phone_not_personal text and a single "确定" button.
                showMessageDialog(R.string.lb_alter, getResources().getString(R.string.bind_phone_not_personal), 0, null, mContext, "确定");
                break;
            default:
                break;
        }
    }
    /**
     * Copies the "verificationCode" extra of an ID_INPUTVERIFICATIONCODERECEIVER broadcast into
     * the code field.
     */
    private BroadcastReceiver InputVerificationCodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            inputVerificationCodeEt.setText(intent
                    .getStringExtra("verificationCode"));
        }
    };

    /**
     * 获取当前手机号码
     */
    public String getPhoneNumber() {
        // Reads the SIM line number and removes a China country prefix. "+86" is tested before
        // "86", so "+86123" becomes "123" and "86123" also becomes "123".
        CustomLog.i(TAG, "ServiceRegister.getPhoneNumber()...");
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 获得手机号码
        String phonenumber = tm.getLine1Number();
        // A null line number is returned as an empty string, never as null.
        if (null == phonenumber) {
            phonenumber = "";
        } else if (phonenumber.startsWith("+86")) {
            phonenumber = phonenumber.substring(3);
        } else if (phonenumber.startsWith("86")) {
            phonenumber = phonenumber.substring(2);
        }
        return phonenumber;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared first so that a newer screen stored in instance is not cleared.
        if (instance == this) {
            instance = null;
        }
        if (InputVerificationCodeReceiver != null) {
            // The field is set to null after unregistering, so this step does not run twice.
            unregisterReceiver(InputVerificationCodeReceiver);
            InputVerificationCodeReceiver = null;
        }
        if(kcBroadcastReceiver != null){
            unregisterReceiver(kcBroadcastReceiver);
        }
        if (content != null) {
            // Stops SMS observation, so onChange no longer touches this screen's views.
            KcPhoneCodeActivity.this.getContentResolver().unregisterContentObserver(content);
        }
    }

    /**
     * 根据手机号码和验证码进行验证码验证
     * @param code
     */
    private void confirmCode(String code) {
        // An empty code only shows a prompt; no request is sent.
        if (KcUtil.isNull(code)) {
            mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);// 请输入短信验证码
            return;
        } else {
            // The receiver for this action is registered before the request, so a fast reply is
            // not missed; the previous receiver is dropped first.
            unregisterKcBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.reset_pwd_check");
            kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
            registerReceiver(kcBroadcastReceiver, filter);
            loadProgressDialog("正在提交获取请求,请稍候...");
            Hashtable<String,String> bizparams = new Hashtable<String,String>();
            // Spaces are removed from the account sent with the code check.
            bizparams.put("account", phoneNumber.replaceAll(" ", ""));
            bizparams.put("code", code);
            // The reply comes back as a "com.reset_pwd_check" broadcast and is handled in
            // handleKcBroadcast.
            KcCoreService.requstServiceMethod(mContext, "user/reset_pwd_check",bizparams,"com.reset_pwd_check","key");
        }
    }

    /**
     * 确认修改密码
     * @param phoneNumber 手机号
     * @param passwd      新密码
     * @param code        验证码
     */
    private void confirmPwd(String phoneNumber, String passwd, String code) {
        // Same empty-code guard as confirmCode, because this also runs from a message after the
        // field may have been edited.
        if (KcUtil.isNull(code)) {
            mToast.show("请输入验证码", Toast.LENGTH_LONG);
            return;
        }
        unregisterKcBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.reset_pwd_update");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        this.loadProgressDialog("正在提交获取请求,请稍候...");
        Hashtable<String, String> bizparams = new Hashtable<String, String>();
        bizparams.put("account", phoneNumber);
        bizparams.put("code", code);
        // The password is RC4-encrypted by KcRc4 before it leaves the device.
        bizparams.put("passwd", KcRc4.encry_RC4_string(passwd,"RC4_KEY_PLACEHOLDER"));
        KcCoreService.requstServiceMethod(mContext, "user/reset_pwd",bizparams,"com.reset_pwd_update","key");
    }

    /**
     * 根据手机号码获取验证码
     * @param PhoneNumber
     */
    @SuppressLint("ResourceAsColor")

    private void GetVerificationCode(String PhoneNumber) {
        // Any open dialog is closed first, so only one progress dialog is shown for this request.
        dismissProgressDialog();
        this.loadProgressDialog("正在提交获取请求,请稍候...");
        unregisterKcBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.find_pwd_code");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        Hashtable<String,String> bizparams = new Hashtable<String,String>();
        bizparams.put("account", PhoneNumber);
        // Asks the server to send a reset code to the account; the reply action is
        // "com.kc.logic.find_pwd_code".
        KcCoreService.requstServiceMethod(mContext, "user/reset_pwd_apply",bizparams,"com.kc.logic.find_pwd_code","key");
    }

    /**
     * 获取绑定验证码
     * @param PhoneNumber
     */
    @SuppressLint("ResourceAsColor")
    private void GetVerificationCodeBind(String PhoneNumber) {
        // Three outcomes: an empty number and a badly formed number each show a toast, and only a
        // valid number sends the request.
        if (KcUtil.isNull(PhoneNumber)) {
            mToast.show("请输入手机号", Toast.LENGTH_SHORT);
        } else if (!KcUtil.isMobileNO(PhoneNumber)) {
            mToast.show(getResources().getString(R.string.input_wrong_phone), Toast.LENGTH_SHORT);
            return;
        } else {
            dismissProgressDialog();
            unregisterKcBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kc.logic.change_phone");
            kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
            registerReceiver(kcBroadcastReceiver, filter);
            Hashtable<String,String> bizparams = new Hashtable<String,String>();
            bizparams.put("new_phone", PhoneNumber);
            // The stored password is sent as an MD5 hash along with the number to bind.
            bizparams.put("passwd", KcMd5.md5(KcUserConfig.getDataString(mContext,"PREFS_PASSWORD_OF_KC")));
            // No progress dialog is opened for this request; the reply arrives as
            // "com.kc.logic.change_phone".
            KcCoreService.requstServiceMethod(mContext, "user/bind_req",bizparams,"com.kc.logic.change_phone","uid");
        }

    }

    /**
     * 根据验证码绑定手机号
     * @param validateCode 验证码
     * @param PhoneNumber  手机号
     */
    private void bindPhoneNum(String validateCode, String PhoneNumber) {
        // Checks run in order (number empty, number format, code empty), and the first one that
        // fails shows its toast and stops.
        if (KcUtil.isNull(PhoneNumber)) {
            mToast.show(getResources().getString(R.string.input_wrong_phone_1), Toast.LENGTH_SHORT);
        } else if (!KcUtil.isMobileNO(PhoneNumber)) {
            mToast.show(getResources().getString(R.string.input_wrong_phone), Toast.LENGTH_SHORT);
        } else if (KcUtil.isNull(validateCode)) {
            mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);
        } else {
            loadProgressDialog(getResources().getString(R.string.bind_loading_ask));
            Hashtable<String,String> bizparams = new Hashtable<String,String>();
            unregisterKcBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kc.logic.bind_new_phone");
            kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
            registerReceiver(kcBroadcastReceiver, filter);
            // Sends the code with the number to bind; the reply arrives as
            // "com.kc.logic.bind_new_phone".
            if (validateCode != null && validateCode.length() != 0) {
                loadProgressDialog(getResources().getString(R.string.bind_loading_ask));
                bizparams.put("code", validateCode);
                bizparams.put("phone", PhoneNumber);
                KcCoreService.requstServiceMethod(mContext, "user/bind_phone",bizparams,"com.kc.logic.bind_new_phone","uid");
            } else {
                mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Fills in the code from the SMS inbox whenever SMS content changes.
     */
    class SmsContent extends ContentObserver {

        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 读取收件箱中指定号码的短信
            cursor = managedQuery(
                    Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "read", "body"},
                    " address=? and read=?",
                    new String[]{"106900000000001", "0"},
                    "_id desc");
            // Nothing happens when there is no unread message from that sender.
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // The cursor starts before the first row, and rows are sorted by _id descending,
                // so this moves to the newest matching message.
                cursor.moveToNext();
                int smsbodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsbodyColumn);
                // KcUtil.getDynamicPassword is given the message body and 4, and its result
                // replaces the field text.
                inputVerificationCodeEt.setText(KcUtil.getDynamicPassword(smsBody, 4));
            }
            // The cursor comes from managedQuery, and it is closed explicitly here only on
            // versions before Ice Cream Sandwich.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }

    }

}
