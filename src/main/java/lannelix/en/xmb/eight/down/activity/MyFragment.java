/*
 * Profile screen that shows the logged-in user's nickname or mobile number and hides account-only
 * rows when nobody is logged in. updateUserInfo applies that state when the views are built and
 * again whenever a UserInfo event arrives on RxBus, so the screen refreshes while open. Taps open
 * about, share, feedback, login, password change and web pages by file name, and account actions
 * recheck login status first.
 */
package lannelix.en.xmb.eight.down.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.activity.my.AboutActivity;
import lannelix.en.xmb.eight.down.activity.my.FeekbackActivity;
import lannelix.en.xmb.eight.down.activity.user.ChangePswActivity;
import lannelix.en.xmb.eight.down.activity.user.LoginActivity;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.Helper;
import lannelix.en.xmb.eight.down.utils.RxBus;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.school.spot.reading.custom.BaseActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;


public class MyFragment extends BaseActivity {
    private static final String TAG="MyFragment";
    private TextView tvUserName;
    private Button btnLogout;
    private View mFeedback;
    private View mCancelAccount;
    private View mChangePswLayout;
    @Override
    protected void initParameter() {
        super.initParameter();
        // The handler touches views found in initViews, so events must be delivered only after
        // those fields are set. The subscription is keyed to this activity and dropped in
        // onDestroy.
        Subscription subscription = RxBus.getInstance()
                .toObservable(UserInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo event) {
                        updateUserInfo();
                    }
                });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    public void initViews() {
        setViewsListener(R.id.ait_back);
        tvUserName= (TextView) findViewById(R.id.my_userName);
        btnLogout= (Button) findViewById(R.id.btnlongin);
        mCancelAccount =findViewById(R.id.my_cancelAccount_layout);
        mFeedback =findViewById(R.id.my_feedback_layout);
        mChangePswLayout =findViewById(R.id.my_change_layout);

        // Must follow the findViewById calls because it dereferences all five view fields.
        updateUserInfo();
        setViewsListener(R.id.my_about_layout,R.id.my_share,R.id.my_feedback_layout,R.id.my_user_layout,R.id.btnlongin,R.id.my_change_layout,R.id.my_protocol_layout,R.id.my_cancelAccount_layout,R.id.my_privacy_layout);

    }

    /**
     * When logged in, the name shows the nickname, or the mobile number when the nickname is null
     * or empty, and the logout, password change, cancel-account and feedback rows become visible.
     * When logged out, it shows the fixed not-logged-in text and hides those four rows.
     */
    private void updateUserInfo() {
        if(UserManager.getInstance().isLogin()){
            UserInfo.DataBean userInfo= UserManager.getInstance().getUserInfo();
            tvUserName.setText(!TextUtils.isEmpty(userInfo.getNickname())?userInfo.getNickname():userInfo.getMobile());
            btnLogout.setVisibility(View.VISIBLE);
            mChangePswLayout.setVisibility(View.VISIBLE);
            mCancelAccount.setVisibility(View.VISIBLE);
            mFeedback.setVisibility(View.VISIBLE);
        }else{
            tvUserName.setText("未登录");
            mFeedback.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            mChangePswLayout.setVisibility(View.GONE);
            mCancelAccount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unSubscribe(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.ait_back:
                finish();
                break;
            case R.id.my_about_layout:
                Utils.startWithActivity(this,AboutActivity.class);
                break;
            case R.id.my_share:
                Helper.share(this);
                break;
            case R.id.my_feedback_layout:
                // Login is checked again here as well as through row visibility; a tap while
                // logged out does nothing.
                if(UserManager.getInstance().isLogin()){
                    Utils.startWithActivity(this,FeekbackActivity.class);
                }
                break;
            case R.id.my_user_layout:
                // Opens LoginActivity only when logged out; when logged in, the tap does nothing.
                if(!UserManager.getInstance().isLogin()){
                    Utils.startWithActivity(this,LoginActivity.class);
                }
                break;
            case R.id.btnlongin:
                // Logs out without touching this screen directly. The visible state changes only
                // when updateUserInfo runs again through a UserInfo event.
                UserManager.getInstance().logout();
                break;
            case R.id.my_change_layout:
                if(UserManager.getInstance().isLogin()){
                    Utils.startWithActivity(this,ChangePswActivity.class);
                }
                break;
            case R.id.my_protocol_layout:
                // Protocol, cancel-account and privacy rows each just open a web page by file
                // name.
                Utils.startWebviewActivity(this,"bb.html");
                break;
            case R.id.my_cancelAccount_layout:
                Utils.startWebviewActivity(this,"cc.html");
                break;
            case R.id.my_privacy_layout:
                Utils.startWebviewActivity(this,"aa.html");
                break;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_my;
    }
}
