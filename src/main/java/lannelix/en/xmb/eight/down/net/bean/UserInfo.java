package lannelix.en.xmb.eight.down.net.bean;

import lannelix.en.xmb.eight.down.db.bean.BaseEntity;

/** The server's user answer; an empty one is posted on RxBus when the user changes. */
public class UserInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends BaseEntity {
        private String userid;
        private String nickname;
        private String mobile;

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
