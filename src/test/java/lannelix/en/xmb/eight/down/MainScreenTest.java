/*
 * Drives MainActivity against the local server: its entry buttons, the pay status it keeps in
 * shared preferences, the version check with its download and install, and the unlock flow reached
 * through the reader screen. Login and payment are set up through the base class helpers and
 * server.markPaid. After a posted UserInfo, the stored pay status is expected to follow the
 * server. runLooper differs from waitFor in having no condition, so it is used where a test must
 * show that something does not happen.
 */
package lannelix.en.xmb.eight.down;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.activity.MainActivity;
import lannelix.en.xmb.eight.down.activity.MyFragment;
import lannelix.en.xmb.eight.down.activity.PermissionActivity;
import lannelix.en.xmb.eight.down.activity.WebViewActivity;
import lannelix.en.xmb.eight.down.activity.my.AboutActivity;
import lannelix.en.xmb.eight.down.activity.pay.PayActivity;
import lannelix.en.xmb.eight.down.activity.user.LoginActivity;
import lannelix.en.xmb.eight.down.net.HttpConst;
import lannelix.en.xmb.eight.down.net.bean.PayStatusInfo;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.Constants;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.school.spot.reading.activity.SpotSplashActivity;
import com.school.spot.reading.activity.read.CrazyReadActivity;
import com.school.spot.reading.activity.word.WordListActivity;
import com.school.spot.reading.utils.SharedHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    private MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(100);
        return main;
    }

    private static void runLooper(int millis) throws InterruptedException {
        // Runs millis / 20 rounds of idle and a 20 ms sleep, so 1000 gives 50 rounds; unlike
        // waitFor it checks nothing and always returns.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns null when the click started nothing, which makes the caller's getComponent or
        // getBooleanExtra throw NullPointerException.
        return nextStarted();
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        // Without a login the reader opens locked and is given the app's file path; the home icon
        // opens the same reader.
        Intent reader = click(main, R.id.home_enter);
        assertEquals(SpotSplashActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(Constants.PATH_FILE, reader.getStringExtra("path"));
        assertTrue(reader.getBooleanExtra("lock", false));
        assertEquals(SpotSplashActivity.class.getName(), click(main, R.id.home_icon).getComponent().getClassName());
        Intent crazy = click(main, R.id.main_crazy_read);
        assertEquals(CrazyReadActivity.class.getName(), crazy.getComponent().getClassName());
        assertEquals(Constants.PATH_FILE, crazy.getStringExtra("path"));
        assertEquals(WordListActivity.class.getName(), click(main, R.id.main_word).getComponent().getClassName());
        Intent home = click(main, R.id.main_home);
        assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("file:///android_asset/dd.html", home.getStringExtra("url"));
        assertEquals(AboutActivity.class.getName(), click(main, R.id.home_about).getComponent().getClassName());
        assertEquals(MyFragment.class.getName(), click(main, R.id.main_my).getComponent().getClassName());
    }

    @Test
    public void payStatusKeepsTheBookLockedUntilTheServerSaysPaid() throws Exception {
        UserInfo.DataBean user = registerAndLogin();
        MainActivity main = openMain();
        // For an unpaid user the main screen stores true under key_pay_status. Each wait reads
        // with a default opposite to the value it wants, so a missing key never satisfies it.
        waitFor(() -> SharedHandler.getShared().getBooleanValue("key_pay_status", false));
        assertTrue(click(main, R.id.home_enter).getBooleanExtra("lock", false));

        // Once the server records payment, the posted user change must bring the stored flag to
        // false, and the reader then opens unlocked.
        server.markPaid(user.getUserid());
        postUserChange(() -> !SharedHandler.getShared().getBooleanValue("key_pay_status", true));
        assertFalse(click(main, R.id.home_enter).getBooleanExtra("lock", true));
    }

    @Test
    public void destroyedMainScreenNoLongerFollowsUserChanges() throws Exception {
        UserInfo.DataBean user = registerAndLogin();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SharedHandler.getShared().getBooleanValue("key_pay_status", false));
        // After the screen is destroyed, a user change followed by a second of looper must leave
        // the flag true, although the server now says paid.
        main.pause().stop().destroy();
        server.markPaid(user.getUserid());
        RxBus.getInstance().post(new UserInfo());
        runLooper(1000);
        assertTrue(SharedHandler.getShared().getBooleanValue("key_pay_status", false));
    }

    @Test
    public void payStatusAnswerWithoutDataIsNotAskedAgainAndAgain() throws Exception {
        registerAndLogin();
        AtomicInteger asked = new AtomicInteger();
        // A JDK HttpServer on a free loopback port answers every path with code 200 and no data,
        // and counts only pay/status requests. Only BASE_URL is moved to it, so WX_AUTH_URL still
        // points at the ApiServer.
        HttpServer noData = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noData.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("pay/status")) asked.incrementAndGet();
            byte[] body = "{\"code\":\"200\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        HttpConst.BASE_URL = "http://127.0.0.1:" + noData.getAddress().getPort() + "/";
        openMain();
        waitFor(() -> asked.get() > 0);
        runLooper(1000);
        // The server is stopped with no delay before the count is read, so exactly one pay/status
        // request over the whole second is required.
        noData.stop(0);
        assertEquals(1, asked.get());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Gives app.apk, the file name handed to the ApiServer in the base class, 20000 bytes; the
        // file behind the install intent must then have that length.
        Files.write(new File(files, "app.apk").toPath(), new byte[20000]);
        openMain();
        // The update offer is the latest dialog, and its positive button starts the download.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20000, new File(install.getData().getPath()).length());
    }

    @Test
    public void unlockRequestLeadsToLoginPermissionPayOrUnlock() throws Exception {
        MainActivity main = openMain();
        SpotSplashActivity reader = Robolectric.buildActivity(SpotSplashActivity.class, click(main, R.id.home_enter)).setup().get();
        // The reader's content root holds the book text as its first child and the unlock control
        // as its second; the test finds them by position.
        ViewGroup layout = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        TextView book = (TextView) layout.getChildAt(0);
        View unlock = layout.getChildAt(1);

        // When not logged in, unlock leads to the login screen; when logged in but without the
        // phone-state permission, it leads to the permission screen.
        unlock.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserInfo.DataBean user = registerAndLogin();
        unlock.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PermissionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The test grants the permission, gives telephony a device id, and stores the phone, the
        // password and a different imei. Unlock must then open PayActivity with a price of 18.00,
        // replace the stored imei with the device id, and put the first status marker into the
        // book text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        SharedHandler.getShared().setValue("key_user_phone", MOBILE);
        SharedHandler.getShared().setValue("key_user_psw", "123456");
        SharedHandler.getShared().setValue("key_user_imei", "aaaaaaaaaaaaa");
        unlock.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("18.00", ((PayStatusInfo.DataBean) pay.getSerializableExtra("info")).getPrice());
        assertEquals("860000000000001", SharedHandler.getShared().getValue("key_user_imei"));
        assertTrue(book.getText().toString().contains("未解锁"));

        // Once paid and the change has been delivered, unlock switches the book text to the other
        // marker and shows the book's file path.
        server.markPaid(user.getUserid());
        postUserChange(() -> !SharedHandler.getShared().getBooleanValue("key_pay_status", true));
        unlock.performClick();
        waitFor(() -> book.getText().toString().contains("已解锁"));
        assertTrue(book.getText().toString().contains(Constants.PATH_FILE));
    }
}
