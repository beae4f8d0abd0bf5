/*
 * The feedback screen lets the user type text and send it with RequestManager.feekback. A
 * TextWatcher on the input calls isCanSubmit after every edit, which enables and colours the
 * submit button only while the text is non-empty. Tapping submit runs request, which checks the
 * text and the login state before sending, then reports the server's answer in a toast and clears
 * the input on success. Back is the only view routed through onClick.
 */
package lannelix.en.xmb.eight.down.activity.my;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class FeekbackActivity extends BaseActivity {
    private static final String TAG = "FeekbackActivity";
    private EditText contentTv;
    private Button btnSubmmit;

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.ait_back);
        contentTv = (EditText) findViewById(R.id.content_tv);
        btnSubmmit = (Button) findViewById(R.id.btnSubmmit);
        // The submit button gets its own listener instead of setViewsListener, so onClick below
        // never sees it.
        btnSubmmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        contentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the programmatic clear after a successful
                // send. Before the first edit the button keeps the state the layout gives it.
                isCanSubmit();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ait_back:
                finish();
                break;
        }
    }

    /**
     * Background colour and enabled state always change together; empty text disables the button.
     */
    private void isCanSubmit() {

        String content = contentTv.getText().toString();

        if (!TextUtils.isEmpty(content)) {
            btnSubmmit.setBackgroundResource(R.color.btn_nomal);
            btnSubmmit.setEnabled(true);
        } else {
            btnSubmmit.setBackgroundResource(R.color.disabel);
            btnSubmmit.setEnabled(false);
        }
    }

    private void request() {
        String content = contentTv.getText().toString();
        // Repeats the empty check because request is reached straight from the button listener.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showAppToast(this, "内容不能为空!");
            return;
        }

        // A user who is not logged in gets no request and no message.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        RequestManager.feekback(content, new BiAppHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (HttpHelper.isSucess(json.optString("code"))) {

                        ToastUtil.showAppToast(FeekbackActivity.this, "反馈成功");
                        // Clearing the field fires afterTextChanged, which disables the submit
                        // button again.
                        contentTv.setText("");
                    } else {
                        // The server's message is added to the failure toast when present;
                        // otherwise the plain failure text is shown.
                        String msg=json.optString("message");
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败: "+msg);
                            return;
                        }
                        ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported as a plain failure.
                    ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败");
                }
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_feekback;
    }


}
