/*
 * Wraps the pay-status answer; its data gives the book's price and status as strings, and DataBean
 * is Serializable so it can be put into an Intent extra.
 */
package lannelix.en.xmb.eight.down.net.bean;

import java.io.Serializable;

public class PayStatusInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** Price and pay status ("01" = paid) of the user's book. */
    public static class DataBean implements Serializable {
        private String price;
        private String status;

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }
    }
}
