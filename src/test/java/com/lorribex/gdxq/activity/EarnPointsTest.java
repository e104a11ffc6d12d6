/*
 * Follows the points-earning paths in order. The offers grid opens from the main screen, and a
 * confirmed offer starts a download through UpdateService. The download manager opens from that
 * download's notification, and the points come once the offered package is installed. MyApp holds
 * the shared state these tests read: allDownTasks lists the download tasks and points holds the
 * balance. Robolectric does not run started services by itself, so startDownload calls
 * Host.runStartedServices after the confirmation. A restart is imitated by clearing allDownTasks
 * and the MyPreference static and calling MyApp.onCreate again, so the manager must rebuild
 * finished downloads from what was saved.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.zip.ZipFile;

/** Earning points: offered apps, their download through UpdateService, the download manager, the install reward. */
@RunWith(RobolectricTestRunner.class)
public class EarnPointsTest {
    /**
     * The application context, cast to MyApp where its shadow or its onCreate is needed.
     */
    private Context app;
    private MainActivity1 main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        // Every test starts from a freshly set-up main screen, whose buttons open the offers grid
        // and the points screen.
        main = Robolectric.buildActivity(MainActivity1.class).setup().get();
    }

    @Test
    public void offeredAppsShowThePromotedOneOnTopAndTheOthersWithTheirPoints() throws Exception {
        // Registered as installed before the grid loads, so its cell shows the earned state
        // instead of a points offer.
        install("com.example.ledger", "记账本");
        GridItemActivity grid = openGrid();
        // The first offer has its own promoted area above the grid.
        assertEquals("天气通", text(grid, R.id.tui_tv));
        assertEquals("随时查看天气预报", text(grid, R.id.tui_desc));
        assertEquals("下载获得30积分", text(grid, R.id.tui_btn));
        // visibleTexts reads the cells in order, name then status, for the three other offers.
        assertEquals("[记账本, 已赚取, 字典, 送10积分, 读书会, 送0积分]", Host.visibleTexts(grid.gv).toString());
        // the blank cell that evens out the two columns does nothing
        grid.gv.performItemClick(grid.gv.getChildAt(3), 3, 3);
        assertNull(shadowOf(grid).getNextStartedActivity());
        // a link that is no apk opens as a link
        grid.gv.performItemClick(grid.gv.getChildAt(2), 2, 2);
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.reader-service.example/integralwall/page/club.html", view.getDataString());
        // an apk asks first; cancelling starts nothing
        grid.gv.performItemClick(grid.gv.getChildAt(1), 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The message pairs the offer's name with its points. Cancelling must not start the
        // download service.
        assertEquals("下载字典,将获取10积分", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertNull(shadowOf((MyApp) app).getNextStartedService());
    }

    @Test
    public void aStartedDownloadReachesHundredPercentWithItsApk() throws Exception {
        GridItemActivity grid = openGrid();
        // Cell 0 is the ledger offer, which is not installed in this test.
        grid.gv.performItemClick(grid.gv.getChildAt(0), 0, 0);
        assertEquals("下载记账本,将获取20积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        startDownload();
        // startDownload has already asserted that exactly one task exists.
        final UpdateService.DownloadUpdateFilesTask task = MyApp.allDownTasks.get(0);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return task.getProgress() == 100;
            }
        }, 15000));
        // Opening the file as a ZipFile checks that a complete, readable archive was written under
        // the offer's name.
        File apk = task.getApkPath();
        assertEquals("记账本.apk", apk.getName());
        ZipFile zip = new ZipFile(apk);
        assertNotNull(zip.getEntry("AndroidManifest.txt"));
        zip.close();
        // notification() also asserts that the download posted exactly one notification.
        assertEquals("记账本", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aRunningDownloadPausesAndResumesFromTheManager() throws Exception {
        // the download's background work waits until the manager has been opened
        final List<Runnable> queued = new ArrayList<Runnable>();
        // Holds background runnables instead of running them, so the download cannot move until
        // the test itself starts queued.get(0), after the pause was clicked.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                queued.add(r);
            }
        });
        GridItemActivity grid = openGrid();
        // tui_btn downloads the promoted offer.
        grid.findViewById(R.id.tui_btn).performClick();
        startDownload();
        final DownManagerActivity manager = openManager();
        assertEquals("正在下载(1)", manager.rb1.getText().toString());
        Button btn = row(manager).findViewById(R.id.btn);
        assertEquals("暂停", btn.getText().toString());
        // Paused before any byte was fetched, the row shows the paused state and the continue
        // label.
        btn.performClick();
        assertEquals("[天气通, 已暂停, 继续]", Host.visibleTexts(row(manager)).toString());
        // Runs the held work on a plain thread while the task is already paused.
        new Thread(queued.get(0)).start();
        final UpdateService.DownloadUpdateFilesTask task = MyApp.allDownTasks.get(0);
        final File apk = new File(MyApp.getCachePath(app), "天气通.apk");
        // paused after its first block: it stays partly written
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return apk.length() > 0;
            }
        }, 15000));
        // The sleep and idle give the task time to see the pause. Progress below 100 and a null
        // apk path show that a partial file is not treated as finished.
        Thread.sleep(1000);
        Host.idle();
        assertTrue(task.getProgress() < 100);
        assertNull(task.getApkPath());
        // The same button now resumes. The wait ends when the downloading count drops to zero,
        // after which the finished count is 1 and the apk path is set.
        row(manager).findViewById(R.id.btn).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager.rb1.getText().toString().equals("正在下载(0)");
            }
        }, 15000));
        assertEquals("下载完成(1)", manager.rb2.getText().toString());
        assertEquals(apk, task.getApkPath());
    }

    @Test
    public void theManagerListsFinishedDownloadsKeptAcrossARestartUntilDeleted() throws Exception {
        GridItemActivity grid = openGrid();
        grid.findViewById(R.id.tui_btn).performClick();
        startDownload();
        // Waits for 100% before opening the manager, so its downloading tab starts at zero.
        waitDownloaded();
        DownManagerActivity manager = openManager();
        assertEquals("正在下载(0)", manager.rb1.getText().toString());
        assertEquals("下载完成(1)", manager.rb2.getText().toString());
        manager.rb2.performClick();
        assertEquals("[天气通, 已下载(100%), 安装]", Host.visibleTexts(row(manager)).toString());
        // The finished row's button starts an install whose data is the apk's file URI and whose
        // type is the package-archive MIME type.
        row(manager).findViewById(R.id.btn).performClick();
        Intent installing = shadowOf(manager).getNextStartedActivity();
        assertEquals(Uri.fromFile(MyApp.allDownTasks.get(0).getApkPath()), installing.getData());
        assertEquals("application/vnd.android.package-archive", installing.getType());

        // After the imitated restart the finished download is listed again, so it was rebuilt from
        // saved data and not from the cleared allDownTasks.
        manager = restartAndOpenManager();
        assertEquals("下载完成(1)", manager.rb2.getText().toString());
        manager.rb2.performClick();
        assertEquals("[天气通, 已下载(100%), 安装]", Host.visibleTexts(row(manager)).toString());
        // edit mode deletes it, and it stays deleted
        manager.findViewById(R.id.btn_title_bar_right).performClick();
        Button delete = row(manager).findViewById(R.id.btn);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        Host.idle();
        // Deleting updates the count and empties the list at once. After another restart the list
        // stays empty, so the deletion was saved too.
        assertEquals("下载完成(0)", manager.rb2.getText().toString());
        assertEquals(0, manager.lv.getChildCount());
        manager = restartAndOpenManager();
        manager.rb2.performClick();
        assertEquals(0, manager.lv.getCount());
    }

    @Test
    public void anInstalledOfferedAppEarnsItsPoints() throws Exception {
        // Registers a user so that later grants have an account, and a non-null appModel marks
        // registration as done.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.account_user)).setText("reader");
        ((EditText) reg.findViewById(R.id.account_pwd)).setText("secret");
        ((EditText) reg.findViewById(R.id.account_pwd_again)).setText("secret");
        reg.findViewById(R.id.btn_register).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.appModel != null;
            }
        }, 15000));
        main.findViewById(R.id.btn_cent).performClick();
        MyCentActivity cent = (MyCentActivity) Host.startNext(main);
        ListView ways = cent.findViewById(R.id.listview);
        // The points screen lists three ways to earn, and item 2 leads to the downloads.
        assertEquals("[每日签到领积分, 绑定账号送积分, 下载应用送积分]", Host.visibleTexts(ways).toString());
        ways.performItemClick(ways.getChildAt(2), 2, 2);
        // Built from the intent the points screen started, so the grid gets the same extras. The
        // controller is kept to pause and resume later.
        ActivityController<GridItemActivity> offers = Robolectric.buildActivity(GridItemActivity.class,
                shadowOf(cent).getNextStartedActivity()).setup();
        GridItemActivity grid = (GridItemActivity) waitForList(offers.get());
        grid.findViewById(R.id.tui_btn).performClick();
        startDownload();
        waitDownloaded();
        install("com.example.weather", "天气通");
        // The PACKAGE_ADDED broadcast for the installed package must grant the offer's 30 points
        // and a toast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.points == 30;
            }
        }, 15000));
        assertEquals("应用已安装！", ShadowToast.getTextOfLatestToast());
        // back on the offers screen
        offers.pause().resume();
        assertEquals("已赚取", text(grid, R.id.tui_btn));
        assertEquals("积分:30", text(grid, R.id.sys_btn_point));
        DownManagerActivity manager = openManager();
        manager.rb2.performClick();
        // In the manager, the finished row's button now shows the installed state instead of
        // install.
        assertEquals("已安装", ((Button) row(manager).findViewById(R.id.btn)).getText().toString());
        // the buy screen's way to earn shows the same points and ways
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class,
                new Intent(app, BuyActivity.class).putExtra("from_to_buy", 8196)).setup().get();
        // The buy screen's earn button opens PointActivity with the same 30 points, and its second
        // way opens BindActivity.
        buy.findViewById(R.id.buy_earn).performClick();
        Activity point = Host.startNext(buy);
        assertEquals(PointActivity.class, point.getClass());
        assertEquals("我的积分：30", text(point, R.id.tv_cent));
        ways = point.findViewById(R.id.listview);
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        assertEquals(BindActivity.class.getName(), shadowOf(point).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedScreensStopTheirRequestThreads() throws Exception {
        // Threads from before the screens open are snapshotted, so only the threads these screens
        // started are counted.
        Set<Thread> before = dispatchers();
        ActivityController<GridItemActivity> grid = Robolectric.buildActivity(GridItemActivity.class).setup();
        ActivityController<DownManagerActivity> manager = Robolectric.buildActivity(DownManagerActivity.class).setup();
        final Set<Thread> theirs = dispatchers();
        theirs.removeAll(before);
        assertTrue(theirs.size() > 0);
        grid.pause().stop().destroy();
        manager.pause().stop().destroy();
        // retainAll keeps only the screens' threads that are still alive, and the wait ends when
        // none remain after both screens are destroyed.
        assertTrue(Host.waitFor(() -> { theirs.retainAll(dispatchers()); return theirs.isEmpty(); }, 10000));
        // a screen closed before it was ever shown closes cleanly
        Robolectric.buildActivity(GridItemActivity.class).create().destroy();
    }

    /** The live threads of Volley request queues. */
    private static Set<Thread> dispatchers() {
        Set<Thread> all = new HashSet<Thread>();
        // NetworkDispatcher and CacheDispatcher are Thread subclasses, so live threads are picked
        // out by type.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)) {
                all.add(t);
            }
        }
        return all;
    }

    private GridItemActivity openGrid() throws Exception {
        main.findViewById(R.id.btn_weibo).performClick();
        // btn_weibo opens the offers grid, and waitForList returns it once offers have loaded.
        return (GridItemActivity) waitForList(Host.startNext(main));
    }

    private Activity waitForList(final Activity grid) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // alllist fills when the server's offer list has arrived.
                return ((GridItemActivity) grid).alllist.size() > 0;
            }
        }, 15000));
        return grid;
    }

    /** "开始下载" in the confirmation, then the host runs the service it starts. */
    private void startDownload() throws Exception {
        // Confirms the download, lets the click be handled, then runs the service it started, and
        // requires exactly one task afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Host.runStartedServices();
        assertEquals(1, MyApp.allDownTasks.size());
    }

    private void waitDownloaded() throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.allDownTasks.get(0).getProgress() == 100;
            }
        }, 15000));
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must exist, so openManager and the title check fail if more
        // were posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the download's notification, which opens the download manager. */
    private DownManagerActivity openManager() {
        // Builds the manager from the intent saved in the notification's PendingIntent, as a tap
        // would.
        Intent intent = shadowOf(notification().contentIntent).getSavedIntent();
        return (DownManagerActivity) Robolectric.buildActivity(
                DownManagerActivity.class, intent).setup().get();
    }

    /** The process ends and starts again: MyApp's state is rebuilt by MyApp.onCreate. */
    private DownManagerActivity restartAndOpenManager() throws Exception {
        // Clearing allDownTasks and the MyPreference static field makes onCreate rebuild from
        // saved data, as a fresh process would.
        MyApp.allDownTasks.clear();
        Host.setStatic(MyPreference.class, "preference", null);
        ((MyApp) app).onCreate();
        return openManager();
    }

    private View row(DownManagerActivity manager) {
        // Idles first so the list has laid out its rows. The result is null when the list is
        // empty.
        Host.idle();
        return manager.lv.getChildAt(0);
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel sets the label the package manager reports for the package.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String text(Activity activity, int id) {
        // Unlike the trimming helper used for buy screens, this one compares the raw text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
