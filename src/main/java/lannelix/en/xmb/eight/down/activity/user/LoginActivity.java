/*
 * Runs the phone-and-password login screen and a WeChat sign-in path, and closes the screen once
 * either path produces a logged-in user. initParameter creates and registers the WeChat API
 * handle, and initViews binds the buttons and input fields. Password login checks the agreement
 * box, the fields and the phone format before calling RequestManager.login. On a success code it
 * stores the inputs, passes the parsed user data to UserManager and posts the UserInfo on RxBus.
 * WeChat login subscribes to that same bus event and then sends an authorization request, so any
 * later UserInfo post closes the screen.
 */
package lannelix.en.xmb.eight.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.RxBus;
import lannelix.en.xmb.eight.down.utils.StringUtil;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.SharedHandler;
import com.school.spot.reading.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

	private final static String TAG = "LoginActivity";

	private EditText etMobile;
	private EditText etPsw;
	/**
	 * Stays null until initParameter has run reqToWx, which wxLogin depends on.
	 */
	private IWXAPI mIWXAPI = null;

	@Override
	protected void initParameter() {
		super.initParameter();
		reqToWx();
	}

	private void reqToWx() {
		// The null guard makes repeated calls reuse one handle, so the app is registered once per
		// activity instance.
		if (null == mIWXAPI) {
			mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
					true);
			mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the subscription that wxLogin added under this activity as key, so a later
		// UserInfo post no longer reaches a finished screen.
		RxBus.getInstance().unSubscribe(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setViewsListener(R.id.btnSubmmit, R.id.tvRegister,
				R.id.linkForgetPassword, R.id.tvWxlogin, R.id.ait_back
				, R.id.lgrg_tvProtocol, R.id.lgrg_tvPrivacy);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etPsw = (EditText) findViewById(R.id.etPsw);
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_login;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.linkForgetPassword:
            Utils.startWithActivity(this, ForgetPasswordActivity.class);
			break;
		case R.id.btnSubmmit:
			login();
			break;
		case R.id.tvRegister:
			Utils.startWithActivity(this, RegisterActivity.class);
			break;
		case R.id.ait_back:
			finish();
			break;
		case R.id.tvWxlogin:
			wxLogin();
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

    private void wxLogin() {
		// Clears any earlier subscription under this key before adding a new one, so repeated taps
		// on the WeChat button do not leave several listeners behind.
		RxBus.getInstance().unSubscribe(this);
		// Close this screen once a logged-in user is posted on the bus
		Subscription subscription = RxBus.getInstance().toObservable(UserInfo.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<UserInfo>() {

					@Override
					public void call(UserInfo userInfo) {
						finish();
					}
				});
		RxBus.getInstance().addSubscription(this, subscription);
		// The authorization reply is not handled in this class; this screen only reacts to the
		// UserInfo that is posted on the bus afterwards.
		SendAuth.Req req = new SendAuth.Req();  
        req.scope = "snsapi_userinfo";  
        req.state = "wechat_sdk_demo_test";  
        mIWXAPI.sendReq(req);
	}

	/**
	 * Read just before the request and stored in preferences together with phone and password
	 * after a successful login.
	 */
	private String mIMEI;
	
	private void login() {
		final String phone = etMobile.getText().toString();
		final String psw = etPsw.getText().toString();
		
		// Checks run in a fixed order: agreement box, empty mobile, empty password, then phone
		// format. The first failing check returns with its own message, so a tap shows at most one
		// error.
		CheckBox cbRead = (CheckBox) findViewById(R.id.lgrg_cbRead);
		if(!cbRead.isChecked()){
			ToastUtil.showAppToast(this, "请阅读《用户协议》和《隐私政策》");
			return;
		}
		
		if (isEmpty(etMobile, "手机号")) {
			return;
		}
		if (isEmpty(etPsw, "密码")) {
			return;
		}
		if (!StringUtil.isMobileNO(phone)) {
			etMobile.setError("手机号格式错误");
			return;
		}
		mIMEI = StringUtil.getPhoneNum(this);
		RequestManager.login(phone, psw,mIMEI,
				new BiAppHttpResponseLintener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showAppToast(LoginActivity.this, "登录失败");
					}

					@Override
					public void onResponse(String response) {
						LogUtils.d(TAG, "=====>response = " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optString returns an empty string when "code" is absent, and
							// HttpHelper.isSucess then decides the outcome.
							if (HttpHelper.isSucess(jsonObject
									.optString("code"))) {
								SharedHandler.getShared().setValue("key_user_phone", phone);
							   SharedHandler.getShared().setValue("key_user_psw", psw);
								SharedHandler.getShared().setValue("key_user_imei",mIMEI);
								// Credentials are saved and UserManager is updated before the
								// post, so bus subscribers see an already logged-in user.
								UserInfo user  = BiAppGsonUtil.toObject(response, UserInfo.class);
								UserManager.getInstance().login(user.getData());
								
								// This post also triggers any WeChat-login subscriber, which calls
								// finish as well.
								RxBus.getInstance().post(user);
								
								LoginActivity.this.finish();
								return;
							} else {
								// A failure with an empty message, like a parse exception caught
								// below, falls through to the generic failure toast at the end.
								String msg = jsonObject.optString("message");
								if (!TextUtils.isEmpty(msg)) {
									ToastUtil.showAppToast(LoginActivity.this,
											"登录失败: " + msg);
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtil.showAppToast(LoginActivity.this, "登录失败");
					}
				});
	}

}
