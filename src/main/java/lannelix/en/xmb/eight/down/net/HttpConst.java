package lannelix.en.xmb.eight.down.net;

import android.content.Context;

import lannelix.en.xmb.eight.down.R;

public class HttpConst {
    /** The app's API server, from the api_url setting. */
    public static String BASE_URL;
    /** WeChat's sign-in server, from the wx_auth_url setting. */
    public static String WX_AUTH_URL;

    public static void init(Context context) {
        BASE_URL = context.getString(R.string.api_url);
        WX_AUTH_URL = context.getString(R.string.wx_auth_url);
    }
}
