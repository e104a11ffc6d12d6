/*
 * Shows a list of saved favorite articles as swipeable pages, one WebView per entry, each backed
 * by an HTML file cached under MyApp.CACHE_BOOK and downloaded as a zip when it is missing.
 * onCreate reads the list and start position from the Intent, then init builds the pages and
 * gesture handling, and initMenu wires the reading menu, which relies on viewPager and night_mode
 * set by init. Styling (background and text colors, font size, night mode, margins) is injected
 * into each loaded page through javascript: URLs and persisted through mf, so pages loaded later
 * and later sessions reuse it. The shared field favorite follows the selected page and is what
 * favoriting, bookmarking and sharing act on.
 */
package com.lorribex.gdxq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allen.others.BrightnessListener;
import com.allen.others.MenuPop;
import com.allen.utils.ImageUtils;
import com.allen.utils.MyLogUtil;
import com.allen.utils.Toolkit;
import com.allen.view.ArrowHorizontalScrollView;
import com.allen.view.MulGestureViewGroup;
import com.allen.view.MyRadioGroup;
import com.allen.view.MyToast;
import com.allen.view.RefreshWebView;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;
import com.teltetra.util.HttpConnent;
import com.teltetra.util.MD5Encoder;
import com.teltetra.util.SDCardUtil;
import com.teltetra.util.ThreadPoolUtil;
import com.teltetra.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements OnGestureListener so that dispatchTouchEvent can feed the detector; onSingleTapUp is
 * the one callback here that does anything.
 */
