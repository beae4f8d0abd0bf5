/*
 * Checks the user-facing pages: MyFragment's rows before and after login and logout, feedback
 * stored on the server, the about page's links, the asset pages in the WebView, the permission
 * request, and two plain screens. opened is the shared step: it clicks a row and reports what
 * opened, so rows that open a web page compare by asset URL and the rest by activity class.
 */
package lannelix.en.xmb.eight.down;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.activity.DeclareActivity;
import lannelix.en.xmb.eight.down.activity.MyFragment;
import lannelix.en.xmb.eight.down.activity.PermissionActivity;
import lannelix.en.xmb.eight.down.activity.WebViewActivity;
import lannelix.en.xmb.eight.down.activity.my.AboutActivity;
import lannelix.en.xmb.eight.down.activity.my.FeekbackActivity;
import lannelix.en.xmb.eight.down.activity.user.CancelAccountActivity;
import lannelix.en.xmb.eight.down.activity.user.ChangePswActivity;
import lannelix.en.xmb.eight.down.activity.user.LoginActivity;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends AppTestBase {

    private static String opened(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent intent = nextStarted();
        // Throws NullPointerException when the click started nothing, since the intent is read
        // without a check.
        return intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getComponent().getClassName();
    }

    @Test
    public void myPageFollowsTheLoginAndOpensItsRows() throws Exception {
        // MyFragment is built as an activity here; before login the feedback row is hidden and the
        // user row leads to login.
        MyFragment my = Robolectric.buildActivity(MyFragment.class).setup().get();
        TextView name = my.findViewById(R.id.my_userName);
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.GONE, my.findViewById(R.id.my_feedback_layout).getVisibility());
        assertEquals(LoginActivity.class.getName(), opened(my, R.id.my_user_layout));

        // The page sees the login only once a posted user change reaches it; then the name shows
        // MOBILE and the logout button is visible.
        registerAndLogin();
        postUserChange(() -> MOBILE.equals(name.getText().toString()));
        assertEquals(View.VISIBLE, my.findViewById(R.id.btnlongin).getVisibility());
        assertEquals(FeekbackActivity.class.getName(), opened(my, R.id.my_feedback_layout));
        assertEquals(ChangePswActivity.class.getName(), opened(my, R.id.my_change_layout));
        assertEquals(AboutActivity.class.getName(), opened(my, R.id.my_about_layout));
        assertEquals("file:///android_asset/bb.html", opened(my, R.id.my_protocol_layout));
        assertEquals("file:///android_asset/cc.html", opened(my, R.id.my_cancelAccount_layout));
        assertEquals("file:///android_asset/aa.html", opened(my, R.id.my_privacy_layout));
        // Sharing goes through a chooser intent.
        my.findViewById(R.id.my_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // Logout must bring the name back to the logged-out text, end the login in UserManager and
        // hide the password-change row.
        my.findViewById(R.id.btnlongin).performClick();
        waitFor(() -> "未登录".equals(name.getText().toString()));
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(View.GONE, my.findViewById(R.id.my_change_layout).getVisibility());
    }

    @Test
    public void feedbackIsSentForTheLoggedInUser() throws Exception {
        UserInfo.DataBean user = registerAndLogin();
        FeekbackActivity feedback = Robolectric.buildActivity(FeekbackActivity.class).setup().get();
        View submit = feedback.findViewById(R.id.btnSubmmit);
        // Submit stays disabled until the content field has text, and is disabled again after a
        // successful send.
        assertFalse(submit.isEnabled());
        type(feedback, R.id.content_tv, "课本很好用");
        assertTrue(submit.isEnabled());

        submit.performClick();
        waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server must hold exactly one feedback for this user, equal to the typed text.
        assertEquals(Collections.singletonList("课本很好用"), server.feedbacks(user.getUserid()));
        assertFalse(submit.isEnabled());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheBrowser() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must match this text; the version check and the ICP number each start
        // a view intent to a web address.
        assertEquals("版本号：3.1.0", ((TextView) about.findViewById(R.id.tvVer)).getText().toString());
        about.findViewById(R.id.about_checkVersion).performClick();
        Intent check = nextStarted();
        assertEquals(Intent.ACTION_VIEW, check.getAction());
        assertTrue(check.getDataString().startsWith("https://"));
        about.findViewById(R.id.icp_num).performClick();
        assertEquals("https://beian.miit.gov.cn", nextStarted().getDataString());
    }

    @Test
    public void webPagesOpenInTheAppsWebView() throws Exception {
        for (String page : new String[]{"aa.html", "bb.html", "cc.html", "dd.html"}) {
            Intent intent = new Intent().putExtra("url", "file:///android_asset/" + page);
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView view = web.findViewById(R.id.webview);
            // Each page must be the WebView's last loaded URL and must exist as an asset;
            // AssetManager.open throws IOException for a missing one.
            assertEquals("file:///android_asset/" + page, shadowOf(view).getLastLoadedUrl());
            assertNotNull(web.getAssets().open(page));
        }
    }

    @Test
    public void permissionScreenAsksForPhoneState() {
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // A result of 0, the value of PackageManager.PERMISSION_GRANTED, for the phone-state
        // request must make the screen finish.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertTrue(permission.isFinishing());
    }

    @Test
    public void declarationAndCancellationScreensOpen() {
        for (Class<?> screen : new Class<?>[]{DeclareActivity.class, CancelAccountActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertFalse(activity.isFinishing());
            // Each screen must stay open and place exactly one view under the content root.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }
}
