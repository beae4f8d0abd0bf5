/*
 * Sets up process-wide state when the application starts. It publishes itself as the shared
 * context for both this package and SpotApp, initialises SharedHandler and HttpConst with it, and
 * then rewrites stored download statuses. The static context fields are assigned first so later
 * initialisers and callers can read them.
 */
package lannelix.en.xmb.eight.down;

import lannelix.en.xmb.eight.down.db.DBDataUtils;
import lannelix.en.xmb.eight.down.db.DataBaseCreator;
import lannelix.en.xmb.eight.down.db.bean.DownloadTable;
import lannelix.en.xmb.eight.down.net.HttpConst;

import com.biapp.android.framework.component.BiApplication;
import com.lidroid.xutils.DbUtils;
import com.school.spot.reading.SpotApp;
import com.school.spot.reading.utils.SharedHandler;

public class SchoolApp extends BiApplication {
    public static SchoolApp sContext;
    public static SchoolApp getInstance(){
        return sContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        sContext=this;
        SpotApp.sContext=this;
        SharedHandler.getShared().init(this);
        HttpConst.init(this);
        updateDownloadDB();
    }

    /**
     * Runs once per launch. Rows at status 1 or 7 become 3, and rows at status 6 become 5. An
     * empty table skips both updates. Any database exception is printed and swallowed, so startup
     * continues.
     */
    private void updateDownloadDB(){
        DbUtils dbUtils = DataBaseCreator.create();
        try {
            long count = DBDataUtils.getCount(DownloadTable.class);
            if (count == 0){
                return;
            }
            dbUtils.execNonQuery("update download_table set status = 3 where  status=1 or status = 7 ");
            dbUtils.execNonQuery("update download_table set status = 5 where  status=6 ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String setUMAppKey() {
        return null;
    }

    @Override
    protected String setUMChannelId() {
        return null;
    }
}
