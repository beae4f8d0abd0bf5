/*
 * Builds the alert once, in the constructor, with the new version's name in its title and its
 * notes as the message; show displays it. The download button starts UpdateManager with the
 * version's url, the app's name as the file name and a cancelable progress dialog. The other
 * button only closes the alert.
 */
package lannelix.en.xmb.eight.down.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.net.bean.UpgradeInfo;

/** Offers the new version; its download button hands the APK to UpdateManager. */
public class UpgradeDialog {
    private final AlertDialog mDialog;

    public UpgradeDialog(final Context context, final UpgradeInfo.DataBean info) {
        mDialog = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.getVersionName())
                .setMessage(info.getContent())
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UpdateManager(context).downloadDialog(info.getUrl(), context.getString(R.string.app_name), true);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
