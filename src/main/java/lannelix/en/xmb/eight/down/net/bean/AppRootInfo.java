package lannelix.en.xmb.eight.down.net.bean;

public class AppRootInfo {

    /** The whole app package offered at the head of the app list. */
    public static class DataBean {
        private String appname;
        private String downloadurl;
        private String lastmodifiedtime;

        public String getAppname() {
            return appname;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getLastmodifiedtime() {
            return lastmodifiedtime;
        }
    }
}
