// Stand-in for the Bmob back-end SDK: a local store instead of the Bmob cloud. Each table is one JSON
// file (an array of row objects) under <files dir>/bmob/, named after the entity's simple class name
// ("_User" for BmobUser and its subclasses). A row holds the entity's fields, read and written by
// reflection. File I/O runs on the calling thread; listeners are called on the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Bmob {
    /** Error codes used by this store. */
    static final int CODE_NOT_FOUND = 101;
    static final int CODE_USER_EXISTS = 202;
    static final int CODE_CLIENT = 9001;
    static final int CODE_NOT_LOGGED_IN = 9024;

    static final String USER_TABLE = "_User";
    private static final String CURRENT_USER_FILE = "current_user.json";
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();
    private static Context appContext;
    private static Handler mainHandler;

    /** Called once from Application.onCreate; the app key is not used by the local store. */
    public static void initialize(Context context, String appKey) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- threading ----

    static void postMain(Runnable r) {
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    // ---- files ----

    private static File dir() throws BmobStoreException {
        if (appContext == null) {
            throw new BmobStoreException("Bmob.initialize(Context, String) was not called");
        }
        File dir = new File(appContext.getFilesDir(), "bmob");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new BmobStoreException("cannot create " + dir);
        }
        return dir;
    }

    static String tableName(Class<?> cls) {
        return BmobUser.class.isAssignableFrom(cls) ? USER_TABLE : cls.getSimpleName();
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void writeText(File file, String text) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    static List<JSONObject> readTable(String table) throws BmobStoreException {
        synchronized (LOCK) {
            File file = new File(dir(), table + ".json");
            List<JSONObject> rows = new ArrayList<>();
            if (!file.exists()) {
                return rows;
            }
            try {
                JSONArray array = new JSONArray(readText(file));
                for (int i = 0; i < array.length(); i++) {
                    rows.add(array.getJSONObject(i));
                }
                return rows;
            } catch (IOException | JSONException e) {
                throw new BmobStoreException("cannot read table " + table + ": " + e.getMessage());
            }
        }
    }

    static void writeTable(String table, List<JSONObject> rows) throws BmobStoreException {
        synchronized (LOCK) {
            JSONArray array = new JSONArray();
            for (JSONObject row : rows) {
                array.put(row);
            }
            try {
                writeText(new File(dir(), table + ".json"), array.toString());
            } catch (IOException e) {
                throw new BmobStoreException("cannot write table " + table + ": " + e.getMessage());
            }
        }
    }

    static JSONObject readCurrentUser() throws BmobStoreException {
        synchronized (LOCK) {
            File file = new File(dir(), CURRENT_USER_FILE);
            if (!file.exists()) {
                return null;
            }
            try {
                return new JSONObject(readText(file));
            } catch (IOException | JSONException e) {
                return null;
            }
        }
    }

    /** Keeps the user's row on the device, as the SDK keeps its session: without the password. */
    static void writeCurrentUser(JSONObject row) throws BmobStoreException {
        synchronized (LOCK) {
            try {
                JSONObject session = new JSONObject(row.toString());
                session.remove("password");
                writeText(new File(dir(), CURRENT_USER_FILE), session.toString());
            } catch (IOException | JSONException e) {
                throw new BmobStoreException("cannot write current user: " + e.getMessage());
            }
        }
    }

    /** Serialises table read-modify-write sequences. */
    static Object lock() {
        return LOCK;
    }

    // ---- ids and dates ----

    static String newObjectId() {
        // Ids are made here on the device from ten random letters and digits, while the Bmob cloud
        // assigns objectId itself when it stores a new row.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String now() {
        // createdAt is taken from the device clock in its default time zone, while the Bmob cloud
        // sets it on the server when the row is created.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- rows <-> objects ----

    /** Fields stored in a row: non-static, non-transient fields from cls up to and including BmobObject. */
    static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isSupported(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
            if (c == BmobObject.class) {
                break;
            }
        }
        return fields;
    }

    private static boolean isSupported(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == float.class || t == Float.class || t == double.class || t == Double.class
                || t == boolean.class || t == Boolean.class;
    }

    /** The object's non-null field values as a row. */
    static JSONObject toRow(Object obj) throws BmobStoreException {
        JSONObject row = new JSONObject();
        try {
            for (Field f : columns(obj.getClass())) {
                Object v = f.get(obj);
                if (v != null) {
                    row.put(f.getName(), v);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new BmobStoreException("cannot convert " + obj.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return row;
    }

    static <T> T newInstance(Class<T> cls) throws BmobStoreException {
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new BmobStoreException("cannot create " + cls.getName() + ": " + e);
        }
    }

    /** Sets the object's fields from the row's values (columns the row lacks are left as they are). */
    static void fillFromRow(Object obj, JSONObject row) throws BmobStoreException {
        try {
            for (Field f : columns(obj.getClass())) {
                if (!row.has(f.getName()) || row.isNull(f.getName())) {
                    continue;
                }
                f.set(obj, convert(row.get(f.getName()), f.getType()));
            }
        } catch (IllegalAccessException | JSONException | IllegalArgumentException e) {
            throw new BmobStoreException("cannot read row into " + obj.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private static Object convert(Object v, Class<?> t) {
        if (t == String.class) {
            return String.valueOf(v);
        }
        if (t == boolean.class || t == Boolean.class) {
            return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
        }
        Number n = v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
        if (t == int.class || t == Integer.class) {
            return n.intValue();
        } else if (t == long.class || t == Long.class) {
            return n.longValue();
        } else if (t == float.class || t == Float.class) {
            return n.floatValue();
        }
        return n.doubleValue();
    }

    // ---- comparisons used by queries ----

    /** Equality of a stored value and a query value, as strings; a missing value matches nothing. */
    static boolean valueEquals(Object stored, Object wanted) {
        if (stored == null || stored == JSONObject.NULL) {
            return false;
        }
        return String.valueOf(stored).equals(String.valueOf(wanted));
    }

    /** A store failure; turned into a BmobException for the listener. */
    static class BmobStoreException extends Exception {
        final int code;

        BmobStoreException(String message) {
            this(CODE_CLIENT, message);
        }

        BmobStoreException(int code, String message) {
            super(message);
            this.code = code;
        }

        cn.bmob.v3.exception.BmobException toBmob() {
            return new cn.bmob.v3.exception.BmobException(code, getMessage());
        }
    }
}
