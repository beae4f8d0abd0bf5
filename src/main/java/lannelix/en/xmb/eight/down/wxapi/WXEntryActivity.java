/*
 * Receives the WeChat login callback, exchanges its one-time authorization code for an access
 * token, and then logs the user in to the app's backend with that token. onCreate and onNewIntent
 * pass the incoming intent to the SDK, which calls back onResp. A successful result hands its code
 * to therad. therad fetches the token on a worker thread and then calls authRequest on the UI
 * thread. authRequest posts the logged-in user on RxBus when the backend reports success and
 * otherwise starts the bind-mobile flow; non-success SDK results finish the activity at once.
 */
package lannelix.en.xmb.eight.down.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import lannelix.en.xmb.eight.down.bean.WxInfo;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.HttpConst;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.Helper;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI mIWXAPI = null;
    /**
     * Holds the authorization code from the latest successful login response; therad receives it
     * as a parameter rather than reading this field.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the signature of the calling WeChat app before
        // it accepts callbacks.
        mIWXAPI = WXAPIFactory.createWXAPI(WXEntryActivity.this, "WX_APP_ID_PLACEHOLDER", true);
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a running instance is reused, the new callback arrives here; setIntent keeps
        // getIntent in step with the intent being handled.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e(TAG, "===>onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                // On success the response is read as a SendAuth result, and its short-lived code
                // is what the token exchange needs.
                code = ((SendAuth.Resp) baseResp).code;
                LogUtils.e(TAG, "savedInstanceState, 发送成功返回的code====>");

                therad(code);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.e(TAG, "savedInstanceState, 发送取消ERR_USER_CANCEL");
                // Cancel, denial and every other error code end the flow without contacting the
                // backend.
                finish();
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.e(TAG, "savedInstanceState, 发送取消ERR_AUTH_DENIEDERR_AUTH_DENIEDERR_AUTH_DENIED");
                finish();
                break;
            default:
                LogUtils.e(TAG, "savedInstanceState, 发送返回breakbreakbreak");
                finish();
                break;
        }

    }


    /**
     * doGetSync blocks until the reply arrives, so the token request runs on its own thread rather
     * than the main thread.
     */
    private void therad(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // OAuth access_token request: the app id, the secret and the received code are
                // sent with grant_type authorization_code.
                String AUTHURL = HttpConst.WX_AUTH_URL + "sns/oauth2/access_token?" +
                        "appid=WX_APP_ID_PLACEHOLDER&" +
                        "secret=WX_APP_SECRET_PLACEHOLDER&code=" + code + "&grant_type=authorization_code";
                HttpInfo info = HttpInfo.Builder()
                        .setUrl(AUTHURL)
                        .setResponseEncoding("UTF-8")
                        .build();
                OkHttpUtil.getDefault(this).doGetSync(info);
                final String result = info.getRetDetail();
                // Parsing and authRequest are moved back to the UI thread because the listener
                // shows toasts and finishes the activity.
                runOnUiThread(new Runnable() {
                    public void run() {
                        WxInfo wxInfo = BiAppGsonUtil.toObject(result, WxInfo.class);
                        LogUtils.e("TAG result==", wxInfo.getOpenid() + "==id==" + wxInfo.getUnionid());
                        // The openid, unionid and access token from the WeChat reply are the only
                        // inputs the backend login gets.
                        authRequest(wxInfo.getOpenid(), wxInfo.getUnionid(), wxInfo.getAccess_token());
                    }
                });
            }
        }).start();
    }

    private void authRequest(final String openId, final String unionId, final String accesstoken) {
        RequestManager.wxLogin(accesstoken, openId, unionId,
                new BiAppHttpResponseLintener() {
                    @Override
                    public void onCompleted() {
                        // The listener finishes the activity only in onCompleted and onError.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showAppToast(WXEntryActivity.this, "登录失败: " + e.getMessage());
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "=========>response = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // Success is decided by the backend's "code" field, not by the HTTP
                            // status.
                            if (HttpHelper.isSucess(code)) {
                                UserInfo userinfo = BiAppGsonUtil.toObject(response, UserInfo.class);
                                // The user data is stored before the RxBus post, so subscribers
                                // that react to it see the user already logged in.
                                UserManager.getInstance().login(userinfo.getData());
                                RxBus.getInstance().post(userinfo);
                                return;
                            }
                            // A failure message is shown only when the backend sent a non-empty
                            // one.
                            String msg = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showAppToast(WXEntryActivity.this, "登录失败: " + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when the backend code is not a success or the body cannot be
                        // parsed; the same ids and token are handed to the bind-mobile flow.
                        Helper.doBindMobile(WXEntryActivity.this, openId, unionId, accesstoken);
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }


    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WXEntryActivity.class.getName());
        sendBroadcast(intent);
    }
}
