package lannelix.en.xmb.eight.down.activity;

import android.Manifest;

import lannelix.en.xmb.eight.down.R;

import com.school.spot.reading.custom.BaseActivity;

/** Asks for the phone-state permission that the device id needs, and closes once answered. */
public class PermissionActivity extends BaseActivity {

    @Override
    protected void initViews() {
        super.initViews();
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_permission;
    }
}
