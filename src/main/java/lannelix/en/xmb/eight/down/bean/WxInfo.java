/*
 * Carries the access token, openid and unionid from WeChat's access-token answer, each read
 * through its getter.
 */
package lannelix.en.xmb.eight.down.bean;

/** WeChat's access-token answer. */
public class WxInfo {
    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
