// Stand-in for the Bmob back-end SDK: base class of the stored entities. save() and update() write
// the entity's fields to its table in the local store (see cn.bmob.v3.Bmob) and call the listener
// on the main thread.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreatedAt() {
        return createdAt;
    }

    /** Inserts this object as a new row; the listener gets the new objectId. */
    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        try {
            insertRow();
        } catch (Bmob.BmobStoreException e) {
            error = e.toBmob();
        }
        final String id = error == null ? objectId : null;
        deliver(listener, id, error);
    }

    /** Assigns objectId and createdAt, then appends the row. Used by save() and BmobUser.signUp(). */
    JSONObject insertRow() throws Bmob.BmobStoreException {
        String table = Bmob.tableName(getClass());
        synchronized (Bmob.lock()) {
            objectId = Bmob.newObjectId();
            createdAt = Bmob.now();
            JSONObject row = Bmob.toRow(this);
            List<JSONObject> rows = Bmob.readTable(table);
            rows.add(row);
            Bmob.writeTable(table, rows);
            return row;
        }
    }

    /** Updates the row of this object's objectId. */
    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    /**
     * Overwrites the row of the given objectId with this object's non-null field values
     * (primitive fields always have a value). objectId and createdAt of the row are kept.
     */
    public void update(String objectId, final UpdateListener listener) {
        BmobException error = null;
        try {
            updateRow(objectId);
        } catch (Bmob.BmobStoreException e) {
            error = e.toBmob();
        }
        final BmobException result = error;
        Bmob.postMain(new Runnable() {
            @Override
            public void run() {
                listener.done(result);
            }
        });
    }

    private void updateRow(String id) throws Bmob.BmobStoreException {
        String table = Bmob.tableName(getClass());
        synchronized (Bmob.lock()) {
            List<JSONObject> rows = Bmob.readTable(table);
            JSONObject target = null;
            for (JSONObject row : rows) {
                if (id.equals(row.optString("objectId", null))) {
                    target = row;
                    break;
                }
            }
            if (target == null) {
                throw new Bmob.BmobStoreException(Bmob.CODE_NOT_FOUND, "object not found for the objectId: " + id);
            }
            JSONObject values = Bmob.toRow(this);
            try {
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!"objectId".equals(key) && !"createdAt".equals(key)) {
                        target.put(key, values.get(key));
                    }
                }
            } catch (JSONException e) {
                throw new Bmob.BmobStoreException(e.getMessage());
            }
            Bmob.writeTable(table, rows);
            // keep the stored current user in step with its row
            if (Bmob.USER_TABLE.equals(table)) {
                JSONObject current = Bmob.readCurrentUser();
                if (current != null && id.equals(current.optString("objectId", null))) {
                    Bmob.writeCurrentUser(target);
                }
            }
        }
    }

    static <T> void deliver(final SaveListener<T> listener, final T result, final BmobException error) {
        Bmob.postMain(new Runnable() {
            @Override
            public void run() {
                listener.done(result, error);
            }
        });
    }
}
