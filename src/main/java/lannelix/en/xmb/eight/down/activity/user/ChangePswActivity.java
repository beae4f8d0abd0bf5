/*
 * Changes the signed-in user's password. The old, new and confirm fields must be non-empty, and
 * new must equal confirm, before RequestManager.changePsw is called. On a success code the user is
 * logged out through UserManager and the screen closes. Other outcomes show a failure toast, which
 * includes the server message when one is present.
 */
package lannelix.en.xmb.eight.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class ChangePswActivity extends BaseActivity {
	private static final String TAG = "ChangePswActivity";
	private EditText etOldPsw;
	private EditText etNewPsw;
	private EditText etConfirmPsw;

	@Override
	protected void initViews() {
		super.initViews();
		etOldPsw = (EditText) findViewById(R.id.etOldPsw);
		etNewPsw = (EditText) findViewById(R.id.etNewPsw);
		etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);
		setViewsListener(R.id.ait_back);
		setViewsListener(R.id.btnSubmmit);
	}

	@Override
	public void onClick(View v) {
		// Only the back and submit ids registered in initViews are handled, and super.onClick is
		// not called here.
		switch (v.getId()) {
		case R.id.ait_back:// 返回
			finish();
			break;
		case R.id.btnSubmmit:// 修改密码
			change();
			break;
		}
	}

	private void change() {
		String oldPsw = etOldPsw.getText().toString();
		String newPsw = etNewPsw.getText().toString();
		String confirmPsw = etConfirmPsw.getText().toString();
		// The checks are joined with ||, so only the first blank field is flagged.
		if (isEmpty(etOldPsw, "密码") || isEmpty(etNewPsw, "密码") || isEmpty(etConfirmPsw, "密码")) {
			return;
		}
		// Only equality is checked, so a non-empty new password of any length is sent.
		if (!newPsw.equals(confirmPsw)) {
			etConfirmPsw.setError("密码不一致");
			return;
		}

		RequestManager.changePsw(oldPsw, newPsw, new BiAppHttpResponseLintener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jb = new JSONObject(response);
					if (HttpHelper.isSucess(jb.optString("code"))) {
						ToastUtil.showAppToast(ChangePswActivity.this, "修改成功");
						// Logout runs only on success and before finish; failures keep the current
						// session.
						UserManager.getInstance().logout();
						ChangePswActivity.this.finish();
						return;
					}
					// A non-success code with a message shows it. An empty message or a JSON
					// exception falls through to the generic toast.
					String msg = jb.optString("message");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showAppToast(ChangePswActivity.this, "修改失败: " + msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showAppToast(ChangePswActivity.this, "修改失败");
			}

			@Override
			public void onError(Throwable e) {
				// This toast appends the throwable's message, which the response branch does not
				// do.
				ToastUtil.showAppToast(ChangePswActivity.this, "修改失败：" + e.getMessage());
			}

			@Override
			public void onCompleted() {

			}
		});
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_change_psw;
	}

}
