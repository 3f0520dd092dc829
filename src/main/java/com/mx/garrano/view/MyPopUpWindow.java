/*
 * Shows a full-screen popup with a search box and a list of roster entries that match the typed
 * text. Each text change queues a query on a single background thread. The query result is posted
 * to a Handler on the creating thread, which replaces the shared rousters list and refreshes the
 * adapter. Tapping a result opens a chat, opens a roster card, or hands the entry to a listener,
 * depending on the mode given to the constructor. Tapping anywhere but the search box hides the
 * keyboard and dismisses the popup.
 */
package com.mx.garrano.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.teacherattendance.activity.SelectApproverActivity;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/*
 * 模糊搜索显示列表的popuwindow
 * */
public class MyPopUpWindow extends PopupWindow implements View.OnClickListener {
	private LayoutInflater inflater;
	public MessagesListAdapter mAdapter;
	public EditText mContenEditText;
	private Context context;
	private ListView listView;
	private View rootView;
	private List<StudyRouster> rousters = new ArrayList<>();
	private ScheduledExecutorService executor;
	public InputMethodManager imm;
	private int mode = 0;// 标识模糊搜索时跳转的页面 0跳到聊天界面，1跳到花名册卡片页
	private SelectApproverActivity.OnItemClickPopUpListener itemClickPopUpListener;// itemClick点击事件接口
	private int screenWidth = 0;// 屏幕宽度
	private String username = "";// 用于模糊搜索的账号

