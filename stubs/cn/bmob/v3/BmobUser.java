// Stand-in for the Bmob back-end SDK: a user account in the local store's "_User" table (see
// cn.bmob.v3.Bmob). signUp() adds a row, login() checks username and password against the table;
// both keep the row as the current user (a file, the login's session kept on the device), which
// fetchUserInfo() reads back from the table without the password.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;

public class BmobUser extends BmobObject {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Adds this user; fails with code 202 when the username is taken. The listener gets this object. */
    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        BmobException error = null;
        try {
            if (isEmpty(username) || isEmpty(password)) {
                throw new Bmob.BmobStoreException(Bmob.CODE_CLIENT, "用户名或密码不能为空");
            }
            synchronized (Bmob.lock()) {
                if (findRow(username) != null) {
                    throw new Bmob.BmobStoreException(Bmob.CODE_USER_EXISTS, "用户名 '" + username + "' 已被注册");
                }
                JSONObject row = insertRow();
                Bmob.writeCurrentUser(row);
            }
        } catch (Bmob.BmobStoreException e) {
            error = e.toBmob();
        }
        deliver(listener, error == null ? (T) this : null, error);
    }

    /**
     * Checks username and password against "_User". On success this object gets the row's values,
     * the row becomes the current user and the listener gets this object; otherwise code 101.
     */
    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        BmobException error = null;
        try {
            synchronized (Bmob.lock()) {
                JSONObject row = isEmpty(username) ? null : findRow(username);
                if (row == null || password == null || !password.equals(row.optString("password", null))) {
                    throw new Bmob.BmobStoreException(Bmob.CODE_NOT_FOUND, "用户名或密码不正确");
                }
                Bmob.fillFromRow(this, row);
                Bmob.writeCurrentUser(row);
            }
        } catch (Bmob.BmobStoreException e) {
            error = e.toBmob();
        }
        deliver(listener, error == null ? (T) this : null, error);
    }

    /** The stored current user as a new object of the given class, or null when nobody is logged in. */
    public static <T> T getCurrentUser(Class<T> userClass) {
        try {
            JSONObject row = Bmob.readCurrentUser();
            if (row == null) {
                return null;
            }
            T user = Bmob.newInstance(userClass);
            Bmob.fillFromRow(user, row);
            return user;
        } catch (Bmob.BmobStoreException e) {
            return null;
        }
    }

    /**
     * Reads the current user's row again from "_User" and keeps it as the current user. Fails with
     * code 9024 when nobody is logged in, 101 when the row is gone. The listener gets the user as an
     * object of its type argument.
     */
    @SuppressWarnings("unchecked")
    public static <T> void fetchUserInfo(final FetchUserInfoListener<T> listener) {
        T user = null;
        BmobException error = null;
        try {
            synchronized (Bmob.lock()) {
                JSONObject current = Bmob.readCurrentUser();
                if (current == null) {
                    throw new Bmob.BmobStoreException(Bmob.CODE_NOT_LOGGED_IN, "请先登录");
                }
                JSONObject row = findRow(current.optString("username"));
                if (row == null || !row.optString("objectId").equals(current.optString("objectId"))) {
                    throw new Bmob.BmobStoreException(Bmob.CODE_NOT_FOUND, "用户不存在");
                }
                Bmob.writeCurrentUser(row);
                Class<T> userClass = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0];
                user = getCurrentUser(userClass);
            }
        } catch (Bmob.BmobStoreException e) {
            error = e.toBmob();
        }
        final T result = user;
        final BmobException failure = error;
        Bmob.postMain(new Runnable() {
            @Override
            public void run() {
                listener.done(result, failure);
            }
        });
    }

    private static JSONObject findRow(String name) throws Bmob.BmobStoreException {
        for (JSONObject row : Bmob.readTable(Bmob.USER_TABLE)) {
            if (name.equals(row.optString("username", null))) {
                return row;
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
