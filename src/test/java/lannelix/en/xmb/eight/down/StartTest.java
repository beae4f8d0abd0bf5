/*
 * Checks the launch path. SplashActivity asks for the protocol on the first start and opens
 * MainActivity only once it is accepted, remembering that under key_firstStart; refusing closes
 * it. The application's onCreate also resets download rows left unfinished in the database.
 */
package lannelix.en.xmb.eight.down;

import android.app.AlertDialog;
import android.content.Intent;

import lannelix.en.xmb.eight.down.activity.MainActivity;
import lannelix.en.xmb.eight.down.activity.SplashActivity;
import lannelix.en.xmb.eight.down.db.DBDataUtils;
import lannelix.en.xmb.eight.down.db.bean.DownloadTable;
import lannelix.en.xmb.eight.down.utils.Constants.DownloadState;

import com.school.spot.reading.utils.SharedHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksForTheProtocolThenOpensMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Two seconds pass with nothing started, so the splash waits for the dialog rather than a
        // timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());

        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(SharedHandler.getShared().getBooleanValue("key_firstStart", true));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Still one shown dialog: with the flag stored, the second launch skips the dialog and
        // opens MainActivity after a second.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void refusingTheProtocolClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(true, splash.isFinishing());
        // The default true makes this hold whether the key is missing or stored as true; only
        // storing false would fail it.
        assertEquals(true, SharedHandler.getShared().getBooleanValue("key_firstStart", true));
    }

    @Test
    public void startPausesUnfinishedDownloads() throws Exception {
        // Each row gets its own url for the lookup below. Robolectric created the application
        // before these rows existed, so onCreate is called again to make the start-up pass see
        // them. Downloading and waiting rows are expected to become PAUSE, the raw "6"
        // DOWNLOAD_FAIL, and finished rows stay.
        String[] before = {DownloadState.DOWNLOADING, DownloadState.WAIT, "6", DownloadState.DOWNLOAD_SUCCESS};
        for (int i = 0; i < before.length; i++) {
            DownloadTable row = new DownloadTable();
            row.url = "http://host/" + i + ".apk";
            row.status = before[i];
            row.save();
        }
        ((SchoolApp) RuntimeEnvironment.getApplication()).onCreate();
        String[] after = {DownloadState.PAUSE, DownloadState.PAUSE, DownloadState.DOWNLOAD_FAIL, DownloadState.DOWNLOAD_SUCCESS};
        for (int i = 0; i < after.length; i++) {
            assertEquals(after[i], DBDataUtils.getInfo(DownloadTable.class, "url", "http://host/" + i + ".apk").status);
        }
    }
}
