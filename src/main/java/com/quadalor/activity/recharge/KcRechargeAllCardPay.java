/*
 * Collects a prepaid card number and password for a pay kind passed in the launching Intent,
 * validates them, and submits an "order/pay" request through KcCoreService. onCreate reads the
 * extras, init binds views and adapts labels and password grouping to mPayKind, and inputNumber
 * adds watchers that insert a space after each group of digits. Pressing the confirm button checks
 * lengths, shows a progress dialog and calls recharge, which registers a receiver for
 * "com.kc.logic.recharge" before sending. The reply reaches handleKcBroadcast, which turns its
 * JSON into a handler Message; handleBaseMessage then shows a success or failure dialog.
 */
package com.quadalor.activity.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

public class KcRechargeAllCardPay extends KcBaseActivity{
	private static final String TAG = "KcRechargeAll";
	private TextView mUserId;
	private TextView mChargeInfo;
	private TextView mTextView_cardInfo;
	private TextView mTextView_cardNum;
	private TextView mTextView_pwdNum;
	private TextView mChargeSeparator2;
	private TextView mTextView_morepackage;
	private EditText mCardNumberEditText;
	private EditText mCardPwdEditText;
	private Button mDoChargeButton;
	
	/**
	 * Values for Message.what, set in handleKcBroadcast and switched on in handleBaseMessage.
	 */
	private final int MSG_ID_Recharge_Succeed_Message = 1;
	private final int MSG_ID_Recharge_Fail_Message = 0;
	private String goodsid = "";   //套餐ID
	private String mPakDesc = "";  //套餐说明
	private String mPromotion = ""; //优惠策略
	
	private String mPayTypeDesc="";  //支付名称
	private String mPayType="";     //支付类型
	private String mPayKind = "701"; //支付种类
	
	private String mAcount = "";
	/**
	 * Card number and password with spaces removed, captured on confirm and read later by
	 * recharge.
	 */
	private String gCardno = "";
	private String gCardpwd = "";
	/**
	 * When true, recharge adds mAcount to the request and passes "key" instead of "uid" to the
	 * service.
	 */
	private boolean isDrCz = false;
	/**
	 * Lengths of the raw field text, spaces included, at which a watcher appends a space. The card
	 * list gives groups of four: after "1234" the text becomes "1234 ", and the next space comes
	 * at length 9. init replaces pwdCharSequence for each pay kind.
	 */
	public int[] cardCharSequence = new int[]{4,9,14,19}; 
	public int[] pwdCharSequence = new int[]{4,9,14,19,24}; 

