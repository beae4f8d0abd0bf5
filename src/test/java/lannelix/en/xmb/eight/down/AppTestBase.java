/*
 * Gives each Robolectric test a fresh app: before every test it clears three singletons, starts an
 * ApiServer over a temporary folder and points the app's base URLs at it, and after the test it
 * stops that server. Subclasses drive screens with the static helpers, which run the main looper
 * so that answers to background calls get delivered. They prepare server data over real HTTP with
 * post and register.
 */
package lannelix.en.xmb.eight.down;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import lannelix.en.xmb.eight.down.business.DownloadManager;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.HttpConst;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.biapp.android.framework.util.BiAppGsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app as its manifest starts it, with the API server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MOBILE = "13800138000";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ApiServer server;
    /**
     * Folder handed to the server; tests write files into it so the server can hand them out.
     */
    protected File files;

    @Before
    public void startServer() throws Exception {
        // Clears each singleton's static mInstance by reflection so that state held by one test's
        // instances does not reach the next test. A class without that field fails setup with
        // NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[]{RxBus.class, UserManager.class, DownloadManager.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        files = tmp.newFolder();
        // Port 0 lets the system choose a free port, which getPort reads back.
        server = new ApiServer(0, files, 25, "3.2.0", "app.apk").start();
        // Both URLs point at the loopback server; the trailing slash lets callers append paths
        // such as sms/send.
        HttpConst.BASE_URL = HttpConst.WX_AUTH_URL = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, as the answers of background calls arrive there. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle plus a 20 ms sleep, so a condition that never holds fails the
        // assertion after about four seconds. The assertion reads the condition again instead of
        // trusting the loop's last check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Posts the user change, as login and payment do, until the screens subscribed on the io thread have taken it. */
    protected static void postUserChange(BooleanSupplier done) throws InterruptedException {
        // A new UserInfo goes out on each round, so subscribers may get several; done must hold
        // however many of them arrive.
        waitFor(() -> {
            RxBus.getInstance().post(new UserInfo());
            return done.getAsBoolean();
        });
    }

    /** Taps a button of the latest dialog. */
    protected static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls the server as another client would. */
    protected String post(String path, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(HttpConst.BASE_URL + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Registers MOBILE with password "123456" on the server. */
    protected UserInfo.DataBean register() throws Exception {
        post("sms/send", "mobile", MOBILE, "type", "0");
        // The code sent in the previous step is read back from the server by the same mobile and
        // type 0.
        String user = post("user/register", "mobile", MOBILE, "psw", "123456", "code", server.smsCode(MOBILE, 0));
        return BiAppGsonUtil.toObject(user, UserInfo.class).getData();
    }

    protected UserInfo.DataBean registerAndLogin() throws Exception {
        UserInfo.DataBean user = register();
        UserManager.getInstance().login(user);
        return user;
    }
}
