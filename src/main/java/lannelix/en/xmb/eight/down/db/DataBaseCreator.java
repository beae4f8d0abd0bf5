/*
 * Opens DbUtils on school.db with the application instance, anew on every create call.
 */
package lannelix.en.xmb.eight.down.db;

import lannelix.en.xmb.eight.down.SchoolApp;

import com.lidroid.xutils.DbUtils;

public class DataBaseCreator {
    public static final String DB_NAME = "school.db";

    public static DbUtils create() {
        return DbUtils.create(SchoolApp.getInstance(), DB_NAME);
    }
}
