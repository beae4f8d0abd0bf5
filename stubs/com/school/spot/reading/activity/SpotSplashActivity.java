// Stand-in for the point-reading module's textbook reader (the reader itself is not rebuilt): shows the book it was given and its lock.
package com.school.spot.reading.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.spot.reading.utils.Constants;

public class SpotSplashActivity extends Activity {
    private TextView mBook;
    private Button mUnlock;
    private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLock(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mBook = new TextView(this);
        mUnlock = new Button(this);
        mUnlock.setText("解锁课本");
        // A locked book asks the app to unlock it; only the app's unlock broadcast opens it.
        mUnlock.setOnClickListener(v -> sendBroadcast(new Intent("action_do_pay")));
        layout.addView(mBook);
        layout.addView(mUnlock);
        setContentView(layout);
        registerReceiver(mUnlockReceiver, new IntentFilter(Constants.ACTION_UNLOCK));
        showLock(getIntent().getBooleanExtra("lock", true));
    }

    private void showLock(boolean lock) {
        mBook.setText("课本: " + getIntent().getStringExtra("path") + (lock ? " (未解锁)" : " (已解锁)"));
        mUnlock.setVisibility(lock ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUnlockReceiver);
        super.onDestroy();
    }
}
