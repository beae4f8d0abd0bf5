/*
 * Drives the pay pages under Robolectric. Each pay test registers a user and opens PayActivity
 * with that user's pay/status data as its "info" extra. It then clicks submit and checks one of
 * two outcomes: a toast appears and the page stays open, or the page finishes and starts
 * PayResultActivity. PayTask.setResultStatus sets the answer of one payV2 call only, after which
 * it falls back to 4000, so each status is set just before its click.
 */
package lannelix.en.xmb.eight.down;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.activity.pay.PayActivity;
import lannelix.en.xmb.eight.down.activity.pay.PayResultActivity;
import lannelix.en.xmb.eight.down.net.bean.PayStatusInfo;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {

    private PayActivity openPay(UserInfo.DataBean user) throws Exception {
        PayStatusInfo status = BiAppGsonUtil.toObject(post("pay/status", "userid", user.getUserid()), PayStatusInfo.class);
        return Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("info", status.getData())).setup().get();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayOrderGoesToTheSdkAndOnlyItsSuccessOpensTheResult() throws Exception {
        PayActivity pay = openPay(registerAndLogin());
        assertEquals("￥18.00", ((TextView) pay.findViewById(R.id.tvPrivce)).getText().toString());
        View submit = pay.findViewById(R.id.btnSubmmit);
        submit.performClick();
        // No status was set, so payV2 answers 4000, which must give the failure toast and leave
        // the page open for the next click.
        waitForToast("支付失败");
        assertFalse(pay.isFinishing());

        // Status 8000 is expected to give only the confirming toast; only 9000 below finishes the
        // page.
        PayTask.setResultStatus("8000");
        submit.performClick();
        waitForToast("支付结果确认中");

        PayTask.setResultStatus("9000");
        submit.performClick();
        waitFor(pay::isFinishing);
        assertEquals(PayResultActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void weChatPayResultReachesThePayPage() throws Exception {
        PayActivity pay = openPay(registerAndLogin());
        pay.findViewById(R.id.rb_WX).performClick();
        pay.findViewById(R.id.btnSubmmit).performClick();
        // A sleep is used instead of waitFor because the checks after it expect nothing to happen:
        // choosing WeChat and submitting must neither close the page nor show a toast.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The WeChat answer goes to a separately built WXPayEntryActivity, yet the already open
        // PayActivity must finish, so the result has to cross between the two activities.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        waitFor(pay::isFinishing);
        assertEquals(PayResultActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void payPageClosesWithoutPayInfo() {
        assertTrue(Robolectric.buildActivity(PayActivity.class).setup().get().isFinishing());
        assertEquals("支付信息获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultAsksTheServerOnceAfterThreeSeconds() throws Exception {
        UserInfo.DataBean user = registerAndLogin();
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class).setup().get();
        TextView content = result.findViewById(R.id.result_content);
        // idleFor advances the main looper clock by three seconds so the delayed query runs;
        // waitFor then allows for its answer to land later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> content.getText().length() > 0);
        assertEquals("订单信息获取失败(-1)未支付", content.getText().toString());

        server.markPaid(user.getUserid());
        // markPaid changes only the server's record, so a second PayResultActivity is built to run
        // a fresh query, which must now report success.
        result = Robolectric.buildActivity(PayResultActivity.class).setup().get();
        TextView paid = result.findViewById(R.id.result_content);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> paid.getText().length() > 0);
        assertTrue(paid.getText().toString().startsWith("支付成功"));
    }
}
