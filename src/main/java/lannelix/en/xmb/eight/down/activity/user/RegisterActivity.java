/*
 * Runs phone registration with an SMS verification code. initViews binds the inputs and creates a
 * countdown handler tied to the send-code view. Tapping that view checks the phone number and
 * calls RequestManager.sendSMS; only a success code disables the view, changes its background and
 * starts the countdown. Submitting checks the agreement box, four non-empty fields, the phone
 * format and matching passwords, then calls RequestManager.register. Both callbacks read the
 * response the same way: they show the server message when there is one, and a generic failure
 * toast otherwise.
 */
package lannelix.en.xmb.eight.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.custom.CountdownHandlerActivtiy;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.utils.StringUtil;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private static String TAG = "RegisterActivity";
	private EditText etMobile;
	private EditText etPsw;
	private EditText etConfirmPsw;
	private EditText etId;
	private CountdownHandlerActivtiy mCountdownHandler;
	
	@Override
	protected void initParameter() {
		super.initParameter();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setViewsListener(R.id.btnSubmmit,R.id.tv_send_sms,R.id.ait_back
				,R.id.lgrg_tvProtocol, R.id.lgrg_tvPrivacy);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);
		etId=(EditText)findViewById(R.id.etId);
		tv_send_sms=(TextView)findViewById(R.id.tv_send_sms);
		// Starts enabled with the round_button background; a successful SMS send switches it to
		// round_button_blue and disables it.
		tv_send_sms.setBackgroundResource(R.drawable.round_button);
		tv_send_sms.setEnabled(true);
		// Built with 60 * 1000 = 60000 and 1000. It is handed the send-code view below, and
		// start() is called only from a successful SMS response.
		mCountdownHandler = new CountdownHandlerActivtiy(60 * 1000, 1000);
		mCountdownHandler.whitchView(tv_send_sms);
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_register;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmmit:
			register();
			break;
		case R.id.tv_send_sms:
			getVerificationCode();
		    break;
		case R.id.ait_back:
			finish();
			break;
		case R.id.lgrg_tvProtocol:
			Utils.startWebviewActivity(this, "bb.html");
			break;
		case R.id.lgrg_tvPrivacy:
			Utils.startWebviewActivity(this, "aa.html");
			break;
		default:
			break;
		}
	}

	/**
	 * Assigned in initViews, so getVerificationCode and its callback rely on initViews having run
	 * first.
	 */
	private TextView tv_send_sms;
	private void getVerificationCode() {
		String phone = etMobile.getText().toString();
		if(isEmpty(etMobile, "手机号")){
			return;
		}
		if(!StringUtil.isMobileNO(phone)){
			etMobile.setError("手机号格式错误");
			return;
		}
		RequestManager.sendSMS(phone,0, new BiAppHttpResponseLintener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=====>response = "+response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					// Only this branch changes the button and starts the countdown. On failure the
					// button stays enabled, so the user can try again at once.
					if(HttpHelper.isSucess(jsonObject.optString("code"))){
						tv_send_sms.setEnabled(false);
						tv_send_sms.setBackgroundResource(R.drawable.round_button_blue);
						mCountdownHandler.start();
						ToastUtil.showAppToast(RegisterActivity.this, "短信验证码已发送");
						return;
					} else {
						// An empty or missing message falls through to the generic failure toast
						// after the try block, as does any exception thrown while parsing.
						String msg = jsonObject.optString("message");
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.showAppToast(RegisterActivity.this, "短信验证码发送失败: "+msg);
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				ToastUtil.showAppToast(RegisterActivity.this, "短信验证码发送失败");
			}
			
			@Override
			public void onError(Throwable e) {
				
				ToastUtil.showAppToast(RegisterActivity.this, "短信验证码发送失败");
			}
			
			@Override
			public void onCompleted() {
				
			}
		});
	}
	
	
	private void register() {
		String phone = etMobile.getText().toString();
		String psw = etPsw.getText().toString();
		String confirmPsw = etConfirmPsw.getText().toString();
		String id=etId.getText().toString();
		// Checks run in order, and the first failure returns, so one tap shows a single error
		// message.
		CheckBox cbRead = (CheckBox) findViewById(R.id.lgrg_cbRead);
		if(!cbRead.isChecked()){
			ToastUtil.showAppToast(this, "请阅读《用户协议》和《隐私政策》");
			return;
		}
		if(isEmpty(etMobile, "手机号")){
			return;
		}
		if(isEmpty(etPsw, "密码")){
			return;
		}
		if(isEmpty(etConfirmPsw, "确认密码")){
			return;
		}
		if(isEmpty(etId, "验证码")){
			return;
		}
		if(!StringUtil.isMobileNO(phone)){
			etMobile.setError("手机号格式错误");
			return;
		}
		// The comparison is exact: "abc" and "abc " differ because of the trailing space, and the
		// error is shown on the confirm field.
		if(!psw.equals(confirmPsw)){
			etConfirmPsw.setError("密码不一致");
			return;
		}
		
		// The text from etId, which the empty check labels as the verification code, goes as the
		// third argument.
		RequestManager.register(phone, psw,id, new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {
				LogUtils.d(TAG, "=====>onStart");
			}

			@Override
			public void onCompleted() {
				LogUtils.d(TAG, "=====>onCompleted");
			}

			@Override
			public void onError(Throwable e) {
				ToastUtil.showAppToast(RegisterActivity.this, "注册失败");
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=====>response = "+response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					// On success the screen shows a toast and closes; no login is done here and
					// nothing is stored.
					if(HttpHelper.isSucess(jsonObject.optString("code"))){
						ToastUtil.showAppToast(RegisterActivity.this, "注册成功");
						finish();
						return;
					} else {
						String msg = jsonObject.optString("message");
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.showAppToast(RegisterActivity.this, "注册失败: "+msg);
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				ToastUtil.showAppToast(RegisterActivity.this, "注册失败");
			}
		});

	}

}