	/**
	 * Dialog text shared between the broadcast handler and the message handler, and passed between
	 * them in the Message bundle.
	 */
	private String msgString = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kc_charge_card_pay);
		
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		Intent intent = getIntent();	
		isDrCz = intent.getBooleanExtra("isDrCz", false);
        mAcount = intent.getStringExtra("mAcount");
        // An empty or missing account extra falls back to the stored PREFS_ID_OF_KC value.
        if(mAcount == null || mAcount.length() == 0){
        	mAcount = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
        }
        goodsid = intent.getStringExtra("goodsid");
        mPakDesc = intent.getStringExtra("mPakDesc");
        mPayTypeDesc = intent.getStringExtra("mPayTypeDesc");
        mPayType = intent.getStringExtra("mPayType");
        mPayKind = intent.getStringExtra("mPayKind");
        mPromotion = intent.getStringExtra("mPromotion");
        mTitleTextView.setText(mPayTypeDesc);
        
        // init must run before inputNumber, because it looks up the EditTexts the watchers attach
        // to and sets the pwdCharSequence they read.
        init();
        
        inputNumber();
        KcApplication.getInstance().addActivity(this);
		
	}
    
    // 输入时按分组位置自动插入空格
    public void inputNumber(){   
    	mCardNumberEditText.addTextChangedListener(new TextWatcher() {  
			// Text length seen on the previous change, so a deletion can be told apart from an
			// insertion.
			private int prevLength = 0; 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            }  
          
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
          
            @Override  
            public void afterTextChanged(Editable s) {  
        		// The counter shows the digit count without the inserted spaces; for 702 and 703
        		// it also shows the fixed length the confirm check requires.
        		String textNum = mCardNumberEditText.getText().toString().replaceAll(" ", "");
        		if(mPayKind.equals("701")){
          			mTextView_cardNum.setText("("+textNum.length()+")");
          		}else if(mPayKind.equals("702")){
          			mTextView_cardNum.setText(Html.fromHtml("(<font color='#FF8237'>"+textNum.length()+"</font>/15)"));
          		}else if(mPayKind.equals("703")){
          			mTextView_cardNum.setText(Html.fromHtml("(<font color='#FF8237'>"+textNum.length()+"</font>/19)"));
          		}
          		// Spaces are added only while the text grows or stays the same length, so
          		// backspacing over a space does not re-add it at once.
          		if(prevLength <= mCardNumberEditText.getText().length()) { 
        			 // The listener is removed before setText, which would otherwise call
        			 // afterTextChanged again while it is still running; it is added back once
        			 // prevLength is updated.
        			 mCardNumberEditText.removeTextChangedListener(this); 
        			 int len = cardCharSequence.length;
        			 for(int i=0;i<len;i++){
							 if(mCardNumberEditText.getText().length() == cardCharSequence[i]){
								 // Appends a space and moves the cursor to the end. The loop keeps
								 // checking the new, longer length, but since the thresholds are
								 // five apart, at most one space is added per edit.
								 mCardNumberEditText.setText(s+" ");
								 mCardNumberEditText.setSelection(mCardNumberEditText.length());
							}
        			 }
					prevLength= mCardNumberEditText.getText().length();
            		 mCardNumberEditText.addTextChangedListener(this); 
        		}else{ 
              		prevLength=mCardNumberEditText.getText().length(); 
        		}  
            }  
          
        });  
    	// Same grouping and counting as the card watcher, using pwdCharSequence and the password
    	// length limits.
    	mCardPwdEditText.addTextChangedListener(new TextWatcher() {  
			private int prevLength = 0; 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            }  
          
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
          
            @Override  
            public void afterTextChanged(Editable s) {  
        		String textPwd = mCardPwdEditText.getText().toString().replaceAll(" ", "");
        		if(mPayKind.equals("701")){
        			mTextView_pwdNum.setText("("+textPwd.length()+")");
        		}else if(mPayKind.equals("702")){
        			mTextView_pwdNum.setText(Html.fromHtml("(<font color='#FF8237'>"+textPwd.length()+"</font>/19)"));
        		}else if(mPayKind.equals("703")){
        			mTextView_pwdNum.setText(Html.fromHtml("(<font color='#FF8237'>"+textPwd.length()+"</font>/18)"));
        		}else if(mPayKind.equals("708")){
        			mTextView_pwdNum.setText("("+textPwd.length()+")");
        		}
          		if(prevLength <= mCardPwdEditText.getText().length()) { 
        			 mCardPwdEditText.removeTextChangedListener(this); 
        			 int len = pwdCharSequence.length;
        			 for(int i=0;i<len;i++){
							 if(mCardPwdEditText.getText().length() == pwdCharSequence[i]){
								 mCardPwdEditText.setText(s+" ");
								 mCardPwdEditText.setSelection(mCardPwdEditText.length());
							}
        			 }
					prevLength= mCardPwdEditText.getText().length();
            		 mCardPwdEditText.addTextChangedListener(this); 
        		}else{ 
              		prevLength=mCardPwdEditText.getText().length(); 
        		}  
            }  
        });  
    }
    
    public void init(){
    	mUserId = (TextView)findViewById(R.id.user_id);
        mChargeInfo = (TextView)findViewById(R.id.charge_info);
        mUserId.setText(Html.fromHtml(getResources().getString(R.string.account)+"<font color='#868686'>"+mAcount+"</font>"));
        // For 708 no package line is shown and, further down, the card-number widgets are hidden,
        // so the user enters only a password.
        if(mPayKind.equals("708")){
        	mChargeInfo.setVisibility(View.GONE);
        }else{
        	mChargeInfo.setText(Html.fromHtml(getResources().getString(R.string.setmeal)+"<font color='#868686'>"+mPakDesc+"</font>"));
        }

        mTextView_cardInfo = (TextView)findViewById(R.id.card_number_info);
        mTextView_cardNum = (TextView)findViewById(R.id.userLength);
        mTextView_pwdNum = (TextView)findViewById(R.id.pwdLength);
        mCardNumberEditText = (EditText) findViewById(R.id.InputSerialField);
        mCardPwdEditText = (EditText) findViewById(R.id.InputPwdField);
        if(mPayKind.equals("701")){
        	mTextView_cardNum.setText("");
        	mTextView_pwdNum.setText("");
          	// For 701 the first password group is two characters long, then groups of four follow:
          	// spaces go after "12", then after "12 3456", and so on.
          	pwdCharSequence = new int[]{2,7,12,17,22}; 
        }else if(mPayKind.equals("702")){
        	mTextView_cardNum.setText(Html.fromHtml("(<font color=#FF8237>0</font>/15)"));
        	mTextView_pwdNum.setText(Html.fromHtml("(<font color=#FF8237>0</font>/19)"));
          	// For 702 the first password group is three characters long.
          	pwdCharSequence = new int[]{3,8,13,18,23}; 
        }else if(mPayKind.equals("703")){
        	mTextView_cardNum.setText(Html.fromHtml("(<font color=#FF8237>0</font>/19)"));
        	mTextView_pwdNum.setText(Html.fromHtml("(<font color=#FF8237>0</font>/18)"));
          	pwdCharSequence = new int[]{4,9,14,19,24}; 
        }else if(mPayKind.equals("708")){
        	mTextView_cardInfo.setVisibility(View.GONE);
        	mTextView_cardNum.setVisibility(View.GONE);
        	mCardNumberEditText.setVisibility(View.GONE);
        	mTextView_cardNum.setText(Html.fromHtml("(<font color=#FF8237>0</font>/19)"));
           	pwdCharSequence = new int[]{2,7,12,17,22}; 
        }
		
		mChargeSeparator2 = (TextView)findViewById(R.id.ChargeSeparator2);
		mTextView_morepackage = (TextView)findViewById(R.id.showpackinfo);
		// A non-empty promotion from the Intent is shown with a warm_point heading; otherwise the
		// text from KcUtil.getPayInfo is shown.
		if(mPromotion!=null&&!"".equals(mPromotion)){
			mChargeSeparator2.setText(getResources().getString(R.string.warm_point));
			mTextView_morepackage.setText(mPromotion);
		}else{
			String payInfo = KcUtil.getPayInfo(mContext);
			KcCommStaticFunction.setTextContent(mChargeSeparator2, mTextView_morepackage, payInfo, mContext);
		}
	
        mDoChargeButton = (Button) findViewById(R.id.DoChargeButton);
      
        mDoChargeButton.setOnClickListener(mComfirmRecharge);
    }
    private View.OnClickListener mComfirmRecharge = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    
		    // Spaces are removed, so length checks and the request use only the typed characters.
		    gCardno = mCardNumberEditText.getText().toString().replaceAll(" ", "");
		    gCardpwd = mCardPwdEditText.getText().toString().replaceAll(" ", "");
		    
			if(!mPayKind.equals("708") && KcUtil.isNull(gCardno)){
				mToast.show(getResources().getString(R.string.charge_card_null), Toast.LENGTH_SHORT);
			}else if(KcUtil.isNull(gCardpwd)){
				mToast.show(getResources().getString(R.string.charge_pwd_null), Toast.LENGTH_SHORT);
			}else{
				// 按支付种类校验卡号和密码长度
				if(mPayKind.equals("701")){
					if(gCardno.length()==16 || gCardno.length()==10 || gCardno.length()==17){
						if(gCardpwd.length()!=8 && gCardpwd.length()!=17 && gCardpwd.length()!=18 && gCardpwd.length()!=21){
							mToast.show(getResources().getString(R.string.charge_pwd_error), Toast.LENGTH_SHORT);
							return;
						}
					}else{
						mToast.show(getResources().getString(R.string.charge_card_error), Toast.LENGTH_SHORT);
						return;
					}
				}else if(mPayKind.equals("702")){
					if(gCardno.length()==15){
						if(gCardpwd.length()!=19){
							mToast.show(getResources().getString(R.string.charge_pwd_error), Toast.LENGTH_SHORT);
							return;
						}
					}else{
						mToast.show(getResources().getString(R.string.charge_card_error), Toast.LENGTH_SHORT);
						return;
					}
				}else if(mPayKind.equals("703")){
					if(gCardno.length()==19){
						if(gCardpwd.length()!=18){
							mToast.show(getResources().getString(R.string.charge_pwd_error), Toast.LENGTH_SHORT);
							return;
						}
					}else{
						mToast.show(getResources().getString(R.string.charge_card_error), Toast.LENGTH_SHORT);
						return;
					}
				}else if(mPayKind.equals("708")){
					if(gCardpwd.length()<12){
						mToast.show(getResources().getString(R.string.charge_pwd_error), Toast.LENGTH_SHORT);
						return;
					}
				}
				// The progress dialog stays up until handleKcBroadcast or handleBaseMessage closes
				// it.
				loadProgressDialog(getResources().getString(R.string.charge_requesting));
				recharge();
			}
		}
	};
	private void recharge(){
		// Any earlier receiver is unregistered first, so repeated taps leave only one receiver
		// listening for the reply action.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.recharge");
		kcBroadcastReceiver=new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
    	// For 708 the card field is hidden, so a fixed card number is sent in place of user input.
    	if(mPayKind.equals("708")){
    		gCardno = "123456";
    	}
    	Hashtable<String, String> bizparams =new Hashtable<String, String>();
		// 708 sends fixed paytype and goodsid values; other kinds use the values from the Intent.
		if(mPayKind.equals("708")){
			bizparams.put("paytype", "5");//支付方式id
			bizparams.put("goodsid", "40010"); // 商品ID
		}else{
			bizparams.put("paytype", mPayType);//支付方式id
			bizparams.put("goodsid", goodsid); // 商品ID
		}
		bizparams.put("src", "55"); // 渠道号
		// The order number is the current time in milliseconds followed by Math.random()*9000+1000
		// rounded, a value from 1000 to 10000. For example, 1700000000000 and 4821 give
		// "17000000000004821".
		bizparams.put("ordersn", System.currentTimeMillis()+""+Math.round(Math.random()*9000+1000)); // 订单号 = currentTimeMillis + random()
		bizparams.put("wmlflag", "n"); //是否使用WML
		bizparams.put("cardno", gCardno); //序列号
		bizparams.put("cardpwd", gCardpwd); //密码
		bizparams.put("subbank", ""); //预留选填   银行
		
		bizparams.put("syncflag", "y");
		if(isDrCz){
			bizparams.put("account", mAcount); //帮他人充值时带上账号
			// The fourth argument is the broadcast action the service uses for its reply, which
			// matches the filter registered above.
			KcCoreService.requstServiceMethod(mContext,"order/pay", bizparams, "com.kc.logic.recharge","key");
		}else{
			KcCoreService.requstServiceMethod(mContext,"order/pay", bizparams, "com.kc.logic.recharge", "uid");
		}		
	}
	@Override
	protected void handleKcBroadcast(Context context, Intent intent){
		super.handleKcBroadcast(context, intent);
		CustomLog.i(TAG, intent.getAction());
		String kcStr = intent.getStringExtra("msg");
		// The msg extra is parsed as JSON; a missing or malformed value ends in the catch block as
		// a generic request_failinfo failure.
		if (intent.getAction().equals("com.kc.logic.recharge")){
			Message message = mBaseHandler.obtainMessage();
			Bundle bundle = new Bundle();
			try {
				JSONObject kcData = new JSONObject(kcStr);
				String kcResult = kcData.getString("result");
				// On result "0" both inputs are cleared, and KcUserConfig is marked with the time
				// the balance changed.
				if(kcResult.equals("0")){
					EditText cardNumberEditText = (EditText) findViewById(R.id.InputSerialField);
					cardNumberEditText.setText("");
					EditText cardPwdEditText = (EditText) findViewById(R.id.InputPwdField);
					cardPwdEditText.setText("");
					KcUserConfig.isChangeBalance = true;
					KcUserConfig.changeBalanceTime = System.currentTimeMillis(); 
					msgString = getResources().getString(R.string.charge_order_haveupdate);
					message.what = MSG_ID_Recharge_Succeed_Message;
				}else if(kcResult.equals("3")){
					String cardResult = kcData.getString("reason");
					// If reason is null, msgString keeps whatever text it held from an earlier
					// reply.
					if(cardResult != null){
					msgString = cardResult.toString();
					}
					message.what = MSG_ID_Recharge_Fail_Message;
				}else if(kcResult.equals("-99")){
					dismissProgressDialog();
					if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)){
						return;
					}
					String wrongResult = kcData.getString("reason");
					if(wrongResult != null){
					msgString = wrongResult.toString();
					}
					message.what = MSG_ID_Recharge_Fail_Message;
				}else{
					String wrongResult = kcData.getString("reason");
					if(wrongResult != null){
					msgString = wrongResult.toString();
					}
					message.what = MSG_ID_Recharge_Fail_Message;
				}
			}catch(Exception e){
				e.printStackTrace();
				msgString =  getResources().getString(R.string.request_failinfo);
				message.what = MSG_ID_Recharge_Fail_Message;
			}
			bundle.putString("msgString", msgString);
			message.setData(bundle);
			// The dialog is built in handleBaseMessage on the handler rather than in the receiver.
			mBaseHandler.sendMessage(message);
		}
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle data = msg.getData();
		// msgString is reloaded from the bundle because the handler receives only the Message.
		msgString = data.getString("msgString");
		
		switch (msg.what) {
		// On failure the dialog only closes itself, so the user can correct the card details and
		// try again.
		case MSG_ID_Recharge_Fail_Message:
			dismissProgressDialog();
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(DfineAction.product  + getResources().getString(R.string.prompt));
			builder.setMessage(msgString);
			builder.setPositiveButton(getResources().getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			builder.create().show();
			
			break;
		// On success the dialog's OK button finishes the activity and returns to the previous
		// screen.
		case MSG_ID_Recharge_Succeed_Message:
			dismissProgressDialog();
			CustomDialog.Builder succeedBuilder = new CustomDialog.Builder(mContext);
			succeedBuilder.setTitle(DfineAction.product  + getResources().getString(R.string.prompt));
			succeedBuilder.setMessage(msgString);
			succeedBuilder.setPositiveButton(getResources().getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					finish();
				}
			});
			succeedBuilder.create().show();
			break;

		default:
			break;
		}		
	}

	@Override
	protected void onResume() {
	
		super.onResume();
		
	}
	
}
