/*
 * Shows a list of menu entries under a header row that cycles news banners in a ViewPager with dot
 * indicators. News rows are read from the local database into newsList, which the pager adapter,
 * the page-change listener and the dot updates all share. The pager wraps around by placing a copy
 * of the last article before the first and a copy of the first after the last. Utils.getNews is
 * called on create, on resume and after a successful account change, while EventBus events
 * delivered on the main thread reload the banners or redraw the menu list. A handler message with
 * what 1 is queued 3 seconds ahead only when there is more than one banner, and it is removed on
 * stop and destroy.
 */
package com.mx.garrano.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IHomepageEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.ThirdApplicationAdapter;
import com.mx.garrano.control.MenuItemControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.MenuItemPowerModel;
import com.mx.garrano.model.StudyNews;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAppActivity extends BaseActivity {
	ViewPager pager;
	private RelativeLayout container;
	/**
	 * Only indexes 0 to 5 are assigned in onCreate, and every loop over the dots stops before 6.
	 */
	private ImageView[] dotImages = new ImageView[7];
	private NewsPagerAdapter pagerAdapter;
	private MyPageChangeListener pageChangeListener;
	List<StudyNews> newsList = new ArrayList<StudyNews>();
	private ImageView titleImage;
	private ListView applicationList;
	/**
	 * Pager height in pixels, computed once from the first article's measured image and reused for
	 * later pages; 0 means it has not been computed yet.
	 */
	private int imageHeight = 0;
	ThirdApplicationAdapter adapter;

	private MenuItemControl menuControl;
	public DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.application_activity);

		// Paired with unregister in onDestroy; the onEventMainThread methods below receive events
		// only between these two calls.
		EventBus.getDefault().register(this);
		findViewById(R.id.title).requestFocus();
		findViewById(R.id.title).requestFocusFromTouch();

		findViewById(R.id.iv_scan).setOnClickListener(
				new ScanClickListener(ThirdAppActivity.this));

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.andr_newsdef_big)
				.showImageForEmptyUri(R.drawable.andr_newsdef_big)
				.showImageOnFail(R.drawable.andr_newsdef_big).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		menuControl = new MenuItemControl(this);
		// This layout becomes the list's header row, so every list position is shifted by one (see
		// ItemClickListener).
		View view = View.inflate(this, R.layout.advertere_layout, null);

		titleImage = (ImageView) view.findViewById(R.id.title_image);
		container = (RelativeLayout) view.findViewById(R.id.relativelayout);
		pager = (ViewPager) view.findViewById(R.id.pager);
		dotImages[0] = (ImageView) view.findViewById(R.id.image0);
		dotImages[1] = (ImageView) view.findViewById(R.id.image1);
		dotImages[2] = (ImageView) view.findViewById(R.id.image2);
		dotImages[3] = (ImageView) view.findViewById(R.id.image3);
		dotImages[4] = (ImageView) view.findViewById(R.id.image4);
		dotImages[5] = (ImageView) view.findViewById(R.id.image5);
		// The first dot starts highlighted because initImgData opens the pager on the first real
		// article.
		dotImages[0].setImageResource(R.drawable.adbackgroud);
		pagerAdapter = new NewsPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pageChangeListener = new MyPageChangeListener();
		pager.setOnPageChangeListener(pageChangeListener);

		applicationList = (ListView) findViewById(R.id.ll_applications);
		applicationList.addHeaderView(view);

		adapter = new ThirdApplicationAdapter(this, menuControl);
		applicationList.setAdapter(adapter);
		applicationList.setOnItemClickListener(new ItemClickListener());

		// 初始化班级圈未读朋友圈 标志
		Utils.getClazzCircleNewMsgCount(ThirdAppActivity.this, true);
		// 获取新闻数据

		Utils.getNews(this, true);

		refreshNews();
		initImgData();
	}

	// 在后台线程中刷新新闻
	private void refreshNews() {
		new Thread(new NewsRefreshRunnable(this)).start();
	}

	/**
	 * Loads banner rows from the database into newsList, rebuilds the pages, starts the scroll
	 * timer when there are two or more rows, and shows one dot per row; any exception is
	 * swallowed, so a failure leaves the header in its previous state.
	 */
	public void initImgData() {
		try {
			DBManager.Instance(this).getNewsDb().queryHomemain(newsList);
			pagerAdapter.notifyDataSetChanged();

			if (newsList.size() > 0) {
				if (newsList.size() > 1) {
					if (handler != null) {
						// Clearing the pending message first keeps at most one queued, even when
						// this runs several times in a row.
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 3000); // 3s自动滚动
					}
				}
				titleImage.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
			}

			// For example, with 3 rows dots 3 to 5 are hidden and dots 0 to 2 are shown.
			if (newsList.size() < 6) {
				for (int i = newsList.size(); i < 6; i++) {
					dotImages[i].setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < newsList.size(); i++) {
				dotImages[i].setVisibility(View.VISIBLE);
			}

			if (newsList.size() > 0) {
				// Position 0 is the wrap copy of the last article, so position 1 is the real first
				// one.
				pager.setCurrentItem(1, false);
			}
		} catch (Exception e) {
		}

	}

	// 初始化一级菜单
	public void initMenuData() {
		ArrayList<MenuItemPowerModel> firstlevel = new ArrayList<MenuItemPowerModel>();
		String account = PreferencesUtils.getSharePreStr(this,
				"account_username");
		DBManager.Instance(this).getMenuItemPowerTable()
				.queryMenuItemByLevel(1, account, firstlevel);
		Message msg = handler.obtainMessage();
		msg.what = 12;
		Bundle b = new Bundle();
		b.putSerializable("list", firstlevel);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public void onEventMainThread(IHomepageEvent ev) {
		if (ev.getNewsType() == IHomepageEvent.eNews.eNewsPic) {
			// Clearing first makes the database query fill an empty list instead of adding to the
			// old rows.
			newsList.clear();
			initImgData();
		}
	}

	public void onEventMainThread(IChangeAccountEvent ev) {
		if (ev.getStatus() == IChangeAccountEvent.mStatus.success) {
			// After an account switch the old account's banners are dropped and every fetch is
			// started again for the new account.
			newsList.clear();
			Utils.getClazzCircleNewMsgCount(ThirdAppActivity.this, true);
			Utils.getNews(this, true);
			refreshNews();
			initImgData();
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean isScrolling = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// State 0 is ViewPager.SCROLL_STATE_IDLE. With 3 rows the pages are 0 to 4: resting on
			// 4 (the copy of the first) jumps to 1, and resting on 0 (the copy of the last) jumps
			// to 3. The jump has no animation, so the wrap cannot be seen.
			case 0:
				if ((pager.getCurrentItem()) == (newsList.size() + 1)) {
					pager.setCurrentItem(1, false);
				} else if ((pager.getCurrentItem()) == 0) {
					pager.setCurrentItem(newsList.size(), false);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Maps a pager index to the row index with the same rule as instantiateItem. With 3
			// rows, index 0 gives 2, index 4 gives 0, and index 2 gives 1; the matching dot is
			// highlighted.
			int article = 0;
			if (index == 0) {
				article = newsList.size() - 1;
			} else if (index == newsList.size() + 1) {
				article = 0;
			} else {
				article = index - 1;
			}
			for (int i = 0; i < 6; i++) {
				if (i == article) {
					dotImages[i].setImageResource(R.drawable.adbackgroud);
				} else {
					dotImages[i].setImageResource(R.drawable.andr_news_picdots);
				}
			}

		}
	}

	class NewsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Two or more rows add two wrap copies (3 rows give 5 pages). One row gives a single
			// page with no copies, and no rows give no pages.
			int count = 0;
			if (newsList.size() > 1)
				count = newsList.size() + 2;
			else if (newsList.size() == 1)
				count = 1;
			return count;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v.equals(o);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public void restoreState(Parcelable object, ClassLoader loader) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
			// which is needed because newsList is cleared and refilled in place.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int article = 0;
			if (position == 0) {
				article = newsList.size() - 1;
			} else if (position == newsList.size() + 1) {
				article = 0;
			} else {
				article = position - 1;
			}
			// A single banner shows no dots at all.
			if (newsList.size() == 1) {
				for (int i = 0; i < 6; i++) {
					dotImages[i].setVisibility(View.GONE);
				}
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			ImageView iv = new ImageView(ThirdAppActivity.this);
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			iv.setMaxHeight(390);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The width is capped at the shorter screen side, so it is the same in portrait and
			// landscape.
			if (screenHeight > screenWidth) {
				iv.setMaxWidth(screenWidth);
			} else {
				iv.setMaxWidth(screenHeight);
			}

			final StudyNews ad = newsList.get(article);

			if (!StringUtils.isNullOrEmpty(ad.getImageBmp())
					&& !ad.getImageBmp().startsWith("http://")
					&& !ad.getImageBmp().startsWith("https://")) {
				ImageLoader.getInstance().displayImage(
						"file://" + ad.getImageBmp(), iv, options);
			} else {
				ImageLoader.getInstance().displayImage(ad.getImgUrl(), iv,
						options);
			}

			// The height is taken from the first article only. With the shorter side at 1080 and a
			// measured image of 600 by 300, imageHeight = 1080 * 300 / 600 = 540.
			if (article == 0) {
				iv.measure(0, 0);
				if (imageHeight == 0) {
					if (screenHeight > screenWidth) {
						imageHeight = (int) (screenWidth * (iv
								.getMeasuredHeight() * 1d / iv
								.getMeasuredWidth()));
					} else {
						imageHeight = (int) (screenHeight * (iv
								.getMeasuredHeight() * 1d / iv
								.getMeasuredWidth()));
					}
				}
				ViewGroup.LayoutParams lp = pager.getLayoutParams();
				lp.height = imageHeight;
			}

			// 点击跳转
			String contentUrl = ad.getContentUrl();
			// Only links of the modelplayer file type carry the JSON payload parsed below.
			boolean flag = contentUrl.contains("filetype=modelplayer");
			if (flag) {
				// Expects the JSON payload to follow "&data=". If that marker is missing, the
				// payload is empty, fails to parse, and the JSONException catch handles it.
				String[] split = contentUrl.split("&data=");
				String jsonData = split.length > 1 ? split[1] : "";
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					JSONObject json2 = json.getJSONObject("data");
					activityHolder = new ActivityIdHolder();
					activityHolder.setActivityId(PreferencesUtils.isNull(json2,
							"activity_id"));
					// This is overwritten each time a modelplayer page is built, so it holds the
					// id from the most recently built page, not the one currently shown.
					activityId = activityHolder.getActivityId();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			iv.setOnClickListener(new NewsClickListener(this, ad, flag));
			// The view itself is the page key: isViewFromObject compares it, and destroyItem
			// removes it from the container.
			container.addView(iv, 0);
			return iv;
		}

		private ActivityIdHolder activityHolder;

	}
	
	class ActivityIdHolder {
		private String activityId;

		public String getActivityId() {
			return activityId;
		}

		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}

	}

	public String activityId;

	/**
	 * Created when the activity object is constructed, so it is never null in the checks below.
	 */
	Handler handler = new AutoScrollHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		String keyname = PreferencesUtils.getSharePreStr(this,
				"account_username");
		keyname = keyname.trim();
		// The key is the trimmed stored username followed by lastTime2GetNews; the value is the
		// current epoch time in milliseconds, stored as a string.
		PreferencesUtils.putSharePre(this, keyname + "lastTime2GetNews",
				System.currentTimeMillis() + "");
		if (handler != null) {
			handler.removeMessages(1);
		}
	}

	/**
	 * 页面切换 onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Stops image loading while the screen is hidden; the scroll message is dropped too, and
		// onResume queues it again.
		ImageLoader.getInstance().stop();
		if (handler != null) {
			handler.removeMessages(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scroll timer restarts only when there are at least two banners, matching
		// initImgData.
		if (newsList != null && newsList.size() > 1) {
			if (handler != null) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 3000); // 3s自动滚动
			}
		}
		Utils.getClazzCircleNewMsgCount(ThirdAppActivity.this, true);
		// 在班级圈显示冒泡数量的同时更新首页的新闻
		Utils.getNews(this, true);
		
		
	}

	public void onEventMainThread(FriendCircleNotice ev) {
		if (ev.getmType() == FriendCircleNotice.eFriendCircleStatus.hasNewMsg
				|| ev.getmType() == FriendCircleNotice.eFriendCircleStatus.noNewMsg) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * list点击事件
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item with id 24 clears the stored unread count and its badge. It also posts
			// noNewMsg, which reaches this activity's own FriendCircleNotice handler and redraws
			// the list.
			if (id == 24L) {
				PreferencesUtils.putSharePre(ThirdAppActivity.this,
						"circelNewMsgNum", "0");
				view.findViewById(R.id.iv_msg_tip).setVisibility(View.GONE);
				EventBus.getDefault().post(
						new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.noNewMsg));
			}
			// Position 0 is the banner header, so menu items sit one position lower in the
			// adapter.
			if (position > 0) {
				menuControl.menuItemOnClick(adapter.getItem(position - 1));
			}

		}

	}
}