	/**
	 * mode selects the tap action in itemClickListener: 0 opens a chat, 1 opens a roster card, and
	 * 2 calls the listener passed to setOnItemClickListener. initViews runs before the head
	 * loaders and options are built, but the adapter reads those only in getView, and getView runs
	 * only once rousters holds rows.
	 */
	public MyPopUpWindow(Context context, int mode) {
		super(context);
		this.context = context;
		this.mode = mode;
		initViews();
		// The stored account name scopes every roster query in searchMessage.
		username = PreferencesUtils.getSharePreStr(context,
				"account_username");
		iconSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 29, context.getResources()
						.getDisplayMetrics());
		// Rounded avatars use corner radius 90 and are cached in memory and on disc. The boy
		// placeholder covers loading, an empty URL and failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		// The two loaders differ only in their placeholder drawable, and getView picks one by the
		// entry's sex field.
		maleHeadLoader = new ImageAsy(context, options,
				R.drawable.head_boy_circle);
		femaleHeadLoader = new ImageAsy(context, options,
				R.drawable.head_girl_circle);
		}

	private void initViews() {
		mAdapter = new MessagesListAdapter(context);
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.activity_popupwindow, null);
		listView = (ListView) rootView.findViewById(R.id.poplistview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		mContenEditText = (EditText) rootView.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);
		Button cancelButton = (Button) rootView
				.findViewById(R.id.button_search);
		cancelButton.setOnClickListener(this);
		mContenEditText.setOnEditorActionListener(editorActionListener);
		mContenEditText.addTextChangedListener(textWatcher);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard's visibility while the popup is being built.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		setContentView(rootView);
		// Alpha 0xb0 (176 of 255) dims the screen behind the content to about 69 percent black.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Focusable lets the search EditText inside the popup take keyboard input.
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.AnimTop2);
		// A tap on the backdrop reaches the default branch of onClick and dismisses the popup.
		rootView.setOnClickListener(this);
		screenWidth = DeviceUtils.getScreenWidth(context);
	}

	/**
	 * Reads the outer rousters list directly, so new results show only after the handler changes
	 * that list and calls notifyDataSetChanged.
	 */
	public class MessagesListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;

		public MessagesListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Re-read on every call so the row count follows the latest search result.
			count = rousters.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return rousters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused. The ViewHolder kept in the tag avoids
			// repeated findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_chat_child_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.nick);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.head_photo);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_groupName);
				holder.message = (TextView) convertView
						.findViewById(R.id.signature);
				holder.des = (TextView) convertView
						.findViewById(R.id.rouster_des);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final StudyRouster rouster = rousters.get(position);
			holder.message.setText("来自:" + rouster.getGroupName());
			if (rouster != null) {
				// A null or empty nickname falls back to the jid.
				if (rouster.getNickName() != null
						&& !"".equals(rouster.getNickName())) {
					holder.name.setText(rouster.getNickName());
				} else {
					holder.name.setText(rouster.getJid());
				}
				holder.time.setText(rouster.getGroupName());
				byte[] headByte = rouster.getHeadImage();
				// Stored head bytes take priority over a URL. The bytes are decoded twice, once to
				// test them and once to round the corners.
				if (headByte != null && headByte.length > 0
						&& Utils.Bytes2Bimap(headByte) != null) {
					Bitmap bitmap = ImageTools.toRoundCorner(Utils
							.Bytes2Bimap(headByte), 90, 0);
					holder.headPhoto.setImageBitmap(bitmap);
				} else if ("Y".equals(rouster.getSex())) {
					maleHeadLoader.showImage(rouster.getHeadUrl(),
							holder.headPhoto);
				} else {
					femaleHeadLoader.showImage(rouster.getHeadUrl(),
							holder.headPhoto);
				}
				// Only a SelectApproverActivity host shows the description line and gets a row
				// click that passes this entry to its onFresh.
				if (context instanceof SelectApproverActivity) {
					holder.des.setVisibility(View.VISIBLE);
					holder.des
							.setText(((SelectApproverActivity) context)
									.getSelectApproversDes(rouster));
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((SelectApproverActivity) context)
									.onFresh(rouster);
						}
					});
				}
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView headPhoto;
		public TextView name;
		public TextView time;
		public TextView type;
		public TextView message;
		public TextView des;
		public BadgeView badgeView;
	}

	/**
	 * Modes 0 and 1 dismiss the popup before starting the next activity. Mode 2 keeps the popup
	 * open and hands the entry to itemClickPopUpListener, which must be set first. Any other mode
	 * does nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mode == 1) {
				dismiss();
				StudyRouster rouster = rousters.get(position);
				if (rouster != null) {
					Intent intent = new Intent();
					// In this mode the context must be an Activity for this cast to succeed.
					intent.setClass((Activity) context,
							RousterCardActivity.class);
					intent.putExtra("rouster", rouster);
					context.startActivity(intent);
				}
			} else if (mode == 0) {
				dismiss();
				StudyRouster rouster = rousters.get(position);
				if (rouster != null) {
					Intent intent = new Intent();
					// ChatActivity receives only the jid, under the key "ID".
					intent.putExtra("ID", rouster.getJid());
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			} else if (mode == 2) {
				StudyRouster rouster = rousters.get(position);
				itemClickPopUpListener.OnItemClick(rouster);
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Taps on the search box are ignored so the popup stays open. The cancel button and the
		// backdrop hide the keyboard and dismiss.
		switch (v.getId()) {
		case R.id.search_edit:
			break;
		default:
			imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0);
			dismiss();
			break;
		}
	}

	/**
	 * 软键盘完成键点击事件
	 * */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Done wipes the result list and the text. Setting empty text also fires
			// afterTextChanged, which clears the list again and refreshes. Returning true for
			// every action means the editor never applies its default handling.
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				rousters.clear();
				mAdapter.notifyDataSetChanged();
				mContenEditText.setText("");
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							mContenEditText.getWindowToken(), 0);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * editext中的内容改变监听
	 * */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty, but a non-blank query is sent untrimmed.
			if (s.toString().trim().length() != 0) {
				startSearchInBackground(s.toString());
			} else {
				rousters.clear();
				// A message with no obj makes the handler only refresh the already cleared list.
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created on the thread that builds the popup, so list changes and adapter refreshes happen
	 * there and not on the search thread. A message whose obj is null only refreshes.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(final Message msg) {
			if (msg.obj != null) {
				rousters.clear();
				rousters.addAll((List<StudyRouster>) msg.obj);
			}
			mAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		};
	};

	private int iconSize;

	/**
	 * 开启一个后台线程，查询关键字
	 * */
	private void startSearchInBackground(final String keyword) {
		// Created lazily with one thread, so queued searches run one at a time in typing order and
		// post their results in that order.
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(1);
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				searchMessage(keyword);
			}
		});
	}

	/**
	 * 查询花名册
	 * */
	public synchronized void searchMessage(final String keyword) {
		// 加密
		String encryKey = Utils.encrypt(keyword);
		if (encryKey.endsWith("=")) {
			encryKey.substring(0, encryKey.length() - 1);
		} else if (encryKey.endsWith("==")) {
			encryKey.substring(0, encryKey.length() - 2);
		}
		// Each query hands a new list to the handler, so the handler never reads a list that the
		// search thread is still filling.
		List<StudyRouster> result = new ArrayList<>();
		// Fills result in place with rows matching keyword, scoped to the signed-in account from
		// username.
		DBManager.Instance(context).getRousterDb()
				.queryRousterBySearch(keyword, username, result);
		// This runs on the executor thread, so the list update and adapter refresh are handed to handler.
		handler.obtainMessage(0, result).sendToTarget();
	}
	private ImageAsy maleHeadLoader;
	private ImageAsy femaleHeadLoader;
	public DisplayImageOptions options;

	/**
	 * The Runnable needs an Activity context. The new height is written into the root view's
	 * existing layout params.
	 */
	public void setListHeight(final int height) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootView.getLayoutParams().height = height;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Needed before the first item tap in a mode 2 popup.
	 */
	public void setOnItemClickListener(
			SelectApproverActivity.OnItemClickPopUpListener itemClickPopUpListener) {
		this.itemClickPopUpListener = itemClickPopUpListener;
	}

}
