package company.szkj.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import company.szkj.smartbusiness.ui.fragment.FragmentMine;
import company.szkj.smartbusiness.ui.fragment.HomeFragemnt;
import company.szkj.smartbusiness.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsThreeTabsAndMineShowsLoginArea() {
        Application app = TestHost.prepareDevice();
        MainActivity main = TestHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        RadioGroup tabs = main.findViewById(R.id.main_bottom_btn_layout);
        assertEquals(3, tabs.getChildCount());
        assertEquals("首页", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("时光相册", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        assertEquals("个人中心", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        assertTrue(fragment(main, HomeFragemnt.class).isVisible());

        tabs.getChildAt(2).performClick();
        TestHost.idle();
        assertTrue(fragment(main, FragmentMine.class).isVisible());
        assertTrue(!fragment(main, HomeFragemnt.class).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llUSLoginArea).getVisibility());
    }

    private static Fragment fragment(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
