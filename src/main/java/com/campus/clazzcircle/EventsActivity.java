package com.campus.clazzcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.friends.EventsAsyc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园活动列表（菜单 activity）：分页加载活动（每页 10 条，滑到底加载下一页），
 * 点一项打开活动详情 EventsReplyActivity（activityId）。
 */
public class EventsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent to the server as the page size. It is also the hasMore threshold: any page shorter than
	 * this ends paging.
	 */
	private static final int PAGE_SIZE = 10;
	private ListView listView;
	private TextView backView;
	private TextView emptyView;
	private EventsListAdapter adapter;
	/**
	 * The adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<EventsModel> events = new ArrayList<EventsModel>();
	/**
	 * Offset of the next page. It advances by the rows actually received, e.g. 0, then 10, then 20
	 * after two full pages.
	 */
	private int start = 0;
	/**
	 * onScroll fires repeatedly while the last row stays visible. This flag keeps a second request
	 * from starting before the first returns.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	private DisplayImageOptions options;

	private AsyEvent listEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object obj) {
			// Cleared on every outcome so the next scroll to the bottom can request again.
			loading = false;
			List<EventsModel> list = (List<EventsModel>) obj;
			// Offset 0 means the first page, so old rows are dropped rather than duplicated.
			if (start == 0) {
				events.clear();
			}
			if (list != null) {
				events.addAll(list);
				start += list.size();
			}
			// A null or short page stops paging. With exactly 10 rows one more request is made,
			// and its empty or "500" reply ends it.
			hasMore = list != null && list.size() >= PAGE_SIZE;
			adapter.notifyDataSetChanged();
			// The label shows only while no row has ever been loaded. A failed later page keeps
			// the existing rows visible.
			emptyView.setVisibility(events.size() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onFailure(Object obj) {
			loading = false;
			// 首页失败（"500"）显示暂无活动，其他为网络问题
			if ("500".equals(obj)) {
				hasMore = false;
				emptyView.setVisibility(events.size() == 0 ? View.VISIBLE : View.GONE);
			} else {
				// hasMore is left unchanged here, so the next scroll to the bottom retries the
				// same offset.
				Toast.makeText(EventsActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Built once and shared by every row. The same placeholder covers loading, empty URL and
		// failure.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.defult_bg_img)
				.showImageForEmptyUri(R.drawable.defult_bg_img)
				.showImageOnFail(R.drawable.defult_bg_img)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		setContentView(createContentView());
		loadEvents();
	}

	private View createContentView() {
		// 10dp in pixels, e.g. 20px on a density 2.0 screen.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setPadding(padding, padding, padding, padding);
		backView = new TextView(this);
		backView.setText("返回");
		backView.setOnClickListener(this);
		titleBar.addView(backView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView titleView = new TextView(this);
		titleView.setText("校园活动");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		emptyView = new TextView(this);
		emptyView.setText("暂无活动");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setPadding(padding, padding * 3, padding, padding * 3);
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		listView = new ListView(this);
		adapter = new EventsListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EventsActivity.this, EventsReplyActivity.class);
				// The position indexes events directly because this list has no header views. The
				// int id travels as a String under "activityId".
				intent.putExtra("activityId", String.valueOf(events.get(position).getActivity_id()));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到最后一项时加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading) {
					loadEvents();
				}
			}
		});
		// Height 0 with weight 1 gives the list all the space left under the title bar and the
		// empty label.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private void loadEvents() {
		loading = true;
		new EventsAsyc(this, listEvent, (MyApplication) getApplication()).loadActivityList("" + PAGE_SIZE, "" + start);
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}
	}

	/** 活动列表项：活动图片、名称、起止时间、参与人数和状态 */
	private class EventsListAdapter extends BaseAdapter {
		private Context context;

		EventsListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Rows are built in code once and then reused through the tag. Only the bound data
			// changes per position.
			if (convertView == null) {
				int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(padding, padding, padding, padding);
				holder = new ItemHolder();
				holder.image = new ImageView(context);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The image is a square of 8 × the 10dp padding, i.e. 80dp.
				int size = padding * 8;
				row.addView(holder.image, new LinearLayout.LayoutParams(size, size));
				LinearLayout texts = new LinearLayout(context);
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.setPadding(padding, 0, 0, 0);
				holder.name = new TextView(context);
				holder.name.setTextSize(16);
				holder.name.setTextColor(Color.BLACK);
				holder.time = new TextView(context);
				holder.info = new TextView(context);
				texts.addView(holder.name);
				texts.addView(holder.time);
				texts.addView(holder.info);
				row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				convertView = row;
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			EventsModel model = events.get(position);
			holder.name.setText(model.getActivity_name());
			holder.time.setText(model.getActivity_start_time() + " 至 " + model.getActivity_end_time());
			// A null status shows as blank instead of the text "null".
			String status = model.getEnd_flag_desc() == null ? "" : model.getEnd_flag_desc();
			holder.info.setText(model.getJoinCount() + "人参与  " + status);
			ImageLoader.getInstance().displayImage(model.getActivity_img_url(), holder.image, options);
			return convertView;
		}
	}

	private class ItemHolder {
		ImageView image;
		TextView name;
		TextView time;
		TextView info;
	}
}
