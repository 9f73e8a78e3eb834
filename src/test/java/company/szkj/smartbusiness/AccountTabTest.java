/*
 * End-to-end tests of the account tab and the user-system screens under Robolectric. Each test
 * begins with device(), seeds table rows with putRows, drives real activities by clicks and typed
 * text, and reads results back from toasts, views, shared preferences and rows(...). settle() and
 * TestHost.waitUntil let the asynchronous save and query callbacks run before anything is
 * asserted. Tab index 2 is the tab that holds the login area, user name, counts and VIP due text.
 */
package company.szkj.smartbusiness;

import static company.szkj.smartbusiness.MainAccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import company.szkj.smartbusiness.ui.home.MainActivity;
import company.szkj.smartbusiness.ui.home.format.ImageFormatConvertActivity;
import company.szkj.smartbusiness.ui.mine.pay.PTVActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USFeedBackActivity;
import company.szkj.usersystem.USLoginActivity;
import company.szkj.usersystem.USSettingActivity;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    /**
     * Registering from the tab: signUp creates the row, and the login that follows raises
     * useCounts from 0 to 1 and finishes the login screen. Back on the tab, the login area is
     * hidden and the stored random nickname, a count of 1 and an integral of 0 are shown.
     */
    @Test
    public void registerSavesAndLogsInThenTheTabShowsTheUser() throws Exception {
        Application app = device();
        MainActivity main = launch(app);
        tab(main, 2);
        main.findViewById(R.id.llUSLoginArea).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(USLoginActivity.class.getName(), open.getComponent().getClassName());

        USLoginActivity login = TestHost.start(USLoginActivity.class, open);
        type(login, R.id.etAccount, "alice");
        type(login, R.id.etPassword, "pw1");
        login.findViewById(R.id.btnRegister).performClick();
        // Register and login both finish in callbacks, so the test waits for the logged-in user
        // before reading the row.
        TestHost.waitUntil(() -> ApplicationLL.instance.getLoginUser() != null);
        JSONObject row = rows(app, "_User").get(0);
        assertEquals("alice", row.getString("username"));
        assertEquals(1, row.getInt("useCounts"));
        assertTrue(login.isFinishing());

        backToMain();
        assertEquals(View.GONE, main.findViewById(R.id.llUSLoginArea).getVisibility());
        assertEquals(row.getString("nickName"), textOf(main, R.id.mine_user_name));
        assertEquals("1", textOf(main, R.id.mine_login_count));
        assertEquals("0", textOf(main, R.id.mine_integral));
    }

    /**
     * Empty account, then empty password, then a wrong password: each gives its own toast, and
     * none of them sets a user or closes the screen.
     */
    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
        Application app = device();
        putRows(app, "_User", user("u1", "bob", "right", false));
        USLoginActivity login = TestHost.start(USLoginActivity.class, new Intent(app, USLoginActivity.class));
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etAccount, "bob");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // settle() lets the failed login callback run before the toast is read.
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertNull(ApplicationLL.instance.getLoginUser());
        assertFalse(login.isFinishing());
    }

    /**
     * A manual login raises the seeded count from 3 to 4. A fresh launch with no user in memory
     * then logs in again on its own and raises it to 5, both in memory and in the row.
     */
    @Test
    public void autoLoginOnStartLogsInAndCountsTheUse() throws Exception {
        Application app = device();
        putRows(app, "_User", user("u1", "bob", "pw", false).put("useCounts", 3));
        USLoginActivity login = TestHost.start(USLoginActivity.class, new Intent(app, USLoginActivity.class));
        type(login, R.id.etAccount, "bob");
        type(login, R.id.etPassword, "pw");
        login.findViewById(R.id.btnLogin).performClick();
        TestHost.waitUntil(() -> ApplicationLL.instance.getLoginUser() != null);
        // No value in the app's preferences equals the password, even though the later launch logs
        // in again.
        assertFalse(app.getSharedPreferences("sp_wssygj", 0).getAll().containsValue("pw"));

        ApplicationLL.instance.setLoginUser(null); // the next start
        launch(app);
        TestHost.waitUntil(() -> ApplicationLL.instance.getLoginUser() != null);
        assertEquals(5, ApplicationLL.instance.getLoginUser().useCounts);
        assertEquals(5, rows(app, "_User").get(0).getInt("useCounts"));
    }

    /**
     * VIP due dates come from the user's orders. One order made 10 days ago for 31 days ends on
     * day -10 + 31 + 1 = 22, and tapping the due text opens PTVActivity. With overlapping orders
     * the leftover days carry over, an order of another user is ignored, and an unexpired VIP logs
     * no VipDueInfo row.
     */
    @Test
    public void vipDueDateFromOneOrderAndFromTwoOverlappingOrders() throws Exception {
        Application app = device();
        vipUser(app);
        putRows(app, "OrderInfo", order("u1", -10, 31));
        putRows(app, "ConfigInfo", adsOpen());
        MainActivity main = launch(app);
        tab(main, 2);
        assertEquals(day(22) + "到期", textOf(main, R.id.tvVipDue));
        main.findViewById(R.id.tvVipDue).performClick();
        assertEquals(PTVActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app = device();
        vipUser(app);
        putRows(app, "OrderInfo", order("u1", -20, 31), order("u1", -10, 31), order("other", -5, 31));
        main = launch(app);
        tab(main, 2);
        // the first order's 21 days left at the second one are added to it: -10 + 31 + 21 + 1
        assertEquals(day(43) + "到期", textOf(main, R.id.tvVipDue));
        assertTrue(rows(app, "VipDueInfo").isEmpty());
    }

    /**
     * An order made 40 days ago for 31 days ended on day -40 + 31 + 1 = -8. The tab therefore
     * reports the past date, writes one VipDueInfo row for u1 with isCloseVip set, clears isVip in
     * memory and in the row, and shows a renewal dialog whose OK opens PTVActivity. A VIP user
     * with no order at all is shown as adjusted by hand.
     */
    @Test
    public void expiredOrderLogsTheDueAndEndsTheVipAndNoOrderIsAManualVip() throws Exception {
        Application app = device();
        vipUser(app);
        putRows(app, "OrderInfo", order("u1", -40, 31));
        MainActivity main = launch(app);
        tab(main, 2);
        assertEquals("已于" + day(-8) + "到期，尽快续费", textOf(main, R.id.tvVipDue));
        List<JSONObject> due = rows(app, "VipDueInfo");
        assertEquals(1, due.size());
        assertEquals("u1", due.get(0).getString("imei"));
        assertTrue(due.get(0).getBoolean("isCloseVip"));
        assertFalse(ApplicationLL.instance.getLoginUser().isVip);
        assertFalse(rows(app, "_User").get(0).getBoolean("isVip"));
        Dialog dialog = latestDialog();
        assertEquals("会员已到期，为了不影响您的使用请尽快续费!", text(dialog, R.id.fwui_dialog_message));
        click(dialog, R.id.okView);
        assertEquals(PTVActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app = device();
        vipUser(app);
        main = launch(app);
        tab(main, 2);
        assertEquals("客服手动调整用户", textOf(main, R.id.tvVipDue));
    }

    /**
     * Entering a new nickname in the dialog updates the tab, shows the success toast and writes
     * the name to the row.
     */
    @Test
    public void nicknameDialogSavesANewName() throws Exception {
        Application app = device();
        MainActivity main = launchLoggedIn(app, false);
        main.findViewById(R.id.tv_mine_nickname).performClick();
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.fwui_dialog_input)).setText("新名字");
        click(input, R.id.okView);
        assertEquals("新名字", textOf(main, R.id.mine_user_name));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", rows(app, "_User").get(0).getString("nickName"));
    }

    /**
     * Two refusals: a nickname already held by another row, then a 31-character name. Each shows
     * its own string resource, and the user keeps 小明.
     */
    @Test
    public void nicknameTakenOrTooLongIsRefused() throws Exception {
        Application app = device();
        putRows(app, "_User", user("u2", "carol", "pw", false).put("nickName", "占用"));
        MainActivity main = launchLoggedIn(app, false);
        main.findViewById(R.id.tv_mine_nickname).performClick();
        ((EditText) latestDialog().findViewById(R.id.fwui_dialog_input)).setText("占用");
        click(latestDialog(), R.id.okView);
        assertEquals(app.getString(R.string.mine_nickname_has), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tv_mine_nickname).performClick();
        ((EditText) latestDialog().findViewById(R.id.fwui_dialog_input)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        click(latestDialog(), R.id.okView);
        assertEquals(app.getString(R.string.mine_nickname_max_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("小明", textOf(main, R.id.mine_user_name));
        // Index 1 is u1, the logged-in user, because the u2 row was put before loggedIn added u1.
        assertEquals("小明", rows(app, "_User").get(1).getString("nickName"));
    }

    /**
     * The home entry opens the feedback screen. After the save callback runs, the row holds the
     * typed content and contact, and the screen is finishing.
     */
    @Test
    public void feedbackFromHomeSavesTheText() throws Exception {
        Application app = device();
        MainActivity main = launch(app);
        main.findViewById(R.id.homeWeiXin).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(USFeedBackActivity.class.getName(), open.getComponent().getClassName());
        Activity feedback = TestHost.start(USFeedBackActivity.class, open);
        type(feedback, R.id.etFeedbackContent, "希望增加更多模板");
        type(feedback, R.id.etFeedbackContact, "qq 123");
        feedback.findViewById(R.id.btnSubmit).performClick();
        settle();
        JSONObject row = rows(app, "FeedBackInfo").get(0);
        assertEquals("希望增加更多模板", row.getString("content"));
        assertEquals("qq 123", row.getString("contact"));
        assertTrue(feedback.isFinishing());
    }

    /**
     * Spaces alone are trimmed to empty, so the toast asks for content, no row is written and the
     * screen stays open.
     */
    @Test
    public void emptyFeedbackIsRefusedAndTheMineEntryOpensFeedback() throws Exception {
        Application app = device();
        MainActivity main = launchLoggedIn(app, false);
        main.findViewById(R.id.tv_feedback).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity feedback = TestHost.start(USFeedBackActivity.class, open);
        type(feedback, R.id.etFeedbackContent, "   ");
        feedback.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(app, "FeedBackInfo").isEmpty());
        assertFalse(feedback.isFinishing());
    }

    /**
     * Logout from settings clears the user and the auto-login flag, opens the login screen and
     * closes settings; back on the tab, the login area is visible again.
     */
    @Test
    public void logoutInSettingsClearsTheUserAndOpensLogin() throws Exception {
        Application app = device();
        MainActivity main = launchLoggedIn(app, false);
        // Setting the flag to true first means the later read can only be false if logout writes
        // it; the read's default of true also fails when the key is missing.
        prefs(app).putBoolean("is_auto_login", true);
        main.findViewById(R.id.tvSetting).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(USSettingActivity.class.getName(), open.getComponent().getClassName());
        Activity setting = TestHost.start(USSettingActivity.class, open);
        setting.findViewById(R.id.tvLogout).performClick();
        assertNull(ApplicationLL.instance.getLoginUser());
        assertFalse(prefs(app).getBoolean("is_auto_login", true));
        assertEquals(USLoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        backToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llUSLoginArea).getVisibility());
        // Drawn, the tab shows nothing of 小明: where his name and counts were is the login area's plain background.
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        for (int id : new int[]{R.id.mine_user_name, R.id.mine_login_count}) {
            View old = main.findViewById(id);
            int[] at = new int[2];
            old.getLocationInWindow(at);
            // A zero width would make the pixel loops check nothing, so the view must still have
            // its size.
            assertTrue(old.getWidth() > 0);
            for (int x = at[0]; x < at[0] + old.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + old.getHeight(); y++) {
                    assertEquals(app.getColor(R.color.white_f6), shot.getPixel(x, y));
                }
            }
        }
    }

    /**
     * A logged-in non-VIP sees both VIP entries, and each opens PTVActivity. On that screen the
     * price and payment tip texts are set, and pressing pay ends unpaid: the toast shows, there is
     * no VIP in memory or in the row, and the screen stays open.
     */
    @Test
    public void vipOfferIsShownAndPayAnswersUnpaid() throws Exception {
        Application app = device();
        putRows(app, "ConfigInfo", adsOpen());
        MainActivity main = launchLoggedIn(app, false);
        for (int id : new int[]{R.id.mine_user_vip, R.id.llUpdateVip}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
            main.findViewById(id).performClick();
            assertEquals(PTVActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        PTVActivity ptv = TestHost.start(PTVActivity.class, new Intent(app, PTVActivity.class));
        assertTrue(textOf(ptv, R.id.tvVipPrice).startsWith("会员月卡：22元/31天"));
        assertTrue(textOf(ptv, R.id.tvVipPayTip).startsWith("没有支付宝"));
        ptv.findViewById(R.id.btnOpenVip).performClick();
        settle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationLL.instance.getLoginUser().isVip);
        assertFalse(rows(app, "_User").get(0).getBoolean("isVip"));
        assertFalse(ptv.isFinishing());
    }

    /**
     * Saving from a tool while logged out opens the login screen. Once logged in as a non-VIP, the
     * same tap shows the members-only dialog, whose OK opens PTVActivity.
     */
    @Test
    public void toolSaveAsksNonVipToOpenVipAndLoggedOutToLogIn() throws Exception {
        Application app = device();
        MainActivity main = launch(app);
        main.findViewById(R.id.image_tools_format).performClick();
        ImageFormatConvertActivity tool = TestHost.start(ImageFormatConvertActivity.class, shadowOf(main).getNextStartedActivity());
        TestHost.tap(tool.findViewById(R.id.tvImageOpen));
        TestHost.answerPickerListener(MainScreenTest.pngFile("x.png", 0xff00ff00));
        settle();

        tool.findViewById(R.id.tvToolsSave).performClick();
        assertEquals(USLoginActivity.class.getName(), shadowOf(tool).getNextStartedActivity().getComponent().getClassName());

        // The tool screen stays open while the user is logged in, so the second tap reads the new
        // logged-in user.
        loggedIn(app, false);
        tool.findViewById(R.id.tvToolsSave).performClick();
        Dialog vip = latestDialog();
        assertEquals("该功能为会员专享，开通会员后即可使用", text(vip, R.id.fwui_dialog_message));
        click(vip, R.id.okView);
        assertEquals(PTVActivity.class.getName(), shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds and logs in u1, launches the main screen and switches it to tab 2.
     */
    private static MainActivity launchLoggedIn(Application app, boolean vip) throws Exception {
        loggedIn(app, vip);
        MainActivity main = launch(app);
        tab(main, 2);
        return main;
    }

    /**
     * Sets up u1 as a VIP; the VIP tests then add orders for it.
     */
    private static void vipUser(Application app) throws Exception {
        loggedIn(app, true);
    }

    /** A user saved in the stand-in, logged in through it and set as the logged-in user, as a login leaves it. */
    private static void loggedIn(Application app, boolean vip) throws Exception {
        // The row gets the nickname 小明, which the nickname tests expect to survive refusals.
        putRows(app, "_User", user("u1", "dave", "pw", vip).put("nickName", "小明"));
        LoginUser user = new LoginUser();
        user.setUsername("dave");
        user.setPassword("pw");
        // The login callback is empty; the user built here is set as logged in right after the
        // call, without waiting for the callback.
        user.login(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser result, BmobException e) {
            }
        });
        ApplicationLL.instance.setLoginUser(user);
    }

    /**
     * Config row with adIsOpen true, put by the tests that open the VIP pay screen or its entries.
     */
    private static JSONObject adsOpen() throws Exception {
        return new JSONObject().put("objectId", "c1").put("version", "ws_250").put("adIsOpen", true);
    }

    /**
     * One _User row with the given id, name, password and VIP flag, plus a fixed creation time.
     */
    private static JSONObject user(String id, String name, String password, boolean vip) throws Exception {
        return new JSONObject().put("objectId", id).put("username", name).put("password", password)
                .put("isVip", vip).put("createdAt", "2026-01-01 10:00:00");
    }

    /**
     * An order row for userId created at 10:00, daysFromToday days from today. The objectId joins
     * both values, so order("u1", -10, 31) gets o-10u1, and the same day for another user gets a
     * different id.
     */
    private static JSONObject order(String userId, int daysFromToday, int buyVipDay) throws Exception {
        String created = new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.CHINA).format(shifted(daysFromToday).getTime());
        return new JSONObject().put("objectId", "o" + daysFromToday + userId).put("imei", userId)
                .put("buyVipDay", buyVipDay).put("createdAt", created);
    }

    private static Calendar shifted(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /**
     * Formats the date as yyyy-MM-dd, the form the due text is compared against.
     */
    private static String day(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(shifted(daysFromToday).getTime());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
