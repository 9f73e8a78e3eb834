/*
 * Shared steps for the main-screen and account tests. device() resets app-wide state to that of a
 * fresh install. launch() builds MainActivity through a controller held in a static field, which
 * backToMain() later pauses and resumes, so launch must come first. The table helpers keep one
 * JSON array file per table under files/bmob. Results arrive as posted callbacks, so each step
 * that can trigger them ends with settle().
 */
package company.szkj.smartbusiness;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellatec.platform.utils.SPUtils;

import company.szkj.smartbusiness.ui.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Steps of the main-screen and account tests: a fresh start, the Bmob stand-in's rows, dialogs. */
class MainAccountSteps {

    /**
     * A fresh install in a new process: the app's static flags and held user and config as a start
     * leaves them, an empty store and no preferences, then the device's part.
     */
    static Application device() {
        // TestHost prepares the device first, and the resets below act on that app.
        Application app = TestHost.prepareDevice();
        // listFiles gives null when the folder does not exist, and the loop guard covers that
        // case.
        File[] stored = new File(app.getFilesDir(), "bmob").listFiles();
        for (int i = 0; stored != null && i < stored.length; i++) stored[i].delete();
        // Clears the same preferences file that prefs() reads.
        app.getSharedPreferences("sp_wssygj", 0).edit().clear().commit();
        ApplicationLL.instance.setLoginUser(null);
        ApplicationLL.instance.configInfo = null;
        SystemConst.IS_PINGJIA_THIS = true;
        SystemConst.adIsOpen = false;
        SystemConst.isForBidUse = false;
        try {
            Field f = ApplicationLL.class.getDeclaredField("userSystemUtils");
            f.setAccessible(true);
            // A null target works only because the field is static; it is set back to null.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /**
     * Set by launch and used by backToMain; if a test launches twice, only the last controller is
     * kept.
     */
    private static ActivityController<MainActivity> mainController;

    static MainActivity launch(Application app) {
        mainController = Robolectric.buildActivity(MainActivity.class, TestHost.launcher(app)).setup();
        settle();
        return mainController.get();
    }

    /** The screen opened over the main screen is gone: the main screen pauses and resumes. */
    static void backToMain() {
        mainController.pause().resume();
        settle();
    }

    static SPUtils prefs(Application app) {
        return new SPUtils(app, "sp_wssygj");
    }

    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_btn_layout)).getChildAt(index).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Lets the stand-in's posted callbacks (and what they post) run. */
    static void settle() {
        // Five idle rounds let callbacks that post further callbacks run several levels deep.
        for (int i = 0; i < 5; i++) TestHost.idle();
    }

    /**
     * Creates files/bmob on demand; each table is one JSON array file named after it.
     */
    static File table(Application app, String name) {
        File dir = new File(app.getFilesDir(), "bmob");
        dir.mkdirs();
        return new File(dir, name + ".json");
    }

    /**
     * Appends rather than replaces: the existing rows are read first and the whole array is
     * written back, so two calls for one table keep both sets.
     */
    static void putRows(Application app, String name, JSONObject... rows) throws Exception {
        List<JSONObject> all = rows(app, name);
        for (JSONObject row : rows) all.add(row);
        try (FileOutputStream out = new FileOutputStream(table(app, name))) {
            out.write(new JSONArray(all).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A missing file gives an empty list; text that is not a JSON array throws.
     */
    static List<JSONObject> rows(Application app, String name) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        File file = table(app, name);
        if (!file.exists()) return list;
        JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        v.performClick();
        settle();
    }
}
