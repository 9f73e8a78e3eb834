// Stand-in for the Bmob back-end SDK: a query over one table of the local store (see cn.bmob.v3.Bmob).
// The table is taken from the type argument of the FindListener subclass given to findObjects().
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filters, sorts and builds the objects from the local table on the calling thread and only then
 * posts the listener to the main thread, whereas the Bmob SDK runs the query on its server in the
 * background.
 */
public class BmobQuery<T> {
    private final List<String> equalKeys = new ArrayList<>();
    private final List<Object> equalValues = new ArrayList<>();
    private final List<String> inKeys = new ArrayList<>();
    private final List<Collection<?>> inValues = new ArrayList<>();
    private String order;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equalKeys.add(key);
        equalValues.add(value);
        return this;
    }

    public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
        inKeys.add(key);
        inValues.add(values);
        return this;
    }

    /** One column name, sorted ascending. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        List<T> found = null;
        BmobException error = null;
        try {
            Class<T> cls = entityClass(listener);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : Bmob.readTable(Bmob.tableName(cls))) {
                if (matches(row)) {
                    rows.add(row);
                }
            }
            sort(rows);
            found = new ArrayList<>();
            for (JSONObject row : rows) {
                T item = Bmob.newInstance(cls);
                Bmob.fillFromRow(item, row);
                found.add(item);
            }
        } catch (Bmob.BmobStoreException e) {
            error = e.toBmob();
            found = null;
        }
        final List<T> result = found;
        final BmobException resultError = error;
        Bmob.postMain(new Runnable() {
            @Override
            public void run() {
                listener.done(result, resultError);
            }
        });
    }

    private boolean matches(JSONObject row) {
        for (int i = 0; i < equalKeys.size(); i++) {
            if (!Bmob.valueEquals(row.opt(equalKeys.get(i)), equalValues.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < inKeys.size(); i++) {
            Object stored = row.opt(inKeys.get(i));
            boolean any = false;
            for (Object wanted : inValues.get(i)) {
                if (Bmob.valueEquals(stored, wanted)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private void sort(List<JSONObject> rows) {
        if (order == null) {
            return;
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Rows are sorted ascending by the column's string form, so 10 sorts before 9. A
                // name such as "-createdAt" matches no column here, so every row compares equal
                // and rows keep file order.
                return a.optString(order).compareTo(b.optString(order));
            }
        });
    }

    /** The T of the listener's FindListener<T> superclass, e.g. new FindListener<OrderInfo>() {}. */
    @SuppressWarnings("unchecked")
    private Class<T> entityClass(FindListener<T> listener) {
        ParameterizedType sup = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<T>) sup.getActualTypeArguments()[0];
    }
}
