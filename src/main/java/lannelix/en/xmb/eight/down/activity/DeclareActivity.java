/*
 * Shows the activity_declare layout and adds no behaviour beyond BaseActivity.
 */
package lannelix.en.xmb.eight.down.activity;

import lannelix.en.xmb.eight.down.R;

import com.school.spot.reading.custom.BaseActivity;

public class DeclareActivity extends BaseActivity {
    @Override
    public int getLayoutID() {
        return R.layout.activity_declare;
    }
}
