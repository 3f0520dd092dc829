/*
 * Shows the member roster for the id passed in the launching intent. onCreate reads the "ID" and
 * "NAME" extras, sets the header text and binds a RosterAdapter to the list. It then starts
 * GetPubsubMember, which fetches members off the main thread into its own list, then copies them
 * into the shared rosters list and refreshes the adapter. The adapter reads rosters directly, so
 * rosters should change only on the main thread and be followed by notifyDataSetChanged. Avatars
 * load through the image loader with rounded corners, or through Utils when a member has an empty
 * head URL.
 */
package com.mx.garrano.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.AsyncTask;
import com.mx.garrano.R;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NotifyMemberActivity extends BaseActivity implements OnClickListener {

	private ListView listView;
	private TextView contentInfo;

	private RosterAdapter rosterAdapter;

	private String memberId;
	private String memberName;
	/**
	 * Read directly by the adapter; rows from the background lookup are added on the main thread
	 * after the task finishes.
	 */
	private List<StudyRouster> rosters = new ArrayList<StudyRouster>();
	public DisplayImageOptions options;
	/**
	 * Corner radius in pixels, computed from 23dp in onCreate and shared by the rounded displayer
	 * and Utils.setHeadPhoto.
	 */
	private int headRadius;

	public class GetPubsubMember extends AsyncTask<String, Void, Integer> {
		private ProgressDialog progressDialog;
		/**
		 * Filled on the background thread and kept apart from rosters so the adapter never reads a
		 * list that is changing off the main thread.
		 */
		private List<StudyRouster> found = new ArrayList<StudyRouster>();

		/**
		 * 显示等待对话框
		 */
		private void showProgressDialog() {
			// The dialog is created lazily; dismissProgressDialog nulls it, so any later show
			// builds a fresh one.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(NotifyMemberActivity.this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getResources().getString(
						R.string.finding) + "...");
			}
			progressDialog.setCanceledOnTouchOutside(false);
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		/**
		 * 关闭等待对话框
		 */
		private void dismissProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// Runs off the main thread and appends into a list private to this task; exactly
			// one id argument is expected.
			return StudyConnectionAdapter.instance().getRosterAbility()
					.getPubsubList(arg0[0], found);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, so the results are copied into rosters here and the adapter
			// is notified right after, keeping the ListView count in step with rosters.
			dismissProgressDialog();
			rosters.addAll(found);
			rosterAdapter.notifyDataSetChanged();
			// The message appears only when the whole roster is still empty after the merge.
			if (rosters.size() == 0)
				PreferencesUtils.showMsg(NotifyMemberActivity.this,
						getResources()
								.getString(R.string.no_such_member));
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_notify_member);

		// Converts 23dp to pixels; at a display density of 2.0 this gives 46.
		headRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
						.getDisplayMetrics());

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_boy_circle)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_boy_circle)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head_boy_circle) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(headRadius)) // 设置成圆角图片
				.build();
		// The image loader is initialized here, before any getView call reaches displayImage.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

		memberId = getIntent().getStringExtra("ID");
		memberName = getIntent().getStringExtra("NAME");

		listView = (ListView) findViewById(R.id.listview);

		contentInfo = (TextView) findViewById(R.id.content_info);
		contentInfo.setText(memberName + getResources().getString(R.string.member_list));

		findViewById(R.id.left_back_layout).setOnClickListener(this);

		rosterAdapter = new RosterAdapter(NotifyMemberActivity.this);
		listView.setAdapter(rosterAdapter);

		// Starts only after the adapter is set, because onPostExecute calls
		// rosterAdapter.notifyDataSetChanged.
		new GetPubsubMember().execute(new String[] { memberId });

	}

	private class RosterAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public RosterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rosters.size();
		}

		@Override
		public Object getItem(int arg0) {
			return rosters.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// A holder is built only for a freshly inflated row and stored in its tag; recycled
			// rows reuse the holder from that tag.
			if (view == null) {
				view = inflater.inflate(R.layout.list_chat_child_item, null);
				holder = new ViewHolder();
				holder.head = (ImageView) view.findViewById(R.id.head_photo);
				holder.name = (TextView) view.findViewById(R.id.nick);
				holder.signature = (TextView) view
						.findViewById(R.id.signature);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			StudyRouster roster = rosters.get(position);
			if(null != roster) {
				holder.name.setText(roster.getNickName());

				holder.signature.setText(getResources().getString(
						R.string.account)
						+ ":" + roster.getJid());
				
	        	// Expects getHeadUrl to return non-null; a non-empty URL goes through ImageLoader
	        	// with the shared options, otherwise Utils draws the avatar at the same radius.
	        	if(roster.getHeadUrl().length()>0){
	        		ImageLoader.getInstance().displayImage(roster.getHeadUrl(),holder.head, options);
	        	}else{
	        		Utils.setHeadPhoto(NotifyMemberActivity.this, roster, holder.head, headRadius);
	        	}
			}

			return view;
		}

	}

	public final class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView signature;
		public Button addButton;
	}

	@Override
	public void onClick(View v) {
		// Only the back layout registers this listener, and tapping it closes the activity.
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		}
	}
}
