package lannelix.en.xmb.eight.down.activity;

import android.webkit.WebView;

import lannelix.en.xmb.eight.down.R;

import com.school.spot.reading.custom.BaseActivity;

/** Shows one of the app's pages, given as the "url" extra. */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void initViews() {
        super.initViews();
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_webview;
    }
}
