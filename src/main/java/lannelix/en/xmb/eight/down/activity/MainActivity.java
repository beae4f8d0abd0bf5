/*
 * Home screen that routes taps to reading, word list, web page, profile and about screens, and
 * gates reading content behind a payment status fetched from the server. loadPayInfo caches the
 * server's pay data in mPayStatusInfo and mirrors the derived lock flag into SharedHandler under
 * key_pay_status, so isLock can fall back to the last known value while no data is loaded. An
 * action_do_pay broadcast drives the pay flow through MyReceiver, which ends in PayActivity, an
 * unlock broadcast, or a login or permission screen. UserInfo events on RxBus trigger a pay
 * refresh, and the receiver and bus subscription are released in onDestroy.
 */
package lannelix.en.xmb.eight.down.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.activity.my.AboutActivity;
import lannelix.en.xmb.eight.down.activity.pay.PayActivity;
import lannelix.en.xmb.eight.down.activity.user.LoginActivity;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.custom.UpgradeDialog;
import lannelix.en.xmb.eight.down.net.HttpHelper;
import lannelix.en.xmb.eight.down.net.RequestManager;
import lannelix.en.xmb.eight.down.net.bean.PayStatusInfo;
import lannelix.en.xmb.eight.down.net.bean.UpgradeInfo;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.Constants;
import lannelix.en.xmb.eight.down.utils.RxBus;
import lannelix.en.xmb.eight.down.utils.StringUtil;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.biapp.android.framework.interf.BiAppHttpResponseLintener;
import com.biapp.android.framework.util.BiAppGsonUtil;
import com.school.spot.reading.activity.SpotSplashActivity;
import com.school.spot.reading.activity.read.CrazyReadActivity;
import com.school.spot.reading.activity.word.WordListActivity;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.SharedHandler;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {
    private static final String TAG="MainActivity";
    private MyReceiver myReceiver;
    @Override
    protected void initParameter() {
        super.initParameter();
        myReceiver=new MyReceiver();
        // MyReceiver hears only action_do_pay. It is registered here and unregistered in
        // onDestroy, so it lives exactly as long as this activity.
        IntentFilter filter=new IntentFilter("action_do_pay");
        registerReceiver(myReceiver,filter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.home_enter,R.id.home_icon,R.id.main_my,R.id.main_crazy_read,R.id.main_home,R.id.main_word,R.id.home_about);
    }

    @Override
    protected void loadData() {
        // Each UserInfo posted on RxBus re-fetches pay status without opening the pay page. The
        // subscription is keyed to this activity, so unSubscribe in onDestroy drops it.
        Subscription subscription = RxBus.getInstance()
                .toObservable(UserInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo event) {
                        loadPayInfo(false);
                    }
                });
        RxBus.getInstance().addSubscription(this, subscription);
        // Pay status and the update check are also requested once directly, so they run even if no
        // UserInfo event ever arrives.
        loadPayInfo(false);
        checkAppUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        RxBus.getInstance().unSubscribe(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // Both the start control and the icon open the reader. The lock extra is taken from
            // isLock at tap time, which is the stored flag if pay data has not arrived yet.
            case R.id.home_enter:
            case R.id.home_icon:
                doTextboot();
                break;
            case R.id.main_my:
                Utils.startWithActivity(this, MyFragment.class);
                break;
            case R.id.main_crazy_read:
                Intent intent=new Intent(this, CrazyReadActivity.class);
                intent.putExtra("path",Constants.PATH_FILE);
                startActivity(intent);
                break;
            // Opens the page named dd.html through Utils.startWebviewActivity; MyFragment uses the
            // same call for its pages.
            case R.id.main_home:
                Utils.startWebviewActivity(this,"dd.html");
                break;
            case R.id.home_about:
                Utils.startWithActivity(this, AboutActivity.class);
                break;
            case R.id.main_word:
                startActivity(new Intent(this, WordListActivity.class));
                break;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

    /**
     * Returns true, and opens PermissionActivity, when StringUtil.getPhoneNum gives null or an
     * empty string. Callers must stop on true.
     */
    private boolean isImeiEmpty(){
        if (TextUtils.isEmpty(StringUtil.getPhoneNum(this))){
            Intent intent=new Intent(this,PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private void doTextboot() {
        Intent intent=new Intent(this, SpotSplashActivity.class);
        intent.putExtra("path",Constants.PATH_FILE);
        intent.putExtra("lock",isLock());
        startActivity(intent);
    }

    /**
     * Checks the pay preconditions in order. If not logged in, it goes to LoginActivity. If logged
     * in with no pay data yet, it starts loadPayInfo(true), whose response calls back into doPay
     * only if still locked. Otherwise PayActivity receives the cached DataBean as the info extra.
     */
    private void doPay(){
        if (!UserManager.getInstance().isLogin()){
            Utils.startWithActivity(this,LoginActivity.class);
            return;
        }
        if (mPayStatusInfo==null){
            loadPayInfo(true);
            return;
        }
        Intent intent=new Intent(this,PayActivity.class);
        intent.putExtra("info",mPayStatusInfo);
        startActivity(intent);
    }

    /**
     * Shows UpgradeDialog only when the code passes HttpHelper.isSucess and the server's
     * versionCode is strictly greater than the installed one; for example, 25 against 24 shows it,
     * and 24 against 24 does not. Parse errors are printed and ignored, and onError is empty, so a
     * failed check is silent.
     */
    private void checkAppUpdate() {
        RequestManager.appUpdate(new BiAppHttpResponseLintener() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String responseString) {
                LogUtils.d(TAG,"=====>response = " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code =jsonObject.optString("code");
                    if (!HttpHelper.isSucess(code)) {
                        return;
                    }
                    int myCode=Utils.getAppVersionCode(MainActivity.this);
                    UpgradeInfo upgradeInfo = BiAppGsonUtil.toObject(responseString,UpgradeInfo.class);
                    if(upgradeInfo!=null&&upgradeInfo.getData()!=null&&upgradeInfo.getData().getVersionCode()>myCode){
                        new UpgradeDialog(MainActivity.this,upgradeInfo.getData()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pay data from the last successful getPayStatus response. It is null when logged out or not
     * yet loaded. isLock reads it, and doPay passes it to PayActivity.
     */
    private PayStatusInfo.DataBean mPayStatusInfo;

    /**
     * When doPayPage is true, the caller wants the pay flow to continue once data arrives: the
     * response opens PayActivity when locked, or broadcasts ACTION_UNLOCK when unlocked. Logging
     * out clears the cache. A stored key_user_imei equal to the fixed string checked below skips
     * the request and leaves any earlier data in place.
     */
    private void loadPayInfo(final boolean doPayPage){
        if (!UserManager.getInstance().isLogin()){
            mPayStatusInfo=null;
            return;
        }
        if ("aaaaaaaaaaaaa".equals(SharedHandler.getShared().getValue("key_user_imei"))){
            return;
        }
        RequestManager.getPayStatus(UserManager.getInstance().getUserInfo().getUserid(), "YOUR_BUNDLE_ID", new BiAppHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only request errors show a toast; a non-success code or a parse failure returns
                // silently.
                ToastUtil.showAppToast(MainActivity.this,"获取支付信息失败");
            }

            @Override
            public void onResponse(String responseString) {
                LogUtils.d(TAG,"=====>response = " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code =jsonObject.optString("code");
                    if (!HttpHelper.isSucess(code)) {
                        return;
                    }
                    PayStatusInfo info = BiAppGsonUtil.toObject(responseString,PayStatusInfo.class);
                    // A response with no data leaves the cache null, so isLock keeps using the
                    // stored flag.
                    mPayStatusInfo=info.getData();
                    if (mPayStatusInfo==null){
                        return;
                    }
                    // The derived flag is persisted so that later calls, made before a response
                    // arrives, start from the last known lock state.
                    boolean isLock=isLock();
                    SharedHandler.getShared().setValue("key_pay_status",isLock);
                    if (doPayPage){
                        if (isLock){
                            doPay();
                        }else {
                            sendBroadcast(new Intent(com.school.spot.reading.utils.Constants.ACTION_UNLOCK));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The lock is off only when the status equals "01"; any other status, including null, counts
     * as locked. With no cached data, this starts a background refresh and returns the stored
     * key_pay_status, which defaults to true (locked) when nothing has been saved.
     */
    private boolean isLock(){
        if (mPayStatusInfo==null){
            loadPayInfo(false);
            return SharedHandler.getShared().getBooleanValue("key_pay_status",true);
        }else {
            return !"01".equals(mPayStatusInfo.getStatus());
        }
    }

    /**
     * Re-authenticates with the phone number and password stored in SharedHandler and the current
     * device identifier. On success it stores that identifier under key_user_imei, logs the user
     * in, and reruns loadPayInfo(true) to continue the pay flow. Every other outcome logs the user
     * out and shows a toast.
     */
    private void doLogin(){
        String phoneNo=SharedHandler.getShared().getValue("key_user_phone");
        String psw= SharedHandler.getShared().getValue("key_user_psw");
        final String imei= StringUtil.getPhoneNum(this);
        RequestManager.login(phoneNo, psw, imei, new BiAppHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                UserManager.getInstance().logout();
                ToastUtil.showAppToast(MainActivity.this,"同步信息失败，建议重新登录");
            }

            @Override
            public void onResponse(String responseString) {
                LogUtils.d(TAG,"=====>response = " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code =jsonObject.optString("code");
                    if (HttpHelper.isSucess(code)) {
                        UserInfo userInfo = BiAppGsonUtil.toObject(responseString,UserInfo.class);
                        SharedHandler.getShared().setValue("key_user_imei", imei);
                        UserManager.getInstance().login(userInfo.getData());
                        loadPayInfo(true);
                        return;
                    }else {
                        // A non-empty server message is appended to the toast. An empty message
                        // falls through to the generic logout below.
                        String message=jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)){
                            ToastUtil.showAppToast(MainActivity.this,"同步信息失败，建议重新登录: "+message);
                            UserManager.getInstance().logout();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after an exception, or after a failure code with no message; both end in
                // logout.
                UserManager.getInstance().logout();
                ToastUtil.showAppToast(MainActivity.this,"同步信息失败，建议重新登录");
            }
        });
    }

    /**
     * Handles action_do_pay. If not logged in, it opens LoginActivity. If there is no device
     * identifier, it stops after isImeiEmpty opens PermissionActivity. If key_user_imei equals the
     * fixed string, it re-logs in first. Otherwise the lock state picks PayActivity or an
     * ACTION_UNLOCK broadcast.
     */
    class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!UserManager.getInstance().isLogin()){
                Utils.startWithActivity(MainActivity.this,LoginActivity.class);
            }else {
                String imei=SharedHandler.getShared().getValue("key_user_imei");
                if (isImeiEmpty()){
                    return;
                }else if ("aaaaaaaaaaaaa".equals(imei)){
                    doLogin();
                }else {
                    if (isLock()){
                        doPay();
                    }else {
                        sendBroadcast(new Intent(com.school.spot.reading.utils.Constants.ACTION_UNLOCK));
                    }
                }
            }
        }
    }
}
