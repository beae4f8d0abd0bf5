/*
 * Starts screens and system actions: an activity by class, a bundled asset page in
 * WebViewActivity, the first-start protocol dialog and the APK installer. It also reads the
 * installed version code.
 */
package lannelix.en.xmb.eight.down.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import lannelix.en.xmb.eight.down.SchoolApp;
import lannelix.en.xmb.eight.down.activity.SplashActivity;
import lannelix.en.xmb.eight.down.activity.WebViewActivity;

import com.school.spot.reading.utils.SharedHandler;

import java.io.File;

public class Utils {

    public static void startWithActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /** Opens one of the app's pages (aa.html, bb.html, cc.html, dd.html) in the app's web view. */
    public static void startWebviewActivity(Context context, String page) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", "file:///android_asset/" + page);
        context.startActivity(intent);
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Answers 0 when the package info can't be read; every exception is taken as that
            // case.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The first start's protocol dialog: agreeing is stored, refusing closes the app. */
    public static void showDialog(final Context context, final SplashActivity.IProtocolCallback callback) {
        // The dialog is not cancelable, so only the two buttons close it. One stores the flag and
        // calls back; the other finishes the activity, so context must be an Activity.
        new AlertDialog.Builder(context)
                .setTitle("用户协议和隐私政策")
                .setMessage("请阅读并同意《用户协议》和《隐私政策》后使用本应用。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored as false before the callback runs.
                        SharedHandler.getShared().setValue("key_firstStart", false);
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                }).show();
    }

    /** Starts the system installer for an APK. */
    public static void commandIntall(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start goes through the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SchoolApp.sContext must be set before any install is started.
        SchoolApp.sContext.startActivity(intent);
    }
}
