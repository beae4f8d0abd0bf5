/*
 * Starts three actions from any Context: a text share through a chooser titled 分享 with the app
 * name as its text, the APK installer through Utils, and the bind-phone screen. The bind-phone
 * start puts the WeChat details under the extras openId, unionId and accesstoken.
 */
package lannelix.en.xmb.eight.down.utils;

import android.content.Context;
import android.content.Intent;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.activity.user.BindPhoneActivity;

import java.io.File;

public class Helper {

    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static void commandIntall(File apk) {
        Utils.commandIntall(apk);
    }

    /** Opens the bind-phone screen for a WeChat login that no mobile is bound to yet. */
    public static void doBindMobile(Context context, String openId, String unionId, String accesstoken) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("openId", openId);
        intent.putExtra("unionId", unionId);
        intent.putExtra("accesstoken", accesstoken);
        context.startActivity(intent);
    }
}
