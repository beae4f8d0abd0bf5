/*
 * Runs a countdown on a TextView. whitchView must be called before start, since it keeps the view
 * and its current text. Each tick disables the view and shows the whole seconds left. The finish
 * enables it again and puts the kept text back.
 */
package lannelix.en.xmb.eight.down.custom;

import android.os.CountDownTimer;
import android.widget.TextView;

/** The send-code button's wait: disabled with the seconds left, then enabled again with its own text. */
public class CountdownHandlerActivtiy extends CountDownTimer {
    private TextView mView;
    private CharSequence mText;
    private boolean mCounting;

    public CountdownHandlerActivtiy(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void whitchView(TextView view) {
        mView = view;
        mText = view.getText();
    }

    public boolean isCounting() {
        return mCounting;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mCounting = true;
        mView.setEnabled(false);
        // e.g. 59,400 ms left shows 59.
        mView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mCounting = false;
        mView.setEnabled(true);
        mView.setText(mText);
    }
}
