/*
 * Only the exact code "200" counts as success; null or any other string fails.
 */
package lannelix.en.xmb.eight.down.net;

public class HttpHelper {
    public static final String CODE_SUCCESS = "200";

    public static boolean isSucess(String code) {
        return CODE_SUCCESS.equals(code);
    }
}
