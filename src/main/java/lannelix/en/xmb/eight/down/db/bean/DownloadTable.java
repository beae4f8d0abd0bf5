package lannelix.en.xmb.eight.down.db.bean;

/** A download of the queue, in download_table. */
public class DownloadTable extends BaseEntity {
    public String url;
    public String status;
    public String itemName;
    public String path;
    public int total;
    public int progress;
}
