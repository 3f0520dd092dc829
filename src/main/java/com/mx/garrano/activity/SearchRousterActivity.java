/*
 * Searches for contacts by keyword and sends friend requests to them. The text watcher shows the
 * search button only while the input is non-empty. A tap clears the shared rousters list and runs
 * a SearchRouster task, whose results are appended to that list in onPostExecute and rendered by
 * RousterAdapter. Each row shows either an "already added" label or an add button, based on the
 * local roster database. The add button stores the row in selectedRouster and opens
 * AddFriendselGroupActivity with request code 1. onActivityResult then builds a StudyMessage for
 * that contact and passes it to EncodeSendMessageThread. The send outcome returns as an
 * IRosterEvent through EventBus, which is registered in onCreate and unregistered in onDestroy; on
 * success selectedRouster is inserted into the add-roster table.
 */
package com.mx.garrano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.AsyncTask;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.service.StudyService;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchRousterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText keywordInput;
	private ListView listView;
	private RousterAdapter adapter;
	private LinearLayout promptLayout;
	/**
	 * Corner radius in pixels, used both for the image loader's rounded display and for the Utils
	 * fallback avatar.
	 */
	private int avatarRadius;
	private Button searchButton;

	/**
	 * Set only by a row's add button. onActivityResult and onEventMainThread later read it,
	 * because neither receives the row itself.
	 */
	private StudyRouster selectedRouster;
	public DisplayImageOptions options;

	/**
	 * Backs the adapter and is touched only on the main thread: cleared in onClick and filled in
	 * onPostExecute.
	 */
	private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			String keyString = s.toString();
			// Emptying the field also shows the prompt again. Typing only shows the button; the
			// prompt is hidden later, when a search returns results.
			if (keyString.length() == 0) {
				searchButton.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);
			} else {
				searchButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 with a "studyGroup" marks a group chosen in AddFriendselGroupActivity; any
		// other result, such as backing out or confirming with no group, sends nothing.
		if (requestCode == 1 && resultCode == 200 && data.hasExtra("studyGroup")) {
			// 加好友时选择分组返回
			StudyGroup group = (StudyGroup) data
					.getSerializableExtra("studyGroup");
			// The chosen group id is written into selectedRouster, so the row inserted on a
			// successful send carries that group.
			selectedRouster.setGroupId(group.getGroupId());
			StudyMessage message = new StudyMessage();
			StudyRouster mine = KernerHouse.instance().getMyInfo(
					SearchRousterActivity.this);
			// Without the user's own profile no request is sent. An empty nickname falls back to
			// the JID, giving "<jid>请求添加您为好友".
			if (mine == null) {
				Toast.makeText(SearchRousterActivity.this, "获取个人信息失败，请重试", 0)
						.show();
				return;
			} else if (mine.getNickName().length() != 0) {
				message.setTextContent(mine.getNickName()
						+ "请求添加您为好友");
			} else {
				message.setTextContent(mine.getJid()
						+ "请求添加您为好友");
			}
			message.setMessageType(200);
			message.setToName(selectedRouster.getNickName());
			message.setToImageURL(selectedRouster.getHeadUrl());
			message.setToJid(selectedRouster.getJid());
			// Sending continues outside this method. Its result arrives as an IRosterEvent handled
			// in onEventMainThread.
			new EncodeSendMessageThread(SearchRousterActivity.this,
					message, 0).excueThread();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_back_layout) {
			finish();
		} else if (v == searchButton) {
			// 搜索联系
			String searchString = keywordInput.getText().toString();
			if (searchString.length() == 0) {
				PreferencesUtils.showMsg(SearchRousterActivity.this, getResources()
						.getString(R.string.account_null));
				return;
			}
			if (!StudyApplication.mIsNetConnect) {
				PreferencesUtils.showMsg(SearchRousterActivity.this, getResources()
						.getString(R.string.net_error));
				return;
			}
			// The shared list is cleared before the task starts; the task copies its results into
			// rousters on the main thread when it finishes.
			rousters.clear();
			adapter.notifyDataSetChanged();
			// If the task cannot be started, StudyService is started instead and no search runs,
			// so the list stays empty.
			try {
				// The emptiness check above uses the untrimmed text. An input of only spaces
				// therefore passes it and is searched as an empty string.
				new SearchRouster().execute(searchString.trim());
			} catch (Exception e) {
				startService(new Intent(SearchRousterActivity.this,
						StudyService.class));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_rouster);
		TextView contentTextView = (TextView) findViewById(R.id.content_info);
		contentTextView.setText("添加好友");

		// Converts 23 dp to pixels with int truncation. For example, at density 2.0 this gives 46.
		avatarRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
						.getDisplayMetrics());
		searchButton = (Button) findViewById(R.id.button_search);
		keywordInput = (EditText) findViewById(R.id.content);
		promptLayout = (LinearLayout) findViewById(R.id.linear_prompt);
		keywordInput.addTextChangedListener(textWatcher);
		searchButton.setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(avatarRadius)).build();
		// Must run before getView calls displayImage, which happens once the adapter is attached
		// below.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		this.findViewById(R.id.left_back_layout).setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.listview);
		adapter = new RousterAdapter(this);
		listView.setAdapter(adapter);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(IRosterEvent event) {
		// An exception from the insert or the toast is swallowed, so a failed insert shows no
		// success message.
		if (event.getRousterOperate() == IRosterEvent.RousterOperate.addsendsuccess) {
			// 添加流程已发送
			try {
				DBManager.Instance(SearchRousterActivity.this).getAddRousterDb()
						.insertRouster(selectedRouster);
				Toast.makeText(SearchRousterActivity.this, "好友申请发送成功", 0).show();
			} catch (Exception e) {
			}
		} else if (event.getRousterOperate() == IRosterEvent.RousterOperate.addsendfail) {
			// 添加流程发送失败
			Toast.makeText(SearchRousterActivity.this, "好友申请发送失败", 0).show();
		}
		// Runs for either outcome, so visible rows re-query the friend table and can switch from
		// the button to the label.
		adapter.notifyDataSetChanged();
	}

	private class RousterAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RousterAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return rousters.size();
		}

		@Override
		public Object getItem(int position) {
			return rousters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder2 holder;
			if (view == null) {
				view = inflater.inflate(R.layout.list_search_item, null);
				view.setBackgroundColor(0xfff4f4f4);
				holder = new ViewHolder2();
				holder.headPhoto = (ImageView) view
						.findViewById(R.id.head_photo);
				holder.nick = (TextView) view.findViewById(R.id.nick);
				holder.signature = (TextView) view.findViewById(R.id.signature);
				holder.addButton = (Button) view
						.findViewById(R.id.add_rouster_button);
				holder.alreadyAddedText = (TextView) view
						.findViewById(R.id.add_rouster_already);
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}

			final StudyRouster rouster = rousters.get(position);
			// Queries the database each time a row is bound. Only a result of exactly 1 counts as
			// already a friend.
			if (DBManager.Instance(SearchRousterActivity.this).getRousterDb()
					.queryUserIsFriend(rouster.getJid()) == 1) {
				holder.addButton.setVisibility(View.GONE);
				holder.alreadyAddedText.setVisibility(View.VISIBLE);
			} else {
				holder.addButton.setVisibility(View.VISIBLE);
				holder.alreadyAddedText.setVisibility(View.GONE);
			}
			if (rouster != null) {
				holder.nick.setText(rouster.getNickName());
				holder.signature
						.setText(getResources().getString(R.string.account)
								+ ":" + rouster.getJid());
				// A non-empty URL loads through ImageLoader with the rounded, cached options.
				// Otherwise Utils draws the avatar at the same radius.
				if (rouster.getHeadUrl() != null
						&& rouster.getHeadUrl().length() > 0) {
					ImageLoader.getInstance().displayImage(rouster.getHeadUrl(),
							holder.headPhoto, options);
				} else {
					Utils.setHeadPhoto(SearchRousterActivity.this,
							rouster, holder.headPhoto, avatarRadius);
				}
				// Listeners are attached again on every bind because rows are recycled, so each
				// closure must capture the row's current rouster.
				holder.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StudyApplication.mIsNetConnect) {
							PreferencesUtils.showMsg(SearchRousterActivity.this,
									getResources().getString(R.string.net_error));
							return;
						}
						// Saved to the field because the group choice comes back through
						// onActivityResult, which has no row reference.
						selectedRouster = rouster;
						Intent intent = new Intent(SearchRousterActivity.this,
								AddFriendselGroupActivity.class);
						startActivityForResult(intent, 1);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SearchRousterActivity.this,
								RousterCardActivity.class);
						intent.putExtra("rouster", rouster);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
			}
			return view;
		}
	}

	/**
	 * Holds a row's child views, stored with setTag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder2 {
		public Button addButton;
		public TextView nick;
		public TextView signature;
		public TextView alreadyAddedText;
		public ImageView headPhoto;
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground fills the task-local found list, and
	 * onPostExecute merges it into rousters. The Integer result is not used.
	 */
	public class SearchRouster extends AsyncTask<String, Void, Integer> {
		private ProgressDialog progressDialog;
		private final List<StudyRouster> found = new ArrayList<StudyRouster>();

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgress();
			rousters.addAll(found);
			// With zero results the prompt stays visible and a "not found" message is shown after
			// the refresh.
			if (rousters.size() > 0) {
				promptLayout.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			if (rousters.size() == 0) {
				PreferencesUtils.showMsg(SearchRousterActivity.this, getResources()
						.getString(R.string.not_search_people));
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// searchRouster appends into a task-local list from the background thread; it is copied
			// into rousters and the adapter notified later in onPostExecute on the main thread.
			return StudyConnectionAdapter.instance().getRosterAbility()
					.searchRouster(params[0], found);
		}

		private void showProgress() {
			// Built lazily on each run. dismissProgress clears the field, so a later search
			// creates a fresh dialog.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(SearchRousterActivity.this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getResources().getString(
						R.string.finding));
			}
			progressDialog.setCanceledOnTouchOutside(false);
			if (progressDialog != null)
				progressDialog.show();
		}

		private void dismissProgress() {
			if (progressDialog != null) {
				// Clearing the reference lets showProgress rebuild the dialog the next time a
				// search starts.
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
