/*
 * Screen that shows only the activity_cancel_account layout; initViews adds nothing beyond
 * BaseActivity's own setup.
 */
package lannelix.en.xmb.eight.down.activity.user;

import lannelix.en.xmb.eight.down.R;

import com.school.spot.reading.custom.BaseActivity;

/**
 * 
 * 注销
 * 
 */
public class CancelAccountActivity extends BaseActivity {

	@Override
	protected void initViews() {
		super.initViews();

	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_cancel_account;
	}

}
