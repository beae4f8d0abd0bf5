/*
 * Full-screen launch screen that waits one second, then opens MainActivity and finishes. On first
 * start (key_firstStart true or unset), the wait begins only after the dialog from
 * Utils.showDialog reports confirmation through IProtocolCallback; later starts schedule it at
 * once.
 */
package lannelix.en.xmb.eight.down.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.utils.Utils;

import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.SharedHandler;

public class SplashActivity extends BaseActivity {

    /**
     * Created during construction, so it posts to the main thread. Its pending runnable is removed
     * in onDestroy, so leaving early never opens MainActivity afterwards.
     */
    private Handler mHandler = new Handler();
    private MyRunnalbe myRunnalbe;
    class MyRunnalbe implements Runnable {
        @Override
        public void run() {
            doMainPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is added, so both window settings
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        myRunnalbe=new MyRunnalbe();
    }

    @Override
    protected void initViews() {
        super.initViews();
        boolean firstStart = SharedHandler.getShared().getBooleanValue("key_firstStart", true);
        if(firstStart){
            Utils.showDialog(this, new IProtocolCallback() {
                @Override
                public void onConfirm() {
                    mHandler.postDelayed(myRunnalbe,1000);
                }
            });
        }else{
            mHandler.postDelayed(myRunnalbe,1000);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler!=null){
            mHandler.removeCallbacks(myRunnalbe);
        }
        super.onDestroy();
    }

    /**
     * finish removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void doMainPage(){
        Utils.startWithActivity(this,MainActivity.class);
        finish();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_splash;
    }

    public static interface IProtocolCallback{
        void onConfirm();
    }

}
