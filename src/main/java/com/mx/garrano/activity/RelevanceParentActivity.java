/*
 * Shows a list of the parents linked to the signed-in account, under the title "家长信息". On creation
 * it reads the account name and token from shared preferences, registers with EventBus and asks
 * the application's network interface for the related-user list. The JSON reply is parsed into
 * RelativeInfo entries in the shared relatives list, entries with a repeated jid are dropped, and
 * a RelativeAdapter renders each entry's nickname, note name and rounded avatar. The OK button
 * opens AddParentActivity, and an AddParentEvent of type 0 triggers the same load again.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.Interceptor.AddParentEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelevanceParentActivity extends Activity implements View.OnClickListener {
	/**
	 * 获取验证信息
	 */
	private String username = "";
	/**
	 * Read from the "TOKEN" preference in onCreate and passed with username to getRelateDuser.
	 */
	private String token = "";

	private ListView listView;

	private String reservedText1 = "";
	private String reservedText2 = "";
	private String reservedText3 = "";
	private String reservedText4 = "";
	private String reservedText5 = "";

	private RelativeLayout backLayout;

	private Button okButton;
	private RelativeAdapter adapter;
	/**
	 * Never cleared between loads, so a reload appends to the earlier entries and relies on the
	 * jid de-duplication to drop the repeats; each adapter wraps this same list.
	 */
	private ArrayList<RelativeInfo> relatives = new ArrayList<RelativeInfo>();
	/**
	 * Activity-level holder that every getView call overwrites, so it refers only to the most
	 * recently bound row.
	 */
	public ViewHolder2 viewHolder;

	/**
	 * View如果提前设置了tag，就会走该ViewHolder
	 */
	private class ViewHolder2 {
		public TextView roleText;
		public TextView nickText;
		public ImageView headImage;

	}

	/**
	 * One entry per element of the reply's "userlist" array.
	 */
	private class RelativeInfo {
		String nickname;//昵称
		String headImageUrl;//头像
		String jid;//jid
		String noteName;//用户备注名
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.left_back_layout);
		TextView tv = (TextView) findViewById(R.id.content_info);
		tv.setText("家长信息");
		listView = (ListView) findViewById(R.id.activity_list_parent);
		okButton = (Button) findViewById(R.id.ok);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	/**
	 * 加载亲友关系
	 */
	private void loadRelatives() {
		try {
			((MyApplication) getApplication()).getNetInterFace().getRelateDuser(token, username,
					new HttpGetNetData.HttpGetInterFace() {
						@Override
						public void onStart() {
						}

						@Override
						public void onResult(String result) {
							try {
								if (result.length() > 0) {
									JSONObject object = new JSONObject(result);
									// Only a Boolean false "ret" shows the server message; any
									// other value is treated as success and "userlist" is read.
									if (object.get("ret").equals(false)) {
										Toast.makeText(RelevanceParentActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
									} else {
										JSONArray jsonArray = object.getJSONArray("userlist");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray.getJSONObject(i);
											RelativeInfo relative = new RelativeInfo();
											relative.headImageUrl = jsonObject.getString("himg");
											relative.nickname = jsonObject.getString("nickname");
											relative.jid = jsonObject.getString("jid");
											relative.noteName = jsonObject.getString("notename");
											relatives.add(relative);
										}

										// 按 jid 去重
										for(int i = 0;i < relatives.size() -1;i++){
											// Walks backward from the end so remove(j) never
											// shifts an index still to be visited, and the
											// earliest entry for each jid survives. With jids
											// [a,b,a,c,b], i=0 removes the a at index 2 giving
											// [a,b,c,b], then i=1 removes the last b giving
											// [a,b,c]; the outer bound re-reads size after each
											// removal.
											for(int j = relatives.size() - 1;j > i;j--){
												if(relatives.get(j).jid.equals(relatives.get(i).jid)){
												    relatives.remove(j);
												}
											}
										}

										// A fresh adapter is set on every successful load instead
										// of notifying the old one.
										adapter = new RelativeAdapter(relatives, RelevanceParentActivity.this);
										listView.setAdapter(adapter);
									}
								} else {
									// An empty reply string is reported as a network error and the
									// list is left as it was.
									Toast.makeText(RelevanceParentActivity.this, DateUtil.getString(RelevanceParentActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}
						}
					});
		} catch (Exception e) {
		}

	}

	class RelativeAdapter extends BaseAdapter {

		private ArrayList<RelativeInfo> items;
		private Context context;

		public RelativeAdapter(ArrayList<RelativeInfo> items, Context context) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Cleared first so the field holds only the holder found or built for this row.
			viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_relevance_item, null);
				viewHolder = new ViewHolder2();
				viewHolder.roleText = (TextView) convertView.findViewById(R.id.tv_role1);
				viewHolder.roleText.setVisibility(View.VISIBLE);
				viewHolder.nickText = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.headImage = (ImageView) convertView
						.findViewById(R.id.head_photo);
				convertView.setTag(viewHolder);
			} else {
				// Recycled rows carry the holder stored by setTag, which skips the findViewById
				// lookups.
				viewHolder = (ViewHolder2) convertView.getTag();
			}

			viewHolder.nickText.setText(items.get(position).nickname);
			viewHolder.roleText.setText(items.get(position).noteName);
			// No display options are passed; the listener below applies the rounded-corner bitmap
			// itself.
			ImageLoader.getInstance().displayImage(items.get(position).headImageUrl, viewHolder.headImage, null, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					// On failure the bundled head_boy image is shown, rounded with a radius of 8
					// rather than the 4 used for loaded avatars.
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
					((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// A completed load with a null bitmap falls back to the same default image as
					// a failure.
					if (bitmap != null) {
						((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bitmap, 4, 1));
					} else {
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
						((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back_layout:
				finish();
				break;
			case R.id.ok:
				// Opens the add screen; on return the list is refreshed only by an AddParentEvent,
				// not by this activity's lifecycle.
				Intent intent = new Intent(RelevanceParentActivity.this, AddParentActivity.class);
		 		startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relevance_parent);

		// Credentials come from the preference keys "account_username" and "TOKEN".
		username = PreferencesUtils.getSharePreStr(RelevanceParentActivity.this, "account_username");
		token = PreferencesUtils.getSharePreStr(RelevanceParentActivity.this, "TOKEN");
		// Must be paired with the unregister in onDestroy so EventBus stops delivering to a
		// finished activity.
		EventBus.getDefault().register(this);

		// 加载亲友关系，参数 username token
		loadRelatives();
		// 初始化ui
		initViews();
		// 绑定监听
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the UI thread, so the list can be
	 * rebuilt here directly.
	 */
	public void onEventMainThread(AddParentEvent event) {
		if (event != null) {
			// Only event type 0 reloads; other types and null events are ignored.
			if (event.getType() == 0) {
				loadRelatives();
			}
		}
	}
}
