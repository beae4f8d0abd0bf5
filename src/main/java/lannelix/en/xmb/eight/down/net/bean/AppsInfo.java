/*
 * Holds the app list answer. data is a list of groups, each with its type name and its apps. Each
 * app has a name, cover url, description, download url and a notifiId number, all read through
 * getters.
 */
package lannelix.en.xmb.eight.down.net.bean;

import java.util.List;

/** Groups of apps offered for download. */
public class AppsInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String apptypename;
        private List<AppsBean> apps;

        public String getApptypename() {
            return apptypename;
        }

        public List<AppsBean> getApps() {
            return apps;
        }

        /**
         * One offered app, reached as getData().get(i).getApps().get(j).
         */
        public static class AppsBean {
            private String appname;
            private String coverurl;
            private String description;
            private String downloadurl;
            private int notifiId;

            public String getAppname() {
                return appname;
            }

            public String getCoverurl() {
                return coverurl;
            }

            public String getDescription() {
                return description;
            }

            public String getDownloadurl() {
                return downloadurl;
            }

            public int getNotifiId() {
                return notifiId;
            }
        }
    }
}
