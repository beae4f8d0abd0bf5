/*
 * Wraps the pay-order answer, whose data holds one order for each payment path: wxpayinfo with the
 * fields of a WeChat pay request, and alipayorder with a single order string.
 */
package lannelix.en.xmb.eight.down.net.bean;

/** The server's order, with the fields each payment SDK takes. */
public class WXPayInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private WxpayinfoBean wxpayinfo;
        private AlipayorderBean alipayorder;

        public WxpayinfoBean getWxpayinfo() {
            return wxpayinfo;
        }

        public AlipayorderBean getAlipayorder() {
            return alipayorder;
        }
    }

    /**
     * All seven WeChat fields, timestamp and sign included, are kept as strings.
     */
    public static class WxpayinfoBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String wxpackage;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getWxpackage() {
            return wxpackage;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }

    /**
     * The Alipay side is only orderinfo, one string for the whole order.
     */
    public static class AlipayorderBean {
        private String orderinfo;

        public String getOrderinfo() {
            return orderinfo;
        }
    }
}
