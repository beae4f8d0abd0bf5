/*
 * Wraps the update check's answer. UpgradeDialog shows data's version name and notes and downloads
 * from its url, while versionCode is the only number kept.
 */
package lannelix.en.xmb.eight.down.net.bean;

public class UpgradeInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** The latest version of the app and where to download it. */
    public static class DataBean {
        private int versionCode;
        private String versionName;
        private String content;
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
