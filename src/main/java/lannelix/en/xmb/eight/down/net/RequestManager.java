/*
 * Turns each API call into a form POST to HttpConst.BASE_URL plus a path, handing the response to
 * the caller's listener. The public methods only pick the path and the fields. changePsw, feekback
 * and getOrder add the current user id, read from UserManager when called and empty when no user
 * is logged in.
 */
package lannelix.en.xmb.eight.down.net;

import lannelix.en.xmb.eight.down.BuildConfig;
import lannelix.en.xmb.eight.down.business.UserManager;

import com.biapp.android.framework.http.BiAppHttpUtil;
import com.biapp.android.framework.interf.BiAppHttpResponseLintener;

import java.util.HashMap;
import java.util.Map;

/** The app's calls to its API server: form POSTs to HttpConst.BASE_URL + path. */
public class RequestManager {

    /**
     * keysAndValues alternates keys and values, e.g. ("a", "1", "b", "2") gives {a=1, b=2}; a
     * repeated key keeps its last value.
     */
    private static void post(String path, BiAppHttpResponseLintener listener, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // HttpConst.init must have run first, or the address starts with null.
        BiAppHttpUtil.getInstance().doPost(HttpConst.BASE_URL + path, params, listener);
    }

    private static String userId() {
        // isLogin is checked first, so getUserInfo is only read for a logged-in user.
        return UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserInfo().getUserid() : "";
    }

    public static void appUpdate(BiAppHttpResponseLintener listener) {
        post("app/update", listener, "appid", BuildConfig.APPLICATION_ID);
    }

    public static void getPayStatus(String userid, String appId, BiAppHttpResponseLintener listener) {
        // getPayStatus takes the user id from its caller instead of UserManager.
        post("pay/status", listener, "userid", userid, "appid", appId);
    }

    public static void login(String mobile, String psw, String imei, BiAppHttpResponseLintener listener) {
        post("user/login", listener, "mobile", mobile, "psw", psw, "imei", imei);
    }

    public static void register(String mobile, String psw, String code, BiAppHttpResponseLintener listener) {
        post("user/register", listener, "mobile", mobile, "psw", psw, "code", code);
    }

    public static void sendSMS(String mobile, int type, BiAppHttpResponseLintener listener) {
        // type travels as its decimal text, e.g. 3 becomes "3".
        post("sms/send", listener, "mobile", mobile, "type", String.valueOf(type));
    }

    public static void forgetPsw(String mobile, String psw, String code, BiAppHttpResponseLintener listener) {
        post("user/forget", listener, "mobile", mobile, "psw", psw, "code", code);
    }

    public static void changePsw(String oldPsw, String newPsw, BiAppHttpResponseLintener listener) {
        post("user/changepsw", listener, "userid", userId(), "oldpsw", oldPsw, "newpsw", newPsw);
    }

    public static void feekback(String content, BiAppHttpResponseLintener listener) {
        post("feedback", listener, "userid", userId(), "content", content);
    }

    public static void getOrder(String amount, String payType, BiAppHttpResponseLintener listener) {
        post("pay/order", listener, "userid", userId(), "amount", amount, "paytype", payType);
    }

    /**
     * wxLogin sends only WeChat's three values; wxbind adds the mobile and its SMS code.
     */
    public static void wxLogin(String accesstoken, String openId, String unionId, BiAppHttpResponseLintener listener) {
        post("wx/login", listener, "accesstoken", accesstoken, "openid", openId, "unionid", unionId);
    }

    public static void wxbind(String mobile, String code, String accesstoken, String openId, String unionId,
                              BiAppHttpResponseLintener listener) {
        post("wx/bind", listener, "mobile", mobile, "code", code, "accesstoken", accesstoken, "openid", openId, "unionid", unionId);
    }
}
