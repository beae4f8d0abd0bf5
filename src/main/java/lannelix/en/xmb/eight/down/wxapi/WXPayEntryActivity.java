/*
 * Receives WeChat payment results and relays them to the app as a broadcast whose action is this
 * class's name, with an int extra "state". Only responses of the pay type are handled. Success
 * sends 0; a user cancel shows a toast and sends 1; both then finish. Any other error code sends
 * nothing and leaves the activity open.
 */
package lannelix.en.xmb.eight.down.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.school.spot.reading.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "orion";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The reused instance's new intent is handed to the SDK, which calls onResp again.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errStr);
        // Responses of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    sendBroadcast(0);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    sendBroadcast(1);
                    finish();
                    break;
                // Codes other than success and cancel send no broadcast and do not finish.
                default:
                    break;
            }
        }
    }

    /**
     * Receivers must register for this class name as the action and read "state": 0 for paid, 1
     * for cancelled.
     */
    private void sendBroadcast(int state) {
        Intent intent = new Intent();
        intent.setAction(WXPayEntryActivity.class.getName());
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }
}