public class SCReadingActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private static final String TAG = "ReadingActivity";
	private ViewPager viewPager;
	private ArrayList<WebView> pageViews;
	/**
	 * Counts the WebViews created in init and serves as the adapter's page count, so it equals
	 * favorites.size().
	 */
	private int pagenum = 0;
	private Context This_Context = this;
	private GestureDetector detector;
	private Dialog dialog_pd;
	/**
	 * Loaded from R.array.item_colors and indexed by each favorite's parsed index in setTop.
	 */
	private int[] topColors;
	/**
	 * Entry of the selected page: set from favorite_pos in onCreate and replaced by setFavorite on
	 * every page change.
	 */
	private FavoriteBean favorite;
	private List<FavoriteBean> favorites;
	public static final int CUTBITMAP_SUCCESS = 512;
	public static final int POPUPWINDOW_SHOW = 513;
	private ImageView iv_arrow;
	private ArrowHorizontalScrollView scrollview;

	/**
	 * Cache folder, with trailing separator, of the page that loadView prepared most recently;
	 * compressWebImage reads index.html from here.
	 */
	String bookPath;
	TextView tv_top;
	TextView tv_title;
	TextView tv_bookmark;
	/**
	 * Radio buttons for the eight background choices; position i pairs with colors[i] and
	 * fontColor[i], and initMenu checks rbId[saved reading_bg].
	 */
	int[] rbId = new int[] { R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5,
			R.id.rb6, R.id.rb7, R.id.rb8 };
	SeekBar seekbar;
	MyRadioGroup radioGroup;
	private CheckBox checkbox_light;
	BrightnessListener brightlistener;
	View menu;
	View menu_setting;
	View set_day;
	View set_night;
	View menu_font_set;
	View read_menu_bookmark;
	MulGestureViewGroup frame;
	MenuPop bookmarkPop;
	String[] reading_bg = new String[] { "file:///android_asset/0.png",
			"file:///android_asset/1.png", "file:///android_asset/2.png",
			"file:///android_asset/3.png" };
	String[] res = new String[] { "0.png", "1.png", "2.png", "3.png" };
	/**
	 * colors and fontColor are parallel arrays: entry i gives a page background and the text color
	 * drawn on it.
	 */
	String[] colors = new String[] { "#fdfdfd", "#cce9d0", "#f4e3e8",
			"#dcc59d", "#d7c7af", "#f3efe6", "#3a3436", "#061d2d" };
	String[] fontColor = new String[] { "#090909", "#090909", "#090909",
			"#090909", "#202321", "#202321", "#e9e9e9", "#e9e9e9" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// favorites comes from the serializable "favorite" extra; favorite_pos picks the page
		// opened first and becomes the pager's initial item in init.
		favorites = (List<FavoriteBean>) getIntent().getSerializableExtra(
				"favorite");
		favorite_pos = getIntent().getIntExtra("favorite_pos", -1);
		favorite = favorites.get(favorite_pos);
		setContentView(R.layout.reading);
		// Hidden again by onPageFinished once a page has been styled.
		showLoadingDialog();
		// init must run first: initMenu sets viewPager's background and reads night_mode, both of
		// which init prepares.
		init();
		initMenu();
	}

	/**
	 * Index into FONT_SIZE for the current font; initWebView reads it from font_size (default 2,
	 * which is 18) and setting_item_click steps it.
	 */
	private int pos = -1;
	public static final int[] FONT_SIZE = { 14, 16, 18, 20, 24, 26 };
	private boolean night_mode = false;

	private Drawable getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ImageUtils.bitmap2Drawable(image);
	}

	void initMenu() {
		menu = findViewById(R.id.read_menu_main);
		menu_setting = findViewById(R.id.menu_setting);
		menu_font_set = findViewById(R.id.read_menu_font);
		read_menu_bookmark = findViewById(R.id.read_menu_bookmark);
		menu_setting.setVisibility(View.INVISIBLE);
		menu.setVisibility(View.GONE);
		set_day = findViewById(R.id.set_day);
		set_night = findViewById(R.id.set_night);
		checkbox_light = (CheckBox) findViewById(R.id.checkbox_brightness);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		brightlistener = new BrightnessListener(this, checkbox_light);
		// A stored brightness of 0 means none was saved and -1 that the system's was chosen
		// (setScreenBrightness_defult), so the system brightness is shown and the follow-system
		// checkbox is checked.
		int value = mf.readInt("bright", 0);
		if (value <= 0) {
			int val = brightlistener.getNowBrightnessVaule();
			seekbar.setProgress(val);
			checkbox_light.setChecked(true);
		} else {
			seekbar.setProgress(value);
			brightlistener.setScreenBrightness(value);
		}
		// setProgress calls from the swipe handlers in init also reach this listener, with
		// fromUser false.
		seekbar.setOnSeekBarChangeListener(brightlistener);
		checkbox_light
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked follows the system brightness; unchecking restores the level
						// currently on the seekbar.
						if (isChecked) {
							brightlistener.setScreenBrightness_defult();
						} else
							brightlistener.setScreenBrightness(seekbar
									.getProgress());
					}
				});
		if (night_mode) {
			set_day.setBackgroundResource(R.drawable.light_day);
			set_night.setBackgroundResource(R.drawable.light_night_s);
		} else {
			set_day.setBackgroundResource(R.drawable.light_day_s);
			set_night.setBackgroundResource(R.drawable.light_night);
		}
		// The saved index, 0 to 7, colors the pager and checks its radio button before the
		// listener is attached, so restoring it does not call setReadingBg.
		int index = mf.readInt("reading_bg", 0);
		viewPager.setBackgroundColor(Color.parseColor(colors[index]));
		((RadioButton) findViewById(rbId[index])).setChecked(true);
		radioGroup = (MyRadioGroup) findViewById(R.id.radiogroup);
		radioGroup
				.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MyRadioGroup radioGroup,
							int checkedId) {
						// Each radio id maps to its position in rbId, which is the index into
						// colors and fontColor.
						switch (checkedId) {
						case R.id.rb1:
							setReadingBg(0);
							break;
						case R.id.rb2:
							setReadingBg(1);
							break;
						case R.id.rb3:
							setReadingBg(2);
							break;
						case R.id.rb4:
							setReadingBg(3);
							break;
						case R.id.rb5:
							setReadingBg(4);
							break;
						case R.id.rb6:
							setReadingBg(5);
							break;
						case R.id.rb7:
							setReadingBg(6);
							break;
						case R.id.rb8:
							setReadingBg(7);
							break;
						default:
							break;
						}
					}
				});
		bookmarkPop = new MenuPop(this, db);
		// The popup reports adds and removals so the top-bar marker tracks them; onShow and onHide
		// swap the bookmark button's drawable.
		bookmarkPop.setBookMarkListener(new MenuPop.BookMarkListener() {

			@Override
			public void onCancel() {
				tv_bookmark.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAdd() {
				tv_bookmark.setVisibility(View.VISIBLE);
			}
		});
		bookmarkPop.setMenuPopLisener(new MenuPop.MenuPopListener() {

			@Override
			public void onShow() {
				read_menu_bookmark
						.setBackgroundResource(R.drawable.menu_bookmark_s);
			}

			@Override
			public void onHide() {
				read_menu_bookmark
						.setBackgroundResource(R.drawable.menu_bookmark_selector);
			}
		});
		scrollview = (ArrowHorizontalScrollView) findViewById(R.id.scroll);
		this.iv_arrow = (ImageView) findViewById(R.id.arrow);
		// The arrow points left once the strip reaches its right edge and back right at the left
		// edge, hinting where more items lie.
		scrollview
				.setOnScrollStopListner(new ArrowHorizontalScrollView.OnScrollStopListner() {

					@Override
					public void onScrollToRightEdge() {
						iv_arrow.setImageResource(R.drawable.main_item_arrow_left);
					}

					@Override
					public void onScrollToLeftEdge() {
						iv_arrow.setImageResource(R.drawable.main_item_arrow);
					}

					@Override
					public void onScrollToMiddle() {

					}

					@Override
					public void onScrollStoped() {

					}
				});
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Read here so the page-finished callbacks from initWebView and the day/night buttons in
		// initMenu see the saved mode.
		night_mode = mf.readBoolean("night_mode", false);
		detector = new GestureDetector(this);
		dialog_pd = tu.getMyProgressDialog();
		viewPager = (ViewPager) findViewById(R.id.viewpager_reading);
		pageViews = new ArrayList<WebView>();
		for (int i = 0; i < favorites.size(); i++) {
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.webview_style, null);
			final RefreshWebView webview = (RefreshWebView) view
					.findViewById(R.id.webview);
			// Pull-to-refresh toggles the stored status of the shared favorite, i.e. the selected
			// page, then ends the refresh animation.
			webview.setonRefreshListener(new RefreshWebView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					if (isExist()) {
						db.favoriteDelete(favorite);
						tv_bookmark.setVisibility(View.INVISIBLE);
						MyToast.show(SCReadingActivity.this, "取消收藏", 1);
					} else {
						db.favoriteInsert(favorite);
						tv_bookmark.setVisibility(View.VISIBLE);
						MyToast.show(SCReadingActivity.this, "收藏成功", 1);
					}
					webview.onRefreshComplete();
				}
			});
			// Detaching the WebView from its inflated LinearLayout lets the adapter add it to the
			// ViewPager, since Android refuses to add a view that already has a parent.
			view.removeAllViews();
			initWebView(webview);
			pageViews.add(webview);
			pagenum++;
		}
		viewPager.setAdapter(new ViewPageAdapter());
		// The adapter must be set before this jump; the listener is attached afterwards, so the
		// jump does not call setFavorite, and favorite was already set in onCreate.
		viewPager.setCurrentItem(favorite_pos);
		viewPager.setOnPageChangeListener(new ViewPageChangeListener());
		frame = (MulGestureViewGroup) findViewById(R.id.main_frame);
		// Vertical swipes step brightness by 4 on the 0 to 255 seekbar, a left swipe opens
		// ShuJiaActivity and a right swipe closes this screen.
		frame.setGestrueHandler(new MulGestureViewGroup.MulGestureHandler() {

			@Override
			public void onActionUp() {
				int v = seekbar.getProgress();
				// Example: progress 253 becomes 257 and is capped at 255.
				v += 4;
				v = v >= 255 ? 255 : v;
				MyLogUtil.e(TAG, "up--->value" + v);
				seekbar.setProgress(v);
			}

			@Override
			public void onActionDown() {
				int v = seekbar.getProgress();
				v -= 4;
				v = v <= 0 ? 0 : v;
				MyLogUtil.e(TAG, "down--->value" + v);
				seekbar.setProgress(v);
			}

			@Override
			public void onActionLeft() {
				Intent intent_ = new Intent();
				// With CLEAR_TOP, if ShuJiaActivity is already in the task, the activities above
				// it, this one included, are closed.
				intent_.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent_.setClass(This_Context, ShuJiaActivity.class);
				startActivity(intent_);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

			@Override
			public void onActionRight() {
				finish();
			}
		});

		topColors = getResources().getIntArray(R.array.item_colors);
		tv_top = (TextView) findViewById(R.id.top_tv);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_bookmark = (TextView) findViewById(R.id.top_tv_bookmark);
		setTop(favorite_pos);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch reaches the detector before normal dispatch, so onSingleTapUp sees taps the
		// WebView consumes; the returned value comes from normal dispatch.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Pages are the prebuilt WebViews; the adapter only attaches and detaches them and returns the
	 * view itself as the key, which is why isViewFromObject compares identity.
	 */
	class ViewPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pagenum;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			// The page is loaded each time the pager instantiates it, including when it comes back
			// into range after destroyItem.
			loadView(pageViews.get(arg1), arg1);
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// favorite must change before setTop, whose bookmark marker depends on it through
			// isExist.
			setFavorite(arg0);
			setTop(arg0);
		}
	}

	private void setTop(int index) {
		// The favorite's index string picks the top-bar color, and a value that fails to parse
		// leaves i at 0; example: with 8 colors, index "10" uses topColors[2].
		String name = favorites.get(index).getParentName();
		int i = 0;
		try {
			i = Integer.parseInt(favorites.get(index).getIndex());
		} catch (Exception e) {
		}
		if (i < topColors.length) {
			tv_top.setBackgroundColor(topColors[i]);
			tv_title.setBackgroundColor(topColors[i]);
		} else {
			tv_top.setBackgroundColor(topColors[i % topColors.length]);
			tv_title.setBackgroundColor(topColors[i % topColors.length]);
		}
		tv_title.setText(name);
		if (isExist()) {
			tv_bookmark.setVisibility(View.VISIBLE);
		} else {
			tv_bookmark.setVisibility(View.GONE);
		}
	}

	private boolean isExist() {
		// Checks the db for the shared favorite, not for the index passed to setTop.
		return db.favoriteIsExsite(favorite);
	}

	private void setFavorite(int position) {
		favorite = favorites.get(position);
	}

	private void initWebView(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setAppCacheEnabled(true);
		// New pages start at the saved font index, and pos is set too so the font buttons step
		// from that value.
		int size = mf.readInt("font_size", 2);
		pos = size;
		webview.getSettings().setDefaultFontSize(FONT_SIZE[pos]);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A transparent WebView lets the pager's background color show while the page
				// loads.
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Styling lives in the loaded document, so it is reapplied on each load: saved
				// colors or night mode, collapsed ad elements, 25px side margins, then the loading
				// dialog is hidden.
				int index = mf.readInt("reading_bg", 0);
				if (!night_mode)
					setJavaScriptbgColor(view, colors[index], fontColor[index]);
				else
					setNightMode(view);
				setAdHeight(view);
				setHtmlPadding(view, "25");
				hideLoadingDialog();
			}
		});
	}

	/**
	 * Parses bookPath's index.html as gb2312 on a pool thread, resolves each img src against
	 * bookPath and gets a size pair from Toolkit.getBitmapDimenDisplay, passed on as width then
	 * height; the javascript calls go through runOnUiThread because WebView is used from the UI
	 * thread.
	 */
	void compressWebImage(final WebView view) {
		ThreadPoolUtil.executor(new Runnable() {

			@Override
			public void run() {
				try {
					String path = bookPath + "index.html";
					final ArrayList<int[]> imgPaths = new ArrayList<int[]>();
					Elements nodes = Jsoup.parse(new FileInputStream(path),
							"gb2312", bookPath).select("img");
					if (nodes == null || nodes.size() == 0)
						return;
					for (Element element : nodes) {
						imgPaths.add(Toolkit.getBitmapDimenDisplay(
								SCReadingActivity.this, bookPath
										+ element.attr("src")));
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int[] ds : imgPaths) {
								setJavaScriptImageDimen(view, ds[0], ds[1]);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Cache layout is CACHE_BOOK/<MD5 of the download URL>/, holding the downloaded <md5>.zip and
	 * the index.html it unpacks to. A cached index.html loads at once; otherwise a thread
	 * downloads and unzips and the handler loads the file. Nothing happens when CACHE_BOOK is
	 * null.
	 */
	public void loadView(final WebView webView, final int id) {
		final String url = favorites.get(id).getDownloadURL();
		final String md5Url = MD5Encoder.EncoderByMd5(url);
		if (MyApp.CACHE_BOOK != null) {
			bookPath = MyApp.CACHE_BOOK + File.separator + md5Url
					+ File.separator;
			final File dir = new File(bookPath);
			if (!dir.exists())
				dir.mkdirs();
			final String htmlpath = bookPath + "index.html";
			final String zippath = bookPath + md5Url + ".zip";
			final File htmlfile = new File(htmlpath);
			// The Handler binds to the calling thread's Looper, the UI thread when called from
			// instantiateItem. msg.what is the download result: 1 loads index.html if unzipping
			// produced it, anything else shows the network toast, and the progress dialog is
			// dismissed in both cases.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						if (htmlfile.exists()) {
							webView.loadUrl("file:///" + htmlpath);
							favorites.get(id).setCachePath(htmlpath);
						}
					} else {
						tu.showDefultToast(getString(R.string.network_yic));
					}
					if (dialog_pd != null && dialog_pd.isShowing())
						dialog_pd.dismiss();
					super.handleMessage(msg);
				}
			};
			if (htmlfile.exists()) {
				webView.loadUrl("file:///" + htmlpath);
				favorites.get(id).setCachePath(htmlpath);
			} else {
				// Only the visible page shows the progress dialog, so neighbouring pages built
				// ahead by the pager download without it.
				if (id == viewPager.getCurrentItem()) {
					dialog_pd.show();
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						File zipfile = new File(zippath);
						// The result becomes msg.what; only 1 counts as a successful download.
						int value = HttpConnent.download(url, zipfile);
						if (value == 1) {
							try {
								// An unzip failure is reported to the handler as a failed
								// download, so the toast is shown.
								ZipUtil.upZipFile(zipfile, dir.getPath());
							} catch (ZipException e) {
								e.printStackTrace();
								value = -1;
							} catch (IOException e) {
								e.printStackTrace();
								value = -1;
							}
						}
						handler.sendEmptyMessage(value);
					}
				}).start();
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu and settings panel and leaves the screen only when the
		// menu is hidden; Menu toggles the menu. Handled keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
				menu_setting.setVisibility(View.INVISIBLE);
				menu_font_set.setBackgroundResource(R.drawable.menu_font_selector);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
				menu_setting.setVisibility(View.INVISIBLE);
				menu_font_set.setBackgroundResource(R.drawable.menu_font_selector);
			} else
				menu.setVisibility(View.VISIBLE);
		} else
			return super.onKeyDown(keyCode, event);
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Example: with screenHeight 1280 and a 200px menu, taps above y 1080 close it; with the
		// settings panel open the limit also subtracts that panel's height and 30 more pixels.
		// With the menu hidden, a tap opens it.
		if (menu.getVisibility() == View.VISIBLE
				&& menu_setting.getVisibility() == View.INVISIBLE) {
			if (e.getY() < screenHeight - menu.getMeasuredHeight()) {
				menu.setVisibility(View.GONE);
				menu_font_set
						.setBackgroundResource(R.drawable.menu_font_selector);
			}
		} else if (menu.getVisibility() == View.VISIBLE
				&& menu_setting.getVisibility() == View.VISIBLE) {
			if (e.getY() < screenHeight
					- (menu_setting.getMeasuredHeight() + menu
							.getMeasuredHeight()) - 30) {
				menu.setVisibility(View.GONE);
				menu_setting.setVisibility(View.INVISIBLE);
				menu_font_set
						.setBackgroundResource(R.drawable.menu_font_selector);
			}
		} else if (menu.getVisibility() == View.GONE)
			menu.setVisibility(View.VISIBLE);
		return false;
	}

	void setReadingBg(int index) {
		// In day mode the choice is applied to every page and the pager, then saved; in night mode
		// it is only saved, and setDayNight applies it when switching back to day.
		if (!night_mode) {
			for (WebView v : pageViews) {
				setJavaScriptbgColor(v, colors[index], fontColor[index]);
				viewPager.setBackgroundColor(Color.parseColor(colors[index]));
			}
			mf.write("reading_bg", index);
			showCustomDialog("设置成功！");
		} else {
			mf.write("reading_bg", index);
		}
	}

	public void setting_item_click(View view) {
		// View tags: 1 shrinks the font, 2 enlarges it, 3 and 4 both toggle day/night. pos is
		// stepped before setFontSize, which puts it back in range when it overshoots.
		int tag = Integer.parseInt(view.getTag().toString());
		switch (tag) {
		case 1:
			setFontSize(--pos);
			break;
		case 2:
			setFontSize(++pos);
			break;
		case 3:
			setDayNight(night_mode);
			break;
		case 4:
			setDayNight(night_mode);
			break;
		default:
			break;
		}
	}

	private String shareContent = "";
	private Bitmap screenCut = null;

	public void readClick(View view) {
		switch (view.getId()) {
		case R.id.read_menu_category:
			finish();
			break;
		case R.id.read_menu_bookmark:
			bookmarkPop.show(menu, favorite);
			break;
		case R.id.read_menu_font:
			if (menu_setting.getVisibility() == View.INVISIBLE) {
				menu_setting.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.menu_font_s);
				menu.setVisibility(View.VISIBLE);
			} else {
				menu_setting.setVisibility(View.INVISIBLE);
				view.setBackgroundResource(R.drawable.menu_font);
			}
			break;
		case R.id.read_menu_share:
			// The shared text combines the favorite's content and title with the app name;
			// shareStrToLocal then adds a screenshot.
			shareContent = favorite.getContent() + "《" + favorite.getTitle()
					+ "》------来自:" + getResources().getString(R.string.app_name)
					+ "Android客户端";
			shareStrToLocal();
			break;
		default:
			break;
		}
	}

	private int favorite_pos = -1;
	/**
	 * Runs on the main thread, where the screenshot can draw views; text/plain becomes image/png
	 * with the file as EXTRA_STREAM when saving worked, and the chooser opens either way.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUTBITMAP_SUCCESS:
				String path = shot();
				hideProgressDialog();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (path != null) {
					intent.setType("image/png");
					File f = new File(path);
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				startActivity(Intent.createChooser(intent, "分享到"));
				break;
			}
			super.handleMessage(msg);
		}
	};

	class cutBitmapThread implements Runnable {
		@Override
		public void run() {
			// The worker only posts back, so the screenshot is taken after the progress dialog has
			// been shown.
			hand.sendEmptyMessage(CUTBITMAP_SUCCESS);
		}
	}

	public void shareStrToLocal() {
		showProgressDialog("请稍候...");
		ThreadPoolUtil.executor(new cutBitmapThread());
	}

	private String shot() {
		View view = getWindow().getDecorView();
		Display display = getWindowManager().getDefaultDisplay();
		// Lays the decor view out at the display size and copies its drawing cache into a new
		// bitmap; returns the saved path, or null with a toast when saving fails.
		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		this.screenCut = bmp;
		String path = null;
		try {
			path = saveMyBitmap(screenCut);
		} catch (IOException e) {
			e.printStackTrace();
			tu.showDefultToast("截屏失败");
			return null;
		}
		System.runFinalization();
		System.gc();
		return path;
	}

	private String saveMyBitmap(Bitmap mBitmap) throws IOException {
		// Writes one fixed file, screenshot/readerImage.png under the app cache path, replacing
		// the previous share image; the bitmap is recycled afterwards, so screenCut holds a
		// recycled bitmap once this returns.
		String dir = MyApp.getCachePath(this) + "/screenshot";
		SDCardUtil.createFolder(dir);
		File f = new File(dir + "/" + "readerImage" + ".png");
		if (!f.exists()) {
			f.createNewFile();
		}
		FileOutputStream fOut = new FileOutputStream(f, false);
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		fOut.close();
		if (!mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		return f.getAbsolutePath();
	}

	void setDayNight(boolean night) {
		// The argument is the current mode and the method sets the opposite, so passing night_mode
		// toggles it; returning to day re-reads the saved background index.
		night_mode = !night;
		if (night_mode) {
			set_day.setBackgroundResource(R.drawable.light_day);
			set_night.setBackgroundResource(R.drawable.light_night_s);
			for (WebView v : pageViews) {
				setNightMode(v);
			}
		} else {
			set_day.setBackgroundResource(R.drawable.light_day_s);
			set_night.setBackgroundResource(R.drawable.light_night);
			for (WebView v : pageViews) {
				int index = mf.readInt("reading_bg", 0);
				setJavaScriptbgColor(v, colors[index], fontColor[index]);
			}
			viewPager.setBackgroundColor(Color.parseColor(colors[mf.readInt("reading_bg", 0)]));
		}
		mf.write("night_mode", night_mode);
		showCustomDialog(night_mode ? "夜间模式" : "白天模式");
	}

	private void setFontSize(int size) {
		// Example: at pos 5 (26) a tap on larger gives size 6: a toast is shown, pos goes back to
		// 5, and nothing is applied or saved. In-range sizes reach every page and are saved as
		// font_size.
		if (size > FONT_SIZE.length - 1) {
			MyToast.show(this, "已经是最大字体", 1);
			pos = FONT_SIZE.length - 1;
		} else if (size < 0) {
			MyToast.show(this, "已经是最小字体", 1);
			pos = 0;
		} else {
			size = size < 0 ? 0 : size;
			size = size >= FONT_SIZE.length ? FONT_SIZE.length - 1 : size;
			for (WebView v : pageViews) {
				v.getSettings().setDefaultFontSize(FONT_SIZE[size]);
			}
			mf.write("font_size", size);
			showCustomDialog("字体：" + FONT_SIZE[size]);
		}
	}

	private void setNightMode(WebView view) {
		// Night mode uses fixed colors for body and pager regardless of the saved background.
		viewPager.setBackgroundColor(Color.parseColor("#282828"));
		String str_ = "javascript:document.getElementsByTagName(\"body\")[0].style.cssText ='background-color:%1$s;color:%2$s;margin:2px 2px;line-height:1.5'";
		String str = String.format(str_, "#282828", "#ffffff");
		view.loadUrl(str);
	}

	private void setJavaScriptbgColor(WebView view, String bg, String color) {
		// %1$s takes the background and %2$s the text color; replacing body's cssText also resets
		// its margin and line-height.
		String str_ = "javascript:document.getElementsByTagName(\"body\")[0].style.cssText ='background-color:%1$s;color:%2$s;margin:2px 2px;line-height:1.5'";
		String str = String.format(str_, bg, color);
		view.loadUrl(str);
	}

	private void setJavaScriptbg(WebView view, String bg, String color) {
		String str_ = "javascript:document.getElementsByTagName(\"body\")[0].style.cssText ='background:url(%1$s);color:%2$s;margin:2px 2px;line-height:1.5'";
		String str = String.format(str_, bg, color);
		view.loadUrl(str);
	}

	private void setJavaScriptImageDimen(WebView view, int w, int h) {
		String str_ = "javascript:var images = document.getElementsByTagName(\"img\"); for (var i = 0; i < images.length; i++) {images[i].height = %1$s;images[i].width = %2$s;}";
		// Each img in the document gets the same height and width, formatted h first into %1$s,
		// then w into %2$s.
		String str = String.format(str_, h, w);
		view.loadUrl(str);
	}

	private void setHtmlPadding(WebView view, String m) {
		// Targets the element with id content; m is a pixel count as text, so "25" yields 25px
		// left and right margins.
		String str_ = "javascript:document.getElementById(\"content\").style.marginRight='"
				+ m
				+ "px';"
				+ "document.getElementById(\"content\").style.marginLeft='"
				+ m + "px';";
		view.loadUrl(str_);
	}

	private void setAdHeight(WebView view) {
		// Collapses the elements with ids ad and adDiv to zero height.
		String str_ = "javascript:document.getElementById(\"ad\").style.height ='0px';"
				+ "document.getElementById(\"adDiv\").style.height ='0px';";
		view.loadUrl(str_);
	}

	private void setHtmlPadding(WebView view) {
		// Replaces body's cssText with a 15px side margin and 1.5 line height.
		String str_ = "javascript:document.getElementsByTagName(\"body\")[0].style.cssText=\"margin:0px 15px;line-height:1.5\";";
		view.loadUrl(str_);
	}
}
