/*
 * Base for screens with a sliding side menu of eight entries, each opening another activity with
 * FLAG_ACTIVITY_CLEAR_TOP. On every resume it refreshes two menu counters. The favourites count is
 * read from the database on a worker thread, and the recommendation list is fetched by
 * RecommendThread. Both report back through the handler, which updates the labels on the main
 * thread. The first time the menu opens, it also shows a guide image once.
 */
package com.lorribex.gdxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorribex.adapter.SitesAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.reader.thread.RecommendThread;
import com.teltetra.view.ActionsContentView;
import com.teltetra.view.CustomDialog;

import java.util.List;

public class BaseActionContentActivity extends BaseActivity implements View.OnClickListener {
    protected ListView viewActionsList;
    protected ActionsContentView viewActionsContentView;
    protected SitesAdapter actionsAdapter;
    private LinearLayout btn_about, btn_account, btn_booktag, btn_cent, btn_comment, btn_feedback, btn_order, btn_weibo;
    int bookmark_size;
    int recommend_size;
    TextView tv_bookmark, tv_recommend;
    /**
     * Message 16 means loadBookMark has set bookmark_size. Message 32 must carry a List in obj,
     * and its size becomes the recommend count. A count of zero shows the bare label; for example,
     * 3 shows "收藏(3)".
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 16) {
                if (bookmark_size > 0)
                    tv_bookmark.setText("收藏(" + bookmark_size + ")");
                else
                    tv_bookmark.setText("收藏");
            } else if (msg.what == 32) {
                List<?> list = (List<?>) msg.obj;
                recommend_size = list.size();
                if (recommend_size > 0)
                    tv_recommend.setText("推荐(" + recommend_size + ")");
                else
                    tv_recommend.setText("推荐");
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs BaseActivity.init, which fills screenWidth, so it must come before
        // setmSpacing. The subclass must already have set the layout holding R.id.content and the
        // menu views, or the lookups below find nothing.
        super.onCreate(savedInstanceState);
        viewActionsContentView = (ActionsContentView) findViewById(R.id.content);
        // The spacing is a quarter of the screen width; for example, 1080 px gives 270.
        viewActionsContentView.setmSpacing(screenWidth / 4);
        btn_about = (LinearLayout) findViewById(R.id.btn_about);
        btn_account = (LinearLayout) findViewById(R.id.btn_account);
        btn_booktag = (LinearLayout) findViewById(R.id.btn_booktag);
        btn_cent = (LinearLayout) findViewById(R.id.btn_cent);
        btn_comment = (LinearLayout) findViewById(R.id.btn_comment);
        btn_feedback = (LinearLayout) findViewById(R.id.btn_feedback);
        btn_order = (LinearLayout) findViewById(R.id.btn_order);
        btn_weibo = (LinearLayout) findViewById(R.id.btn_weibo);
        tv_bookmark = (TextView) findViewById(R.id.tv_bookmark);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);

        btn_about.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_booktag.setOnClickListener(this);
        btn_cent.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        btn_weibo.setOnClickListener(this);
        tv_bookmark.setText("收藏");
        tv_recommend.setText("推荐");

        viewActionsContentView.setOnShowActionsListener(new ActionsContentView.OnShowActionsListener() {

            @Override
            public void onShowActions() {
                // The "main" preference starts at 0. Writing 1 after the first show keeps the
                // guide from appearing again.
                if (mf.readInt("main", 0) == 0) {
                    new CustomDialog(context, new int[]{R.drawable.main_guid}).show();

                    mf.write("main", 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both counters are reloaded on each resume, so changes made on other screens show up on
        // return.
        loadBookMark();
        new Thread(new RecommendThread(this, 32, handler, "http://www.app-host.example/kefu/gekan/android?appid=4", null)).start();
    }

    protected void loadBookMark() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread. A null username queries with an empty string, and the
                // result reaches the UI only through message 16.
                bookmark_size = db.getFavoritSize(MyApp.username == null ? "" : MyApp.username);
                handler.sendEmptyMessage(16);

            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // One intent is reused for every entry; an id that is not listed leaves it unstarted.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (v.getId()) {
            case R.id.btn_cent:
                intent.setClass(this, MyCentActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_weibo:
                intent.setClass(this, GridItemActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_order:
                intent.setClass(this, BuyActivity.class);
                // The extra tells BuyActivity it was opened from this menu.
                intent.putExtra("from_to_buy", BuyActivity.MAIN1_ACTIVIT);
                startActivity(intent);
                break;
            case R.id.btn_account:
                intent.setClass(this, AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_booktag:
                intent.setClass(this, ScActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_comment:
                intent.setClass(this, RecommendActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_feedback:
                intent.setClass(this, FanKuiActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
    }
}
