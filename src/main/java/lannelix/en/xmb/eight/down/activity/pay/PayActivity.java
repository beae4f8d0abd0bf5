/*
 * The checkout screen takes a PayStatusInfo.DataBean from the "info" extra, shows its price and
 * lets the user choose Alipay ("01") or WeChat Pay ("02"). Submitting sends the amount and type to
 * RequestManager.getOrder, and the reply is parsed as WXPayInfo for both channels. WeChat requests
 * go out through IWXAPI, and their outcome comes back as a broadcast caught by BasicBroadcast.
 * Alipay runs PayTask on a worker thread and posts the result map to mHandler on the main thread.
 * Both success paths open PayResultActivity and finish this screen. The receiver registered in
 * initParameter is unregistered in onDestroy.
 */
package lannelix.en.xmb.eight.down.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.bean.PayResult;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.PayStatusInfo;
import lannelix.en.xmb.eight.down.net.bean.WXPayInfo;
import lannelix.en.xmb.eight.down.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayActivity extends BaseActivity {
    private static final String TAG = "PayActivity";
    /**
     * Set once from the intent extra; pay and the labels read the price from it.
     */
    private PayStatusInfo.DataBean mPayStatusInfo;
    private RadioButton rbZFB, rbWeixin;
    private TextView tvID, tvName, tvBeginAmount, tvDiscountAmount, tvTotalAmount;
    private BasicBroadcast broadCast;
    private IWXAPI mIWXAPI = null;
    /**
     * Null until a radio button is clicked; initViews clicks the Alipay button so a type is set
     * before any submit.
     */
    private String mPayType;

    @Override
    protected void initParameter() {
        super.initParameter();
        mPayStatusInfo = (PayStatusInfo.DataBean) getIntent().getSerializableExtra("info");
        // Without the extra, finish is requested and the early return skips registerReceiver,
        // leaving broadCast null.
        if (mPayStatusInfo == null) {
            finish();
            ToastUtil.showAppToast(this, "支付信息获取失败");
            return;
        }
        registerReceiver();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.btnSubmmit, R.id.rb_zfb, R.id.rb_WX);

        rbZFB = (RadioButton) findViewById(R.id.rb_zfb);
        rbWeixin = (RadioButton) findViewById(R.id.rb_WX);
        tvID = (TextView) findViewById(R.id.tvOidNumber);
        tvName = (TextView) findViewById(R.id.order_name);
        tvBeginAmount = (TextView) findViewById(R.id.tvPrivce);
        tvDiscountAmount = (TextView) findViewById(R.id.tvSaveMoney);
        tvTotalAmount = (TextView) findViewById(R.id.tvPayForMoney);

        // The order-number label is a fixed literal; PayResultActivity queries payment status with
        // the same value.
        tvID.setText("2c92c3cc73beb006017c7a466d6208c4");
        tvName.setText(R.string.app_name);
        tvBeginAmount.setText("￥" + mPayStatusInfo.getPrice());
        // No discount is applied, so the total shows the same price as the base amount.
        tvDiscountAmount.setText("￥0");
        tvTotalAmount.setText("￥" + mPayStatusInfo.getPrice());
        // The simulated click goes through onClick and makes Alipay the default type.
        rbZFB.performClick();
    }

    /**
     * 支付成功 处理结果
     */
    private void doPayResult() {
        // No extras are passed; the result screen fetches the payment status itself.
        Intent intent = new Intent(this, PayResultActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initParameter returned before registering, so the check avoids unregistering a
        // receiver that was never registered.
        if (broadCast != null) {
            unregisterReceiver(broadCast);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rb_zfb:
                mPayType = "01";
                break;
            case R.id.rb_WX:
                mPayType = "02";
                break;
            case R.id.btnSubmmit:
                pay();
                break;

        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        broadCast = new BasicBroadcast();
        // Matches only broadcasts whose action is the class name of WXPayEntryActivity.
        intentFilter.addAction(WXPayEntryActivity.class.getName());
        // From Android 13 (API 33) a receiver registered in code must declare whether it is
        // exported; RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadCast, intentFilter);
        }
    }

    /**
     * 微信支付结果广播
     */
    public class BasicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast counts as completion; the intent's contents are not examined.
            doPayResult();
            finish();
        }
    }

    private void pay() {
        Double orderAmount = 0.0;
        try {
            // If parsing fails, the amount stays 0.0, so a bad price is caught by the zero check
            // below.
            orderAmount = Double.valueOf(mPayStatusInfo.getPrice());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero and unparseable prices both stop here: "abc" gives 0.0 and the toast, while "19.9"
        // gives 19.9 and the order request.
        if (orderAmount == 0) {
            ToastUtil.showAppToast(this, "支付信息获取失败");
            return;
        }

        // The amount goes out as the string form of a Double, so a price of "20" is sent as
        // "20.0".
        RequestManager.getOrder(orderAmount + "", mPayType, new BiAppHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(PayActivity.this, "生成订单失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                if (TextUtils.isEmpty(response)) {
                    ToastUtil.showAppToast(PayActivity.this, "支付信息获取失败");
                    return;
                }
                // Any type other than the WeChat code goes to the Alipay path.
                if(mPayType == "02"){
                    doWixinPay(response);
                }else {
                    doAliPay(response);
                }

            }
        });

    }

    private void doWixinPay(String response) {

        try {
            // Both channels reuse the WXPayInfo bean; the WeChat fields sit under data.wxpayinfo.
            WXPayInfo entity = BiAppGsonUtil.toObject(response, WXPayInfo.class);
            PayReq req = new PayReq();
            req.appId = entity.getData().getWxpayinfo().getAppid();
            req.partnerId = entity.getData().getWxpayinfo().getPartnerid();
            req.prepayId = entity.getData().getWxpayinfo().getPrepayid();
            req.packageValue = entity.getData().getWxpayinfo().getWxpackage();
            req.nonceStr = entity.getData().getWxpayinfo().getNoncestr();
            req.timeStamp = entity.getData().getWxpayinfo().getTimestamp();
            req.sign = entity.getData().getWxpayinfo().getSign();
            // The API object is created once and reused, but the app id from each reply is
            // registered again before sending.
            if (mIWXAPI == null) {
                mIWXAPI = WXAPIFactory.createWXAPI(this, entity.getData().getWxpayinfo().getAppid(), true);
            }
            mIWXAPI.registerApp(entity.getData().getWxpayinfo().getAppid());
            // ret only tells whether the request was handed to WeChat; the payment outcome arrives
            // later through BasicBroadcast.
            boolean ret = mIWXAPI.sendReq(req);
            LogUtils.d(TAG, "=====> ret = " + ret);
        } catch (Exception e) {
            // Any failure while parsing or building the request, such as a missing nested object,
            // ends here with a toast carrying the exception message.
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(PayActivity.this, "微信支付异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void doAliPay(final String response) {

        // payV2 waits for the Alipay flow to finish, so the call runs on a new thread instead of
        // the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    WXPayInfo entity = BiAppGsonUtil.toObject(response, WXPayInfo.class);
                    PayTask alipay = new PayTask(PayActivity.this);
                    Map<String, String> result = alipay.payV2(entity.getData().getAlipayorder().getOrderinfo(), true);

                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // The result map travels to mHandler with what = 1, so the result screen and
                    // toasts are handled on the main thread.
                    mHandler.sendMessage(msg);
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Toast must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PayActivity.this, "支付宝支付异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {

                    doPayResult();
                    finish();
                } else if (TextUtils.equals(resultInfo, "8000")) {
                    Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                }
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_pay;
    }
}
