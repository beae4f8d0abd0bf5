/*
 * Keeps the logged-in user in memory and mirrors it as the only stored UserInfo.DataBean row.
 * login replaces any stored rows with the new user. logout clears the memory copy, the stored rows
 * and the saved phone and password preferences, then posts an empty UserInfo on RxBus. isLogin
 * checks only the memory copy.
 */
package lannelix.en.xmb.eight.down.business;

import lannelix.en.xmb.eight.down.db.DBDataUtils;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.RxBus;

import com.lidroid.xutils.exception.DbException;
import com.school.spot.reading.utils.SharedHandler;

public class UserManager {
    private static UserManager mInstance;
    private UserInfo.DataBean mUserInfo;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }

        return mInstance;
    }

    public void login(UserInfo.DataBean userInfo) {
        // The field is assigned before the null check, so login(null) clears the in-memory user
        // but leaves the database untouched.
        this.mUserInfo = userInfo;
        if (userInfo == null) {
            return;
        }

        // All existing rows are deleted first so that only the newly saved user remains stored.
        DBDataUtils.deleteInfo(UserInfo.DataBean.class);

        try {
            this.mUserInfo.save();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public UserInfo.DataBean getUserInfo() {
        return mUserInfo;
    }

    public boolean isLogin() {
        return mUserInfo != null;
    }

    public void logout() {
        mUserInfo = null;
        DBDataUtils.deleteInfo(UserInfo.DataBean.class);

        SharedHandler.getShared().setValue("key_user_phone", "");
        SharedHandler.getShared().setValue("key_user_psw", "");

        RxBus.getInstance().post(new UserInfo());
    }
}
