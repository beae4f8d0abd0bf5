/*
 * The payment result screen waits three seconds after its views are set up, then asks the server
 * once for the payment status of the fixed order number for the logged-in user. Status "01"
 * switches to the success text and posts a new UserInfo on RxBus. Every other outcome calls
 * updateError with -1 and whatever message is available: no login, a network error, a non-success
 * code, another status or a parse failure. Any click on the registered button closes the screen,
 * and onDestroy drops the pending delayed message.
 */
package lannelix.en.xmb.eight.down.activity.pay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.PayStatusInfo;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;

import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {

	private static String TAG = "PayResultActivity";
	private View btnConfirm;
	private View mLayoutSuccess, mLayoutProgress,mLayoutResult;
	private TextView mResultContent;

	@Override
	protected void initViews() {
		super.initViews();
		setViewsListener(R.id.btnSubmmit);
		mLayoutSuccess = findViewById(R.id.result_success_layout);
		mLayoutProgress = findViewById(R.id.result_progress_layout);
		mLayoutResult = findViewById(R.id.result_layout);
		mResultContent = (TextView) findViewById(R.id.result_content);
		// The delay gives the server time to record the payment before the single status query;
		// the handler ignores the message's what value.
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	private void updateSuccess() {
		// Both outcomes hide the progress layout and show the result layout; only the success path
		// also hides the success layout.
		mLayoutProgress.setVisibility(View.GONE);
		mLayoutResult.setVisibility(View.VISIBLE);
		mLayoutSuccess.setVisibility(View.GONE);
		mResultContent.setText("支付成功\n\n如未自动开通，请再次点击开通图标刷新页面");
		mResultContent.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.zfcg), null, null, null);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message starts exactly one query; nothing schedules a retry.
			loadPayInfo();
		}
	};

	private void loadPayInfo() {
		if (!UserManager.getInstance().isLogin()) {
			updateError(-1, "");
			return;
		}

		// The order number is the same fixed value shown on PayActivity.
		RequestManager.getPayStatus(UserManager.getInstance().getUserInfo().getUserid(), "2c92c3cc73beb006017c7a466d6208c4", new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				updateError(-1,e.getMessage());
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, "=====>response = " + response);
				try {
					JSONObject json = new JSONObject(response);
					if (HttpHelper.isSucess(json.optString("code"))) {
						PayStatusInfo payStatusInfo = BiAppGsonUtil.toObject(response, PayStatusInfo.class);
						// Only status "01" counts as paid; any other status falls through to the
						// error text with the server's message.
						if ("01".equals(payStatusInfo.getData().getStatus())) {
							updateSuccess();
							// 支付成功以后 发布用户信息更新 app内刷新支付状态
							RxBus.getInstance().post(new UserInfo());
							return;
						}
					}
					// Reached when the code is not a success or the status is not "01".
					updateError(-1,json.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
					updateError(-1,"");
				}
			}
		});

	}

	private void updateError(int code, String msg) {
		mLayoutProgress.setVisibility(View.GONE);
		mLayoutResult.setVisibility(View.VISIBLE);
		// For example, updateError(-1, "timeout") shows the failure text followed by
		// "(-1)timeout".
		mResultContent.setText("订单信息获取失败(" + code + ")"+msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed message so loadPayInfo does not run after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only btnSubmmit is registered, so any click that reaches here closes the screen.
		this.finish();
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_pay_result;
	}

}
