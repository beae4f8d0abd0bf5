/*
 * Checks the download side of the app against the local server: the two list adapters fed from
 * parsed JSON, single APK downloads through DownloadBusiness, and queued file downloads through
 * DownloadManager. Tests serve zero-filled files written into the server folder. They then wait on
 * the main looper for an install intent, a toast or database rows. Success is judged by the byte
 * count of the file on disk, and queue behaviour by the status column of DownloadTable rows.
 */
package lannelix.en.xmb.eight.down;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.activity.DeclareActivity;
import lannelix.en.xmb.eight.down.adapter.DwonloadAdapter;
import lannelix.en.xmb.eight.down.adapter.MoreAppAdapter;
import lannelix.en.xmb.eight.down.bean.MoreAppBean;
import lannelix.en.xmb.eight.down.business.DownloadBusiness;
import lannelix.en.xmb.eight.down.business.DownloadManager;
import lannelix.en.xmb.eight.down.db.DBDataUtils;
import lannelix.en.xmb.eight.down.db.bean.DownloadTable;
import lannelix.en.xmb.eight.down.net.HttpConst;
import lannelix.en.xmb.eight.down.net.bean.AppRootInfo;
import lannelix.en.xmb.eight.down.net.bean.AppsInfo;
import lannelix.en.xmb.eight.down.utils.Constants.DownloadState;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.biapp.android.framework.util.BiAppGsonUtil;
import com.biapp.android.framework.util.BiAppMd5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {
    /**
     * Two groups: the first holds two apps, one with an empty description and one with v2. The
     * second has no apps key at all, which the adapter must report as zero children.
     */
    private static final String APPS = "{\"data\":[{\"apptypename\":\"英语\",\"apps\":[{\"appname\":\"三年级\",\"description\":\"\"},"
            + "{\"appname\":\"四年级\",\"description\":\"v2\"}]},{\"apptypename\":\"数学\"}]}";

    /**
     * The field initializer runs before startServer, so this activity is created before the
     * singletons are reset and the URLs are set. The tests use it only as a context and as a host
     * for dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(DeclareActivity.class).setup().get();

    /**
     * Writes size zero bytes under name and returns the files/ URL at which the server is expected
     * to serve them. Calling it again with the same name overwrites the file.
     */
    private String serve(String name, int size) throws Exception {
        Files.write(new File(files, name).toPath(), new byte[size]);
        return HttpConst.BASE_URL + "files/" + name;
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Waits until some activity start is recorded, then takes it and requires an APK-typed intent
     * whose data path equals path. peek leaves the intent in place so that nextStarted can take
     * it.
     */
    private static void assertInstalls(String path) throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(path, install.getData().getPath());
    }

    @Test
    public void appGroupsExpandToTheirApps() {
        DwonloadAdapter adapter = new DwonloadAdapter(activity);
        adapter.setData(BiAppGsonUtil.toObject(APPS, AppsInfo.class));
        ExpandableListView list = new ExpandableListView(activity);
        list.setAdapter(adapter);
        // The group count comes from the data list and each child count from that group's apps, so
        // the second group yields 0.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("英语", ((TextView) group.findViewById(R.id.download_title)).getText().toString());
        // The indicator follows the expanded flag: down while collapsed, and up once getGroupView
        // is called again with true and the old view.
        assertEquals(R.drawable.down, shadowOf(((ImageView) group.findViewById(R.id.download_indicator)).getDrawable()).getCreatedFromResId());
        group = adapter.getGroupView(0, true, group, list);
        assertEquals(R.drawable.up, shadowOf(((ImageView) group.findViewById(R.id.download_indicator)).getDrawable()).getCreatedFromResId());
        View child = adapter.getChildView(0, 0, false, null, list);
        assertEquals("三年级", ((TextView) child.findViewById(R.id.download_content)).getText().toString());
        // An empty description is shown as this fixed text, while a non-empty one such as v2 is
        // shown unchanged.
        assertEquals("无", ((TextView) child.findViewById(R.id.download_version)).getText().toString());
        child = adapter.getChildView(0, 1, true, child, list);
        assertEquals("v2", ((TextView) child.findViewById(R.id.download_version)).getText().toString());
    }

    @Test
    public void moreAppsListAsksToDownloadAnApp() throws Exception {
        String url = serve("book.apk", 300000);
        AppRootInfo.DataBean root = BiAppGsonUtil.toObject("{\"appname\":\"全部\",\"lastmodifiedtime\":\"2026-12-01\"}", AppRootInfo.DataBean.class);
        AppsInfo.DataBean.AppsBean app = BiAppGsonUtil.toObject("{\"appname\":\"三年级\",\"downloadurl\":\"" + url + "\",\"notifiId\":7}",
                AppsInfo.DataBean.AppsBean.class);
        MoreAppAdapter adapter = new MoreAppAdapter(activity);
        // Three row types: a head showing the last-modified time, a title shown with a >> prefix,
        // and a book row whose icon asks before downloading.
        adapter.setData(Arrays.asList(new MoreAppBean<>(MoreAppBean.TYPE_HEAD, root),
                new MoreAppBean<>(MoreAppBean.TYPE_TITLE, "英语"), new MoreAppBean<>(MoreAppBean.TYPE_BOOK, app)));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        assertEquals("2026-12-01", ((TextView) adapter.getView(0, null, list).findViewById(R.id.app_allTime)).getText().toString());
        assertEquals(">> 英语", ((TextView) adapter.getView(1, null, list).findViewById(R.id.app_title)).getText().toString());

        adapter.getView(2, null, list).findViewById(R.id.more_app_icon).performClick();
        assertEquals("是否下载《三年级》", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The APK lands in the activity cache folder, named by the MD5 of its URL plus .apk, so a
        // given URL always maps to the same file; its 300000 bytes prove a full download.
        File apk = new File(activity.getCacheDir(), BiAppMd5Util.getMD5(url) + ".apk");
        assertInstalls(apk.getPath());
        assertEquals(300000, apk.length());
    }

    @Test
    public void apkDownloadsShowProgressThenInstallOrReportFailure() throws Exception {
        String url = serve("one.apk", 5000);
        new DownloadBusiness(activity, url, "one", 3).download();
        // Notification 3, the id passed to the constructor, exists as soon as download returns,
        // before any looper run; after the install it is gone.
        assertNotNull(shadowOf(notifications()).getNotification(3));
        assertInstalls(new File(activity.getCacheDir(), BiAppMd5Util.getMD5(url) + ".apk").getPath());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        String url1 = serve("two.apk", 5000);
        // download1 must also save to the MD5-named cache file and start the install.
        new DownloadBusiness(activity, url1, "two", 4).download1();
        assertInstalls(new File(activity.getCacheDir(), BiAppMd5Util.getMD5(url1) + ".apk").getPath());

        // Replacing one with none gives files/none.apk, which was never written, so the server
        // answers 404. The failure must show a toast carrying the status, start nothing and leave
        // no notification.
        new DownloadBusiness(activity, url.replace("one", "none"), "none", 5).download();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败:HTTP 404", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void queueRunsThreeAtOnceAndPauses() throws Exception {
        List<DownloadTable> posted = new ArrayList<>();
        // Collects every DownloadTable the manager posts on the bus, to show that progress is
        // published.
        RxBus.getInstance().toObservable(DownloadTable.class).subscribe(posted::add);
        DownloadManager manager = DownloadManager.getInstance();
        String[] urls = new String[4];
        // Four requests of 100000 bytes each: the first three start at once and the fourth is
        // stored as WAIT, which shows the limit of three running downloads.
        for (int i = 0; i < 4; i++) {
            urls[i] = serve("q" + i + ".zip", 100000);
            manager.doDownload("q" + i, urls[i], new File(tmp.getRoot(), "q" + i + ".zip").getPath());
        }
        assertEquals(3, DBDataUtils.getCount(DownloadTable.class, "status", DownloadState.DOWNLOADING));
        assertEquals(DownloadState.WAIT, DBDataUtils.getInfo(DownloadTable.class, "url", urls[3]).status);

        // Pausing frees a slot, and the waiting download switches to DOWNLOADING before doPause
        // returns, with no looper run in between.
        manager.doPause(urls[0]);
        assertEquals(DownloadState.PAUSE, DBDataUtils.getInfo(DownloadTable.class, "url", urls[0]).status);
        assertEquals(DownloadState.DOWNLOADING, DBDataUtils.getInfo(DownloadTable.class, "url", urls[3]).status);
        // The three successes are q1, q2 and q3; q0 stays paused throughout, and q3 reaching its
        // full size shows that the download that waited ran to the end.
        waitFor(() -> DBDataUtils.getCount(DownloadTable.class, "status", DownloadState.DOWNLOAD_SUCCESS) == 3);
        assertEquals(DownloadState.PAUSE, DBDataUtils.getInfo(DownloadTable.class, "url", urls[0]).status);
        assertEquals(100000, new File(tmp.getRoot(), "q3.zip").length());
        assertFalse(posted.isEmpty());
        assertEquals(DownloadManager.ACTION_UPDATE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // three that the server answers 404 fill the queue; the waiting one starts once they fail
        for (int i = 0; i < 3; i++) {
            manager.doDownload("gone" + i, HttpConst.BASE_URL + "files/gone" + i + ".zip", new File(tmp.getRoot(), "gone" + i + ".zip").getPath());
        }
        String lesson = serve("lesson.zip", 200000);
        manager.doDownload("lesson", lesson, new File(tmp.getRoot(), "lesson.zip").getPath());
        assertEquals(DownloadState.WAIT, DBDataUtils.getInfo(DownloadTable.class, "url", lesson).status);
        // The three failures come first because lesson can only start once a slot frees; its
        // 200000 bytes set it apart from the 100000-byte files.
        waitFor(() -> DBDataUtils.getCount(DownloadTable.class, "status", DownloadState.DOWNLOAD_FAIL) == 3);
        waitFor(() -> DownloadState.DOWNLOAD_SUCCESS.equals(DBDataUtils.getInfo(DownloadTable.class, "url", lesson).status));
        assertEquals(200000, new File(tmp.getRoot(), "lesson.zip").length());
    }
}
