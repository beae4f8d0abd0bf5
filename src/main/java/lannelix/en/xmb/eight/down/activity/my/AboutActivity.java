/*
 * The about screen shows a fixed version label and routes taps: back closes the screen, while the
 * version-check and ICP-number views each hand a web page to whatever app handles ACTION_VIEW.
 * checkAppUpdate asks RequestManager for upgrade info, parses the JSON reply into UpgradeInfo and
 * compares its version code with the installed one. It shows an UpgradeDialog only when the
 * server's code is strictly greater, and otherwise a toast saying the app is already the latest
 * version.
 */
package lannelix.en.xmb.eight.down.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.custom.UpgradeDialog;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.UpgradeInfo;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";

    @Override
    protected void initViews() {
        super.initViews();
        TextView versionTv = (TextView) findViewById(R.id.tvVer);
        versionTv.setText("版本号：3.1.0");
        // Makes this activity the click listener for these three views, so their taps arrive in
        // onClick below.
        setViewsListener(R.id.about_checkVersion, R.id.ait_back, R.id.icp_num);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ait_back:
                finish();
                break;
            case R.id.about_checkVersion:
                // This branch opens the update page externally and does not call checkAppUpdate.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/app_url/app_update.html"));
                startActivity(intent);
                break;
            case R.id.icp_num:
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn"));
                startActivity(intent2);
                break;
        }
    }

    private void checkAppUpdate() {
        RequestManager.appUpdate(new BiAppHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the same up-to-date message as the branch where no newer
                // version exists.
                ToastUtil.showAppToast(AboutActivity.this, "已是最新版本");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply whose code is not a success shows neither the dialog nor a toast.
                    if (HttpHelper.isSucess(json.optString("code"))) {

                        int versionCode = Utils.getAppVersionCode(AboutActivity.this);
                        final UpgradeInfo infoEntity = BiAppGsonUtil.toObject(response, UpgradeInfo.class);
                        // Strictly greater: server 32 against installed 31 opens the dialog, while
                        // 31 against 31 shows the toast, as do a null bean or missing data.
                        if (infoEntity != null && infoEntity.getData() != null && infoEntity.getData().getVersionCode() > versionCode) {
                            UpgradeDialog dialog = new UpgradeDialog(AboutActivity.this, infoEntity.getData());
                            dialog.show();
                        } else {
                            ToastUtil.showAppToast(AboutActivity.this, "已是最新版本");
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply is only printed, with no toast.
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_about;
    }
}
