/*
 * Robolectric tests of the main screen's slide-out menu and the screens it leads to: the counts on
 * the menu labels, the guide dialog shown once, each entry's target activity, the recommended-apps
 * list with its marks and links, feedback that is kept after its screen closes, and the About
 * screen's device id. Each test starts from Host.reset(). openMain() builds MainActivity1 and
 * waits until the stub server's three recommendations appear in its label. Screens are opened by
 * clicking a button and letting Host.startNext build the activity that the click started.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorribex.database.DBOpera;
import com.lorribex.mr.data.FavoriteBean;
import com.teltetra.util.PhoneUtil;
import com.teltetra.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Kept so a test can pause and resume the same main activity to make it read its counts again.
     */
    private ActivityController<MainActivity1> controller;
    private MainActivity1 main;

    @Before
    public void startMain() throws Exception {
        // Runs before every test, so no favourites, services or statics carry over from the test
        // before.
        Host.reset();
    }

    private void openMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity1.class).setup();
        main = controller.get();
        // The count comes from a background fetch after setup(), so the label is waited for. "(3)"
        // matches the stub server's three recommended apps.
        waitText(main, R.id.tv_recommend, "推荐(3)");
    }

    private static void waitText(final Activity a, final int id, final String text) throws Exception {
        // waitFor's result is ignored on purpose: the assertEquals that follows fails with both
        // the expected and the actual text.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) a.findViewById(id)).getText().toString().equals(text);
            }
        }, 8000);
        assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
    }

    private Activity open(int button) throws Exception {
        // The click makes main queue an intent. startNext pops it and builds the activity, or
        // returns null when the click started nothing.
        main.findViewById(button).performClick();
        return Host.startNext(main);
    }

    /**
     * Two beans built from the same title have equal fields. The deletions below pass fresh beans,
     * so they depend on the database matching by those values.
     */
    private static FavoriteBean favorite(String title) {
        FavoriteBean bean = new FavoriteBean();
        bean.setTitle(title);
        bean.setContent("2014年第1期 读者");
        bean.setUserName("");
        return bean;
    }

    @Test
    public void menuCountsGuideAndEntries() throws Exception {
        DBOpera db = new DBOpera(org.robolectric.RuntimeEnvironment.getApplication());
        // Both favourites are stored before main opens, so the first reading of the counts already
        // shows 2.
        db.favoriteInsert(favorite("一"));
        db.favoriteInsert(favorite("二"));
        openMain();
        waitText(main, R.id.tv_bookmark, "收藏(2)");

        // the menu button slides the menu out, and the guide shows the first time only
        Button menu = (Button) main.findViewById(R.id.btn_back);
        menu.performClick();
        assertTrue(main.viewActionsContentView.isActionsShown());
        // getLatestDialog returns the dialog created most recently, which is the guide opened by
        // the first menu click.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof CustomDialog && guide.isShowing());
        // The guide's content holds a single image, and tapping it dismisses the guide.
        ImageView image = (ImageView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.main_guid, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertFalse(guide.isShowing());
        // The second click closes the menu and the third opens it again. The count of 1 below
        // shows the guide was not shown again.
        menu.performClick();
        assertFalse(main.viewActionsContentView.isActionsShown());
        menu.performClick();
        assertTrue(main.viewActionsContentView.isActionsShown());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // counts are read again on resume; none left shows the plain label
        db.favoriteDelete(favorite("一"));
        db.favoriteDelete(favorite("二"));
        // Pausing and resuming makes main read the counts again. With no favourites left, the
        // label has no number.
        controller.pause().resume();
        waitText(main, R.id.tv_bookmark, "收藏");

        // Buttons and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.btn_account, R.id.btn_order, R.id.btn_cent, R.id.btn_weibo, R.id.btn_booktag,
                R.id.btn_comment, R.id.btn_feedback, R.id.btn_about};
        Class<?>[] screens = {AccountActivity.class, BuyActivity.class, MyCentActivity.class, GridItemActivity.class,
                ScActivity.class, RecommendActivity.class, FanKuiActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // open() returns null when nothing started, and getClass() then throws, which fails
            // the test.
            assertEquals(screens[i], open(buttons[i]).getClass());
        }
    }

    @Test
    public void recommendedAppsWithMarksAndTheirLinks() throws Exception {
        openMain();
        // The recommendations screen fetches its three apps from the stub server, so their rows
        // are waited for.
        final Activity rec = open(R.id.btn_comment);
        final ListView list = (ListView) rec.findViewById(R.id.recommend);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        }, 8000);
        String[][] rows = {{"天气通", "随时查看天气预报"}, {"记账本", "简单好用的记账工具"}, {"字典", "离线汉语字典"}};
        // The first row carries the top mark and the second the new mark; the third has none and
        // its mark is gone.
        int[] marks = {R.drawable.comment_item_top, R.drawable.comment_item_new};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.item_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.item_about)).getText().toString());
            ImageView mark = (ImageView) row.findViewById(R.id.comment_top);
            if (i < 2) {
                assertEquals(View.VISIBLE, mark.getVisibility());
                assertEquals(marks[i], shadowOf(mark.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals(View.GONE, mark.getVisibility());
            }
        }
        // The icon starts as the loading drawable. The wait ends once the loaded image replaces
        // it, and the assert fails if it never does.
        final ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.item_image);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.iconloading;
            }
        }, 8000));
        // a recycled row of an unmarked app shows the mark of the top app it is reused for
        View reused = list.getAdapter().getView(0, list.getChildAt(2), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.comment_top).getVisibility());

        // Clicking row 1 (position 1, id 1) must start a VIEW intent for that app's download link.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent link = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.reader-service.example/integralwall/apk/com.example.ledger.apk", link.getDataString());
    }

    /**
     * Searches every touchable view under the root for a Button labelled "发送". It returns null
     * when there is none, and the caller's click then throws.
     */
    private static Button sendButton(Activity fb) {
        for (View v : fb.findViewById(R.id.fankui_content).getRootView().getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().equals("发送")) {
                return (Button) v;
            }
        }
        return null;
    }

    @Test
    public void feedbackSentListedAndKeptButEmptyRefused() throws Exception {
        openMain();
        Activity fb = open(R.id.btn_feedback);
        ListView list = (ListView) fb.findViewById(R.id.fb_list);
        // A send with no text adds nothing to the list.
        sendButton(fb).performClick();
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) fb.findViewById(R.id.fankui_content)).setText("  希望增加夜间模式 ");
        sendButton(fb).performClick();
        // Idling delivers the posted list update before the rows are counted.
        Host.idle();
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("希望增加夜间模式", ((TextView) row.findViewById(R.id.fb_item_tv_info)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.fb_item_tv_time)).getText().length() > 0);
        // Finishing and reopening gives a new instance, which still lists the entry, so feedback
        // is kept beyond the activity.
        fb.finish();

        Activity again = open(R.id.btn_feedback);
        assertNotSame(fb, again);
        ListView kept = (ListView) again.findViewById(R.id.fb_list);
        Host.idle();
        assertEquals(1, kept.getChildCount());
        assertEquals("希望增加夜间模式",
                ((TextView) kept.getChildAt(0).findViewById(R.id.fb_item_tv_info)).getText().toString());
    }

    @Test
    public void aboutShowsAndCopiesTheDeviceId() throws Exception {
        openMain();
        Activity about = open(R.id.btn_about);
        // The expected id is computed the same way the screen computes the id it shows.
        String id = PhoneUtil.getPhoneId(about);
        Button copy = (Button) about.findViewById(R.id.copy);
        assertEquals("设备编号:" + id + "(点击复制)", copy.getText().toString());
        copy.performClick();
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy is confirmed by a plain toast, so ShadowToast's own text is enough here.
        assertEquals("设备编号已复制", ShadowToast.getTextOfLatestToast());
    }
}
