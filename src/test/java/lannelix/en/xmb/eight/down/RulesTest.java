/*
 * Checks two app-wide rules. RxBus hands an event only to subscribers of its type and stops once
 * the owner's subscriptions are dropped. A login that gets a failure code without a message, or no
 * answer at all, shows the plain 登录失败 toast.
 */
package lannelix.en.xmb.eight.down;

import android.widget.CheckBox;

import lannelix.en.xmb.eight.down.activity.user.LoginActivity;
import lannelix.en.xmb.eight.down.net.HttpConst;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;

public class RulesTest extends AppTestBase {

    @Test
    public void rxBusDeliversByTypeUntilUnsubscribed() {
        List<String> received = new ArrayList<>();
        Subscription subscription = RxBus.getInstance().toObservable(String.class).subscribe(received::add);
        RxBus.getInstance().addSubscription(this, subscription);
        RxBus.getInstance().post("one");
        // An Integer posted on the bus skips the String subscriber, and after unSubscribe(this)
        // drops the subscription registered under this test, "three" is not received either.
        RxBus.getInstance().post(2);
        RxBus.getInstance().unSubscribe(this);
        RxBus.getInstance().post("three");
        assertEquals(List.of("one"), received);
    }

    @Test
    public void failureWithoutMessageAndFailedRequestShowThePlainFailure() throws Exception {
        // Port 0 takes a free loopback port; every path answers HTTP 200 with code 400 and no
        // message, so the failure must come from the JSON body.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"400\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        HttpConst.BASE_URL = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        type(login, R.id.etMobile, MOBILE);
        type(login, R.id.etPsw, "123456");
        login.findViewById(R.id.btnSubmmit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        // stop(0) closes the server at once, so this request cannot connect; counting toasts tells
        // this second failure apart, since its text is the same.
        bare.stop(0);
        login.findViewById(R.id.btnSubmmit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
