/*
 * Posts one ongoing progress notification per download id and updates it by percent. A single
 * builder serves every id, so updateProgress keeps the title set by the last showNotification
 * call. On Android O and later the builder is tied to a low-importance channel made in the
 * constructor.
 */
package lannelix.en.xmb.eight.down.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import lannelix.en.xmb.eight.down.R;

/** The download's progress notification. */
public class NotificationUtils {
    private static final String CHANNEL_ID = "download";
    private final NotificationManager mManager;
    private final Notification.Builder mBuilder;

    public NotificationUtils(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            mBuilder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(context);
        }
        mBuilder.setSmallIcon(R.drawable.ic_launcher).setOngoing(true);
    }

    public void showNotification(int id, String name) {
        mBuilder.setContentTitle(name).setContentText("正在下载").setProgress(100, 0, false);
        mManager.notify(id, mBuilder.build());
    }

    public void updateProgress(int id, long current, long total, double percent) {
        // The bar takes the percent cut to an int while the text keeps it whole; e.g. 42.7 draws
        // 42 and reads 42.7%.
        mBuilder.setContentText(percent + "%").setProgress(100, (int) percent, false);
        mManager.notify(id, mBuilder.build());
    }

    public void cancel(int id) {
        mManager.cancel(id);
    }
}
