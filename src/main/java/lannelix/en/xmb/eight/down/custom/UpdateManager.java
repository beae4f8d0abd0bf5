/*
 * Downloads an APK into the app cache while a horizontal progress dialog shows the percent, then
 * starts the system installer on the file. The dialog's cancel listener unsubscribes the
 * download's Subscription, so cancelling stops the transfer; cancelling is possible only when
 * cancelable is true. A failure dismisses the dialog and toasts the error's message.
 */
package lannelix.en.xmb.eight.down.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import lannelix.en.xmb.eight.down.utils.Utils;

import com.biapp.android.framework.http.BiAppHttpUtil;
import com.biapp.android.framework.interf.BiAppHttpDownloadListener;
import com.biapp.android.framework.util.BiAppFileUtil;
import com.school.spot.reading.utils.ToastUtil;

import java.io.File;

import rx.Subscription;

public class UpdateManager {
    private final Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /** Downloads the APK with a progress dialog (cancelling it stops the download), then starts its install. */
    public void downloadDialog(String url, String name, boolean cancelable) {
        // e.g. name Reader gives Reader.apk in the app's cache directory.
        final File apk = new File(BiAppFileUtil.getAppCache(mContext), name + ".apk");
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setTitle("正在下载 " + name);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.show();
        final Subscription download = BiAppHttpUtil.getInstance().download(url, apk, false, new BiAppHttpDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long total, long current, double percent) {
                // The percent is truncated, e.g. 99.9 shows 99 until completion dismisses the
                // dialog.
                dialog.setProgress((int) percent);
            }

            @Override
            public void onCompleted() {
                dialog.dismiss();
                Utils.commandIntall(apk);
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                ToastUtil.showAppToast(mContext, "下载失败:" + e.getMessage());
            }
        });
        // The listener is set after the download starts because it needs the returned
        // Subscription.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                download.unsubscribe();
            }
        });
    }
}
