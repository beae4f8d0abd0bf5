// The app's start under Robolectric, its host here: starts the API server stand-in on the app's address setting,
// creates the app from its manifest, launches the launcher activity, runs past the splash and prints the screen.
package start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.activity.SplashActivity;
import lannelix.en.xmb.eight.down.net.HttpConst;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs this class's test through JUnit, prints each failure's stack trace and exits 0 on
     * success or 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The server listens on the port of HttpConst.BASE_URL, so api_url must name a port
        // explicitly; Uri.getPort gives -1 when it doesn't.
        ApiServer server = new ApiServer(Uri.parse(HttpConst.BASE_URL).getPort(), new File("files"), 24, "3.1.0", "app.apk").start();
        // setup takes the splash through create, start and resume.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog protocol = ShadowDialog.getLatestDialog();
        // A dialog exists only when the splash opened one, such as the protocol dialog on a first
        // start; otherwise this is null and the step is skipped.
        if (protocol != null) {
            print("Dialog on " + splash.getClass().getSimpleName(), protocol.getWindow().getDecorView());
            System.out.println("(tapping 同意)");
            ((AlertDialog) protocol).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Moves the main looper's clock 1.1 s ahead, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The splash must have started an activity by now, or next is null and the next line
        // fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is built from that same intent, so its extras reach it.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Ten rounds of idling and a 50 ms sleep, about half a second, let replies from other
        // threads post back to the main looper before printing.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print("Screen: " + main.getClass().getSimpleName(), main.getWindow().getDecorView());
        server.stop();
    }

    private static void print(String title, View root) {
        System.out.println(title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the rest print depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
