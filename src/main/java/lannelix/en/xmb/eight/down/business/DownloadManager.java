/*
 * Queues downloads as DownloadTable rows in the database and runs them through xUtils HttpUtils. A
 * new download starts only while fewer than three rows are DOWNLOADING. Rows move from WAIT to
 * DOWNLOADING and then to DOWNLOAD_SUCCESS or DOWNLOAD_FAIL, or to PAUSE through doPause.
 * updateDBStatus writes each such change and broadcasts ACTION_UPDATE, while row objects carrying
 * progress are posted on RxBus. Each pause, success and failure calls doDownload(), so the next
 * waiting row starts without the caller doing anything. mMap holds each running request's handler
 * by URL so a pause can cancel it.
 */
package lannelix.en.xmb.eight.down.business;

import android.content.Intent;

import lannelix.en.xmb.eight.down.SchoolApp;
import lannelix.en.xmb.eight.down.db.DBDataUtils;
import lannelix.en.xmb.eight.down.db.bean.DownloadTable;
import lannelix.en.xmb.eight.down.utils.Constants.DownloadState;
import lannelix.en.xmb.eight.down.utils.RxBus;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.school.spot.reading.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    public static final String ACTION_UPDATE = "update_download_status";
    /**
     * Keyed by URL. An entry is added once a request has started and removed on success or
     * failure.
     */
    private HashMap<String, HttpHandler> mMap;
    private static DownloadManager mInstance;
    private Object object = new Object();

    private DownloadManager() {
        mMap = new HashMap<>();
    }

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * 下载暂停
     */
    public void doPause(String url) {
        // Cancels the running request for this URL if one is registered, then marks the stored row
        // PAUSE and calls doDownload() to fill the freed slot.
        HttpHandler handler = mMap.get(url);
        if (handler != null) {
            handler.cancel();
        }

        DownloadTable downloadTable = DBDataUtils.getInfo(DownloadTable.class, "url", url);
        if (downloadTable != null) {
            updateDBStatus(downloadTable, DownloadState.PAUSE);
        }
        RxBus.getInstance().post(downloadTable);
        doDownload();
    }

    /**
     * 下载暂停
     */
    public void doPause(DownloadTable downloadTable) {
        // The caller supplies the row here, and unlike the URL overload this one posts nothing on
        // RxBus; only updateDBStatus broadcasts.
        HttpHandler handler = mMap.get(downloadTable.url);
        if (handler != null) {
            handler.cancel();
        }

        updateDBStatus(downloadTable, DownloadState.PAUSE);
        doDownload();
    }

    /**
     * Only the status column is written. ACTION_UPDATE is broadcast even when that write throws,
     * because the exception is caught and printed.
     */
    private void updateDBStatus(DownloadTable downloadTable, String statue) {
        downloadTable.status = statue;
        try {
            downloadTable.update("status");
        } catch (DbException e) {
            e.printStackTrace();
        }
        SchoolApp.sContext.sendBroadcast(new Intent(ACTION_UPDATE));
    }


    public synchronized void doDownload() {
        // For example, two DOWNLOADING rows give a count of 2, which is below 3, so one WAIT row
        // starts; at three, nothing starts. Each call starts at most one row, and later slots fill
        // as downloads finish and call back here.
        long count = DBDataUtils.getCount(DownloadTable.class, "status", DownloadState.DOWNLOADING);
        if (count < 3) {
            DownloadTable downloadTable = DBDataUtils.getInfo(DownloadTable.class, "status", DownloadState.WAIT);
            if (downloadTable != null) {
                doDownload(downloadTable);
            }
        }
    }

    /**
     * data is the URL. A row that already exists for that URL is reset to WAIT instead of being
     * duplicated, and a new row stores the name, URL and target path. The method then tries to
     * schedule a download.
     */
    public synchronized void doDownload(String name, String data, String path) {
        // 首先保存到数据库
        DownloadTable downloadTable = DBDataUtils.getInfo(DownloadTable.class, "url", data);
        try {
            if (downloadTable == null) {
                DownloadTable dt = new DownloadTable();
                dt.status = DownloadState.WAIT;
                dt.itemName = name;
                dt.url = data;
                dt.path = path;
                dt.save();
            } else {
                downloadTable.status = DownloadState.WAIT;
                downloadTable.update("status");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        doDownload();
    }

    public void doDownload(final DownloadTable table) {
        try {
            updateDBStatus(table, DownloadState.DOWNLOADING);
            final String type = table.url.substring(table.url.lastIndexOf("."), table.url.length());
            final String path = table.path;
            LogUtils.d(TAG, "===> doDownload type = " + type + "  sdPath = " + path + " path = " + path);
            HttpUtils http = new HttpUtils();

            // The file is written to path + ".temp" and renamed to path in onSuccess.
            HttpHandler<File> handler = http.download(table.url, path + ".temp", true, true, new RequestCallBack<File>() {

                int index = 0;

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    System.out.println("====>total = " + total + " current = " + current);
                    // Progress changes only the in-memory row, with no database write, and the row
                    // is posted so subscribers can redraw; total and current are narrowed to int.
                    table.status = DownloadState.DOWNLOADING;
                    table.total = (int) total;
                    table.progress = (int) current;
                    RxBus.getInstance().post(table);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    System.out.println("====>onSuccess");
                    File file = new File(path + ".temp");
                    if (file.exists()) {
                        file.renameTo(new File(path));
                    }
                    // type begins with ".", so contains("apk") matches ".apk". Such a file is
                    // marked successful and handed to the installer, while any other type except
                    // ".rar" is only marked successful.
                    if (type.contains("apk")) {
                        updateDBStatus(table, DownloadState.DOWNLOAD_SUCCESS);
                        Utils.commandIntall(new File(path));
                    } else if (type.contains(".rar")) {
                        // rar archives keep their current status
                    } else {
                        updateDBStatus(table, DownloadState.DOWNLOAD_SUCCESS);
                    }

                    // The handler is removed before the next download is scheduled, so a pause on
                    // this URL finds nothing to cancel.
                    mMap.remove(table.url);
                    RxBus.getInstance().post(table);
                    doDownload();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed row is marked DOWNLOAD_FAIL and leaves its slot free for the next
                    // waiting row.
                    mMap.remove(table.url);
                    updateDBStatus(table, DownloadState.DOWNLOAD_FAIL);
                    RxBus.getInstance().post(table);
                    System.out.println("====>onFailure msg = " + e.getMessage());
                    doDownload();
                }
            });
            // This runs after http.download returns. The status is written again, the row is
            // posted, and only then is the handler registered in mMap so doPause can cancel it.
            table.status = DownloadState.DOWNLOADING;
            try {
                table.update("status");
            } catch (DbException e) {
                e.printStackTrace();
            }
            RxBus.getInstance().post(table);
            mMap.put(table.url, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
