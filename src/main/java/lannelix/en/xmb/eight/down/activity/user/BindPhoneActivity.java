/*
 * Binds a phone number to a third-party login whose openId, unionId and access token arrive as
 * intent extras. The user asks for an SMS code, which starts a countdown on the send button. The
 * user then submits the number and the code. On a success code the response is parsed into
 * UserInfo, stored through UserManager.login and posted on RxBus. Closing the screen is left to
 * the request's onCompleted and onError callbacks.
 */
package lannelix.en.xmb.eight.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.custom.CountdownHandlerActivtiy;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.RxBus;
import lannelix.en.xmb.eight.down.utils.StringUtil;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
	private static String TAG = "BindPhoneActivity";
	private EditText etId;
	private EditText etMobile;
	private TextView tv_send_sms;
	private CountdownHandlerActivtiy mCountdownHandler;
	private String openId;
	private String unionId;
	private String accesstoken;

	@Override
	protected void initParameter() {
		super.initParameter();
		// Each extra may be null. All three are passed unchanged to wxbind.
		openId = getIntent().getStringExtra("openId");
		unionId = getIntent().getStringExtra("unionId");
		accesstoken = getIntent().getStringExtra("accesstoken");
		// The screen closes only when all three extras are empty. For example, an openId with a
		// null unionId and token still lets the screen open.
		if (TextUtils.isEmpty(openId) && TextUtils.isEmpty(unionId) && TextUtils.isEmpty(accesstoken)) {
			ToastUtil.showAppToast(this, "微信登录失败");
			finish();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		etId = (EditText) findViewById(R.id.etId);
		etMobile = (EditText) findViewById(R.id.etMobile);
		tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		tv_send_sms.setBackgroundResource(R.drawable.round_button);
		// The countdown is tied to tv_send_sms here and started only after a successful SMS
		// response in getVerificationCode.
		mCountdownHandler = new CountdownHandlerActivtiy(60 * 1000, 1000);
		mCountdownHandler.whitchView(tv_send_sms);
		setViewsListener(R.id.btnSubmmit,R.id.tv_send_sms);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_send_sms:
			getVerificationCode();
			break;
		case R.id.btnSubmmit:// 绑定
			bind();
			break;
		}

	}

	/**
	 * Both fields must be non-empty and the number must pass isMobileNO. The code itself is sent
	 * without a format check.
	 */
	private void bind() {
		String mobile = etMobile.getText().toString();
		String code = etId.getText().toString();
		if (isEmpty(etMobile, "手机号") || isEmpty(etId, "验证码")) {
			return;
		}
		if (!StringUtil.isMobileNO(mobile)) {
			etMobile.setError("手机号格式错误");
			return;
		}
		// onResponse never calls finish, so the screen stays open until onCompleted or onError.
		RequestManager.wxbind(mobile, code, accesstoken, openId, unionId, new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=========>response = " + response);
				try {
					JSONObject jb = new JSONObject(response);
					// Success is judged by HttpHelper on the code field. The whole response is
					// then parsed a second time into UserInfo.
					if (HttpHelper.isSucess(jb.optString("code"))) {
						UserInfo info =BiAppGsonUtil.toObject(response, UserInfo.class);
						UserManager.getInstance().login(info.getData());
						// Subscribers on RxBus receive the same UserInfo after login has stored
						// its data.
						RxBus.getInstance().post(info);
						return;
					}
					// A non-success code with a non-empty message shows that message. An empty
					// message or a parse exception falls through to the generic toast below.
					String msg = jb.optString("message");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showAppToast(BindPhoneActivity.this, "登录失败: " + msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showAppToast(BindPhoneActivity.this, "登录失败");
			}

			@Override
			public void onError(Throwable e) {
				LogUtils.d(TAG, "=========>onError = " + e.getMessage());
				ToastUtil.showAppToast(BindPhoneActivity.this, "登录失败");
				finish();
			}

			@Override
			public void onCompleted() {
				finish();
			}
		});

	}

	private void getVerificationCode() {
		String mobile = etMobile.getText().toString();
		if (isEmpty(etMobile, "手机号")) {
			return;
		}
		if (!StringUtil.isMobileNO(mobile)) {
			etMobile.setError("手机号格式错误");
			return;
		}
		// The value 3 is passed straight to sendSMS, where ForgetPasswordActivity passes 1.
		RequestManager.sendSMS(mobile, 3, new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=====>response = " + response);
				try {
					JSONObject jb = new JSONObject(response);
					if (HttpHelper.isSucess(jb.optString("code"))) {
						// The countdown starts only on a success code, never on a failure message
						// or an error.
						mCountdownHandler.start();
						ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码已发送");
						return;
					}
					String msg = jb.optString("message");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码发送失败: " + msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码发送失败");
			}

			@Override
			public void onError(Throwable e) {
				ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码发送失败");

			}

			@Override
			public void onCompleted() {

			}
		});

	}

	@Override
	public int getLayoutID() {
		// The layout must define every id looked up in initViews.
		return R.layout.activity_bind_phone;
	}

}
