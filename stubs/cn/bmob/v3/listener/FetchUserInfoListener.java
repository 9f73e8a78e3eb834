// Stand-in for the Bmob back-end SDK: callback of BmobUser.fetchUserInfo(), called on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class FetchUserInfoListener<T> {
    public abstract void done(T user, BmobException e);
}
