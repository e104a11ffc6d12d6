/*
 * Drives the account flows end to end through real activities under Robolectric. Each test starts
 * from a screen, clicks its views and follows every started activity with Host.startNext, polling
 * with Host.waitFor while requests to the stub server finish on other threads. Assertions then
 * check three things together: toasts, the keys written to MyPreference, and the static user,
 * points and bind state in MyApp. The helpers depend on one order: loginScreenFromTheStart needs a
 * logged-out start, and claim needs the day's sign-in dialog to be the latest dialog shown.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.view.PointDialog;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.Constants;
import com.lorribex.mr.data.MyPreference;
import com.teltetra.util.HttpConnent;
import com.teltetra.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, register, third-party login and binding, the account screen, daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. loginScreenFromTheStart asserts the not-logged-in label, so any
        // login left from an earlier test would make it fail at once.
        Host.reset();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals text, or
     * null when none does. Buttons are TextViews, so a button can be found by its label where no
     * id is used.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check runs on every pass, so a leaf that is not a ViewGroup runs no
        // iterations. The first match in an earlier child ends the search, so layout order decides
        // between duplicate labels.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The cast is unchecked, so id must name an EditText in a. A missing view gives a
     * NullPointerException and another view type gives a ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the screen that {@code from} opens and opens it. */
    private static Activity next(final Activity from) throws Exception {
        // Login and register start the next screen only after the server answers on another
        // thread, so this polls up to ten seconds for a pending start intent before opening it.
        assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        return Host.startNext(from);
    }

    /**
     * True only while a PointDialog is the latest dialog and is still showing. A dismissed dialog,
     * or a later dialog of another kind, gives false, which is how tests assert that the sign-in
     * was not offered.
     */
    private static boolean signInShown() {
        return ShadowDialog.getLatestDialog() instanceof PointDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The daily sign-in dialog on the account screen: claims today's points. */
    private static void claim() throws Exception {
        // Fails at once if the dialog is absent, so callers must reach the account screen before
        // today's points are claimed.
        assertTrue(signInShown());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn).performClick();
        // Waits until the dialog is no longer showing rather than returning right after the click,
        // so callers read MyApp.points and the toast only after the claim was handled.
        assertTrue(Host.waitFor(() -> !dialog.isShowing(), 10000));
    }

    /**
     * Walks main screen, account screen, login screen by clicks, as a user would. The label
     * assertion checks that nobody is logged in yet.
     */
    private static Activity loginScreenFromTheStart() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.btn_account).performClick();
        Activity account = Host.startNext(main);
        assertEquals("未登陆", ((TextView) account.findViewById(R.id.account_user)).getText().toString());
        account.findViewById(R.id.btn_login).performClick();
        return Host.startNext(account);
    }

    private static String stored(String key) {
        // The default "" makes a missing key and a cleared key compare the same.
        return new MyPreference(RuntimeEnvironment.getApplication()).readString(key, "");
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        // Both screens are built directly, since only their own field checks are under test.
        Activity login = Robolectric.buildActivity(BindLoginActivity.class).setup().get();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The same sequence runs on each screen: with both fields empty the user name is refused,
        // and once a name is typed the password is refused, so the order of the checks is asserted
        // too.
        for (Activity a : new Activity[] {login, register}) {
            View button = a.findViewById(a == login ? R.id.btn_login : R.id.btn_register);
            button.performClick();
            assertEquals("用户名为空", Host.toastText());
            type(a, R.id.account_user, "reader");
            button.performClick();
            assertEquals("密码为空", Host.toastText());
            // No activity was started after either refusal, so a failed check stops the flow on
            // the same screen.
            assertTrue(shadowOf(a).peekNextStartedActivity() == null);
        }
    }

    @Test
    public void wrongThenRightLoginWithTheDailySignIn() throws Exception {
        // Creates the account with a direct post to Constants.URL_reg, both fields encrypted with
        // Des, so the UI login below has an existing user to match.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", Des.encryptDES("reader", "DES_KEY_"));
        params.put("password", Des.encryptDES("secret", "DES_KEY_"));
        HttpConnent.post(Constants.URL_reg, params, null);

        final Activity login = loginScreenFromTheStart();
        type(login, R.id.account_user, "reader");
        type(login, R.id.account_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal arrives asynchronously, so the toast is polled. The next line checks that no
        // uid was stored for the failed attempt.
        assertTrue(Host.waitFor(() -> "用户名或密码错误！".equals(Host.toastText()), 10000));
        assertEquals("", stored("uid"));

        type(login, R.id.account_pwd, "secret");
        login.findViewById(R.id.btn_login).performClick();
        Activity account = next(login);
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        // On success the stored uid must equal the in-memory MyApp.user.uid, and the account
        // screen shows the name and, in its support label, the uid.
        assertEquals(MyApp.user.uid, stored("uid"));
        assertEquals("reader", stored("username"));
        assertEquals("reader", ((TextView) account.findViewById(R.id.account_user)).getText().toString());
        assertEquals("客服支持号：" + MyApp.user.uid, ((TextView) account.findViewById(R.id.account_id)).getText().toString());
        // A first login of the day offers the sign-in dialog. Claiming it must leave MyApp.points
        // above zero and a toast quoting that same number.
        claim();
        assertTrue(MyApp.points > 0);
        assertEquals("已经领取" + MyApp.points + "积分", Host.toastText());
    }

    @Test
    public void registerLogOutAndLogInAgain() throws Exception {
        Activity login = loginScreenFromTheStart();
        // byText returns null if the label is not on screen, and the click then throws a
        // NullPointerException.
        byText(login.getWindow().getDecorView(), "注册账号 / 绑定领积分").performClick();
        Activity bind = Host.startNext(login);
        ((View) bind.findViewById(R.id.tv_account).getParent()).performClick();
        Activity register = Host.startNext(bind);
        type(register, R.id.account_user, "newreader");
        type(register, R.id.account_pwd, "pw");
        type(register, R.id.account_pwd_again, "pw");
        register.findViewById(R.id.btn_register).performClick();
        Activity account = next(register);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // Keeps the new uid to compare after logging out and back in.
        String uid = MyApp.user.uid;
        assertEquals("newreader", ((TextView) account.findViewById(R.id.account_user)).getText().toString());
        claim();

        // While a user is logged in, btn_login logs out. It empties MyApp.user.uid, sets
        // MyApp.username to null, clears both stored keys, then opens BindLoginActivity.
        account.findViewById(R.id.btn_login).performClick();
        assertEquals("", MyApp.user.uid);
        assertNull(MyApp.username);
        assertEquals("", stored("uid"));
        assertEquals("", stored("username"));
        login = Host.startNext(account);
        assertSame(BindLoginActivity.class, login.getClass());
        // subscribing and the records ask to log in again, and nothing is sent
        Activity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // getTaskCount is the pool's count of tasks ever submitted, so an unchanged value shows
        // that neither logged-out click queued any background work.
        long sent = ThreadPoolUtil.threadPool.getTaskCount();
        for (int id : new int[] {R.id.buy_one, R.id.buy_jilu}) {
            buy.findViewById(id).performClick();
            assertEquals("您还没有登陆，请先登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertEquals(sent, ThreadPoolUtil.threadPool.getTaskCount());
        assertNull(shadowOf(buy).peekNextStartedActivity());

        type(login, R.id.account_user, "newreader");
        type(login, R.id.account_pwd, "pw");
        login.findViewById(R.id.btn_login).performClick();
        next(login);
        // Logging back in with the same name and password must give the uid kept at registration.
        assertEquals(uid, stored("uid"));
        // today's points are taken: no sign-in dialog
        assertFalse(signInShown());
    }

    /** Third-party login by an icon of the login screen, up to the account screen with today's points claimed. */
    private static Activity thirdPartyLogin(Activity login, int icon) throws Exception {
        // A single tap on the icon must finish login and open the account screen with no more
        // input. claim then takes the day's points, so later steps start with the dialog gone.
        login.findViewById(icon).performClick();
        Activity account = next(login);
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        claim();
        return account;
    }

    /** The bind screen from the account screen, once it shows the amounts and the user's platform bound. */
    private static Activity bindScreen(Activity account, final int bound) throws Exception {
        account.findViewById(R.id.btn_bind).performClick();
        final Activity bind = Host.startNext(account);
        // Waits until the label of the user's own platform becomes empty, which is how the bind
        // screen marks a bound platform once it has loaded.
        assertTrue(Host.waitFor(() -> ((TextView) bind.findViewById(bound)).getText().length() == 0, 10000));
        return bind;
    }

    @Test
    public void thirdPartyLoginThenBindingRewardsPoints() throws Exception {
        // Logging in with iv_sina makes tb_sina the label that must empty.
        Activity bind = bindScreen(thirdPartyLogin(loginScreenFromTheStart(), R.id.iv_sina), R.id.tb_sina);
        final TextView douban = (TextView) bind.findViewById(R.id.tb_douban);
        final int before = MyApp.points;
        // The reward is read from the label by stripping every non-digit, so "+50积分" would give
        // 50. The test therefore follows whatever amount the server offers.
        final int reward = Integer.parseInt(douban.getText().toString().replaceAll("\\D", ""));
        douban.performClick();
        // Points must rise by exactly that reward. After that the douban label is empty and
        // MyApp.binds key 2 is true.
        assertTrue(Host.waitFor(() -> MyApp.points == before + reward, 10000));
        assertEquals("", douban.getText().toString());
        assertTrue(MyApp.binds.get(2));
        // the sign-in dialog is not offered again once today's points are taken
        assertFalse(signInShown());
    }

    @Test
    public void withoutThePointsServerTheBindScreenStillShowsTheLoggedInUser() throws Exception {
        // Sets a logged-in user and bind key 3 directly, since the server is out of reach before
        // the screen opens.
        MyApp.user.uid = "1001";
        MyApp.binds.put(3, true);
        Host.serverOutOfReach();
        try {
            final Activity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
            // btn_login going GONE and an empty tb_sina show that the screen took the user and the
            // bind from MyApp alone.
            assertTrue(Host.waitFor(() -> bind.findViewById(R.id.btn_login).getVisibility() == View.GONE, 10000));
            assertEquals("", ((TextView) bind.findViewById(R.id.tb_sina)).getText().toString());
        } finally {
            // Restarting in finally brings the server back even when an assertion fails, so later
            // tests can still reach it.
            StubServer.start();
        }
    }

    @Test
    public void anAccountBoundToAnotherUserIsRefusedAndComesBackToItsOwner() throws Exception {
        Activity account = thirdPartyLogin(loginScreenFromTheStart(), R.id.iv_sina);
        // The first iv_sina login creates the owner of that account. Its uid is kept to check that
        // it comes back later.
        final String owner = MyApp.user.uid;
        account.findViewById(R.id.btn_login).performClick();
        // Logs out and logs in again through iv_tencent, giving a different uid.
        account = thirdPartyLogin(Host.startNext(account), R.id.iv_tencent);
        assertFalse(owner.equals(MyApp.user.uid));
        final Activity bind = bindScreen(account, R.id.tb_qq);
        // Binding the iv_sina account, which already belongs to owner, is refused: the +50 label
        // stays and MyApp.binds key 3 stays false.
        bind.findViewById(R.id.tb_sina).performClick();
        assertTrue(Host.waitFor(() -> "请用其他账号绑定".equals(Host.toastText()), 10000));
        assertEquals("+50积分", ((TextView) bind.findViewById(R.id.tb_sina)).getText().toString());
        assertFalse(MyApp.binds.get(3));

        // back on the main screen, log out: binding the owner's account now logs the owner in
        bind.findViewById(R.id.btn_go).performClick();
        Activity main = Host.startNext(bind);
        main.findViewById(R.id.btn_account).performClick();
        account = Host.startNext(main);
        account.findViewById(R.id.btn_login).performClick();
        Activity login = Host.startNext(account);
        byText(login.getWindow().getDecorView(), "注册账号 / 绑定领积分").performClick();
        Activity bind2 = Host.startNext(login);
        // While logged out, tapping tb_sina on the bind screen logs in as that account's owner
        // instead of binding. The stored uid and MyApp.user.uid both show this.
        bind2.findViewById(R.id.tb_sina).performClick();
        assertTrue(Host.waitFor(() -> owner.equals(stored("uid")), 10000));
        assertEquals("第三方账号已绑定", Host.toastText());
        assertEquals(owner, MyApp.user.uid);
    }
}
