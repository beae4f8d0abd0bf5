package lannelix.en.xmb.eight.down.db.bean;

import lannelix.en.xmb.eight.down.db.DataBaseCreator;

import com.lidroid.xutils.exception.DbException;

/** A row of the app's database: its id, saved and updated through the app's DbUtils. */
public class BaseEntity {
    public long id;

    public void save() throws DbException {
        DataBaseCreator.create().save(this);
    }

    public void update(String... columns) throws DbException {
        DataBaseCreator.create().update(this, columns);
    }
}
