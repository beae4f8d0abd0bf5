/*
 * Resets a password by phone number. The user asks for an SMS code, then submits the number, the
 * new password, its confirmation and the code to RequestManager.forgetPsw. A TextWatcher on each
 * of the four fields calls isCanSubmit after every edit. isCanSubmit enables the send-code button
 * only for a mobile entry of at least 11 characters while the countdown is not running. A
 * successful SMS response disables the button and starts the countdown, and a successful reset
 * closes the screen.
 */
package lannelix.en.xmb.eight.down.activity.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.custom.CountdownHandlerActivtiy;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.utils.StringUtil;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

/*
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
	private EditText etMobile, etId, etPsw, etConfirmPsw;
	private TextView tv_send_sms;
	private CountdownHandlerActivtiy mCountdownHandler;
	private static final String TAG = "ForgetPasswordActivity";

	@Override
	protected void initViews() {
		super.initViews();
		// The back, send-code and submit ids are routed to onClick.
		setViewsListener(R.id.ait_back);
		setViewsListener(R.id.tv_send_sms, R.id.btnSubmmit);
		tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		etId = (EditText) findViewById(R.id.etId);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);
		etMobile = (EditText) findViewById(R.id.etMobile);
		// The countdown is bound to tv_send_sms here, and isCanSubmit reads its isCounting state
		// on every edit.
		mCountdownHandler = new CountdownHandlerActivtiy(60 * 1000, 1000);
		mCountdownHandler.whitchView(tv_send_sms);
		// Each watcher acts only in afterTextChanged, so the button state reflects the text after
		// the change.
		etMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isCanSubmit();
			}
		});
		etPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isCanSubmit();
			}
		});
		etConfirmPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isCanSubmit();
			}
		});
		// Edits to the code field also re-run isCanSubmit, though only the mobile length and the
		// countdown decide the button.
		etId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isCanSubmit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ait_back:// 返回
			finish();
			break;
		case R.id.tv_send_sms:
			getVerificationCode();
			break;
		case R.id.btnSubmmit:// 确认
			confirm();
			break;
		}
	}

	/**
	 * The checks run in order: empty fields, number format, then password match. Only the first
	 * failure gets an error. Among empty fields, the || chain flags the first blank one in the
	 * order mobile, password, confirm, code.
	 */
	private void confirm() {
		String mobile = etMobile.getText().toString();
		String psw = etPsw.getText().toString();
		String confirmPsw = etConfirmPsw.getText().toString();
		String id = etId.getText().toString();
		if (isEmpty(etMobile, "手机号") || isEmpty(etPsw, "密码") || isEmpty(etConfirmPsw, "确认密码")
				|| isEmpty(etId, "验证码")) {
			return;
		}
		if (!StringUtil.isMobileNO(mobile)) {
			etMobile.setError("手机号格式错误");
			return;
		}
		if (!psw.equals(confirmPsw)) {
			etConfirmPsw.setError("密码不一致");
			return;
		}
		// Arguments go in the order mobile, password, then the SMS code.
		RequestManager.forgetPsw(mobile, psw, id, new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=====>response = " + response);
				try {
					JSONObject jb = new JSONObject(response);
					// Success toasts and closes the screen at once. A non-success code with a
					// message shows that message, and an empty message or a JSON exception falls
					// through to the generic toast.
					if (HttpHelper.isSucess(jb.optString("code"))) {
						ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码成功");
						ForgetPasswordActivity.this.finish();
						return;
					}
					String msg = jb.optString("message");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码失败: " + msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码失败");
			}

			@Override
			public void onError(Throwable e) {
				// Request errors show only the generic toast and leave the form and the button as
				// they were.
				ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码失败");
			}

			@Override
			public void onCompleted() {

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
		// The value 1 is passed straight to sendSMS, where BindPhoneActivity passes 3.
		RequestManager.sendSMS(mobile, 1, new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=====>response = " + response);
				try {
					JSONObject jb = new JSONObject(response);
					if (HttpHelper.isSucess(jb.optString("code"))) {
						// Disabling the button and turning it blue before start matches the state
						// isCanSubmit sets while the countdown runs.
						tv_send_sms.setEnabled(false);
						tv_send_sms.setBackgroundResource(R.drawable.round_button_blue);
						// isCanSubmit keeps it disabled on any later edit of a watched field
						// until the countdown ends.
						mCountdownHandler.start();
						ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码已发送");
						return;
					}
					String msg = jb.optString("message");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码发送失败: " + msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码发送失败");
			}

			@Override
			public void onError(Throwable e) {

				// On error the button is not touched, so a new request can be made right away if
				// it was enabled.
				ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码发送失败");

			}

			@Override
			public void onCompleted() {

			}
		});

	}

	/**
	 * Sets the send-code button from the mobile length. For example, 11 or more characters enable
	 * it with round_button outside the countdown, and 10 disable it with round_button_blue.
	 */
	private void isCanSubmit() {
		// With 11 characters and a countdown running, the else branch still disables the button.
		// Length alone enables it only when isCounting is false.
		if (etMobile.getText().length() >= 11 && !mCountdownHandler.isCounting()) {
			tv_send_sms.setBackgroundResource(R.drawable.round_button);
			tv_send_sms.setEnabled(true);
		} else {
			tv_send_sms.setBackgroundResource(R.drawable.round_button_blue);
			tv_send_sms.setEnabled(false);
		}

		if (TextUtils.isEmpty(etMobile.getText().toString()) || TextUtils.isEmpty(etPsw.getText().toString())
				|| etPsw.getText().length() < 6 || TextUtils.isEmpty(etConfirmPsw.getText().toString())
				|| etConfirmPsw.getText().length() < 6 || TextUtils.isEmpty(etId.getText().toString())
				|| etId.getText().length() <= 0) {
			return;

		}

	}

	@Override
	public int getLayoutID() {
		// The layout must define etMobile, etId, etPsw, etConfirmPsw, tv_send_sms, ait_back and
		// btnSubmmit, all of which are looked up in initViews.
		return R.layout.activity_forget_password;
	}

}
