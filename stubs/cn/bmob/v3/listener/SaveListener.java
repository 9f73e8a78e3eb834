// Stand-in for the Bmob back-end SDK: callback of save(), signUp() and login(), called on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
