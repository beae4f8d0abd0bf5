/*
 * Downloads one APK into the app cache and hands it to Helper.commandIntall, with progress shown
 * in a notification whose id comes from the caller. The cache file name is derived from the URL,
 * so a URL whose file already exists installs straight from cache. download writes to a ".temp"
 * sibling and renames it on success, so an incomplete file never carries the final name. download1
 * is a second path through BiAppHttpUtil that shows no progress in the notification. Both paths
 * report failure with a toast and cancel the notification.
 */
package lannelix.en.xmb.eight.down.business;

import android.content.Context;

import lannelix.en.xmb.eight.down.SchoolApp;
import lannelix.en.xmb.eight.down.custom.NotificationUtils;
import lannelix.en.xmb.eight.down.utils.Helper;

import com.biapp.android.framework.http.BiAppHttpUtil;
import com.biapp.android.framework.interf.BiAppHttpDownloadListener;
import com.biapp.android.framework.util.BiAppFileUtil;
import com.biapp.android.framework.util.BiAppFormatUtil;
import com.biapp.android.framework.util.BiAppMd5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.school.spot.reading.utils.ToastUtil;

import java.io.File;

import rx.Subscription;

public class DownloadBusiness {
    private Context mContext;

    NotificationUtils mNotificationUtils = null;
    private String mUrl;
    private String mName;
    private File mSaveFile;
    /**
     * The default of 1 is replaced by the constructor's argument.
     */
    private int mNotificationId = 1;

    public DownloadBusiness(Context context, String url, String name, int notificationId) {
        mContext = context;
        mNotificationUtils = new NotificationUtils(context);

        this.mNotificationId = notificationId;
        this.mUrl = url;
        this.mName = name;
        // Gives the app cache directory, then "/", the MD5 of the URL and ".apk", so the same URL
        // maps to the same file on every run.
        this.mSaveFile = new File(BiAppFileUtil.getAppCache(context) + "/" + BiAppMd5Util.getMD5(mUrl) + ".apk");
    }

    private Subscription mDownload;

    public void download1() {
        // On error this path shows a toast and cancels the notification. On completion it cancels
        // the notification and installs only if the target file exists.
        mDownload = BiAppHttpUtil.getInstance().download(mUrl, mSaveFile, true, new BiAppHttpDownloadListener() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(SchoolApp.sContext, "下载失败:" + e.getMessage());
                mNotificationUtils.cancel(mNotificationId);
            }

            @Override
            public void onProgress(long total, long current, double percent) {
                System.out.println("=========>onProgress = " + percent);
            }

            @Override
            public void onCompleted() {
                //把通知关闭掉
                mNotificationUtils.cancel(mNotificationId);

                if (mSaveFile.exists()) {
                    Helper.commandIntall(mSaveFile);
                } else {
                    ToastUtil.showAppToast(SchoolApp.sContext, "下载失败");
                }
            }

            @Override
            public void onStart() {
                BiAppHttpUtil.getDownloadStartPercent(mSaveFile);
            }
        });
    }

    public void download() {

        try {
            // A finished file from an earlier download is installed without any network request or
            // notification.
            if (mSaveFile.exists()) {
                Helper.commandIntall(mSaveFile);
                return;
            } else {
                // The notification is shown before the request starts so onLoading has one to
                // update.
                mNotificationUtils.showNotification(mNotificationId, mName);
                HttpUtils http = new HttpUtils();
                // The request writes to the ".temp" path, and onSuccess renames that file to
                // mSaveFile.
                http.download(mUrl, mSaveFile.getAbsolutePath() + ".temp", true, true, new RequestCallBack<File>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // For example, 512 of 2048 bytes gives 512 / 2048 * 100 = 25.0, which is
                        // then passed through roundUp.
                        double percent = BiAppFormatUtil.roundUp((double) current / total * 100);
                        mNotificationUtils.updateProgress(mNotificationId, current, total, percent);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        System.out.println("====>onSuccess");
                        File file = new File(mSaveFile.getAbsolutePath() + ".temp");
                        if (file.exists()) {
                            // The result of renameTo is not checked; the exists test below decides
                            // instead, and if mSaveFile is still missing the download is reported
                            // as failed.
                            file.renameTo(new File(mSaveFile.getAbsolutePath()));
                        }

                        if (mSaveFile.exists()) {
                            Helper.commandIntall(mSaveFile);
                            // The installer is started before the notification is cancelled.
                            mNotificationUtils.cancel(mNotificationId);
                        } else {
                            doError("");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        System.out.println("====>onFailure msg = " + e.getMessage());
                        doError(e.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while starting the request are reported like a failed download,
            // with an empty message.
            doError("");
        }
    }

    /**
     * Shows the fixed failure prefix followed by msg, or only the prefix when msg is "", then
     * cancels this download's notification.
     */
    private void doError(String msg) {
        ToastUtil.showAppToast(SchoolApp.sContext, "下载失败:" + msg);
        mNotificationUtils.cancel(mNotificationId);
    }
}
