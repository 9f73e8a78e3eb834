// Stand-in for the Bmob back-end SDK: callback of BmobQuery.findObjects(), called on the main thread.
// Subclass it with the entity type (e.g. new FindListener<OrderInfo>() {...}); the query reads that
// type argument to know which table to read.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
