/*
 * Shows one contact's profile card. onCreate takes the rouster passed in the intent and binds what
 * the local roster database holds for it. GetPersonCard then posts token, jid and basetoken to the
 * user-info endpoint, merges the reply into that same rouster object and into the database, and
 * rebinds on the main thread. Click handlers open chat, SMS or a phone call, and a bottom popup
 * lets the user add or delete the friend or open a complaint page. After a group is picked, a
 * friend request is sent. The rouster, children, friendState and phoneVisible fields are shared
 * between the network task, the binding code, the adapter and the click handlers.
 */
package com.mx.garrano.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.AsyncTask;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyChild;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotificationChatActivity;
import com.mx.garrano.utils.HanZiToPinYin;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RousterCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Loads the full profile off the main thread and rebinds afterwards. The String params are
	 * ignored and the result is always 0, so onPostExecute runs bindData even when the request or
	 * the parsing failed.
	 */
	public class GetPersonCard extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("token", com.campus.conmon.PreferencesUtils.getSharePreStr(RousterCardActivity.this, "TOKEN"));
			postData.put("jid", rouster.getJid());
            postData.put("basetoken", Tools.getBasetoken());
			try {
				// syncPost blocks this worker thread. Any exception from the post or from parsing
				// is printed and swallowed, which leaves rouster and children as they were before
				// the call.
				String resultData = new OKGoUtil().syncPost(StudyApplication.GET_USER_INFO, postData,
						RousterCardActivity.this);
				try {
					getRousterCardInfo(resultData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// bindData has just built a new RelatedAdapter over the current children list, so this
			// notify acts on that new adapter.
			bindData();
			relatedAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
		}
	}

	private ImageView userImage;
	private TextView nicknameText;
	private ImageView sexImage;
	private TextView xuexinIdText;
	private TextView areaText;
	private TextView unitText;
	private TextView contentInfoText;
	private TextView jobText;
	private TextView phoneText;
	private TextView signText;
	private ImageView smsButton;
	private ImageView telButton;
	private Button sendButton;
	private ListViewInScrollView relatedList;
	private RelatedAdapter relatedAdapter;
	private LinearLayout parentLayout;
	/**
	 * Read from the intent extra "type" and defaults to 0. A value of 1 hides the send button and
	 * the related list in initViews. The addFriend event sets it back to 0.
	 */
	private int cardType;
	private ImageView moreButton;
	private StudyRouster myRouster;
	private ImageAsy maleImageLoader;
	private ImageAsy femaleImageLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * Half of the 46dp head size, in pixels. On a density of 2.0 it is 23 * 2 = 46px, so a decoded
	 * avatar is rounded at a diameter of 92px.
	 */
	private int avatarRadius;

	private void initViews() {
		moreButton = (ImageView) findViewById(R.id.pwd_set);
		moreButton.setImageResource(R.drawable.btn_title_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(this);
		smsButton = (ImageView) findViewById(R.id.sms);
		telButton = (ImageView) findViewById(R.id.tel);
		smsButton.setOnClickListener(this);
		telButton.setOnClickListener(this);

		userImage = (ImageView) findViewById(R.id.user_img);

		nicknameText = (TextView) findViewById(R.id.user_nickname);
		sexImage = (ImageView) findViewById(R.id.sex_img);
		xuexinIdText = (TextView) findViewById(R.id.xuexin_id);
		areaText = (TextView) findViewById(R.id.area);
		unitText = (TextView) findViewById(R.id.unit);
		relatedList = (ListViewInScrollView) findViewById(R.id.parent_information_list);

		parentLayout = (LinearLayout) findViewById(R.id.parent_LinearLayout);
		sendButton = (Button) findViewById(R.id.button_send);
		// initViews reads cardType, rouster and currentUsername, so onCreate must set all three
		// before calling it.
		if (cardType == 1) {
			sendButton.setVisibility(View.GONE);
			relatedList.setVisibility(View.GONE);
		}
		// On the user's own card, the send button, the related list and the more button are all
		// hidden. This works because currentUsername is trimmed and the comparison is with the
		// jid.
		if(currentUsername.equals(rouster.getJid())){
			sendButton.setVisibility(View.GONE);
			relatedList.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		}
		contentInfoText = (TextView) findViewById(R.id.content_info);
		jobText = (TextView) findViewById(R.id.job);
		phoneText = (TextView) findViewById(R.id.phone);
		signText = (TextView) findViewById(R.id.sign);
		sendButton.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		desXuexinIdText = (TextView) findViewById(R.id.des_xuexin_id);
		PlatFormUtils.setPhoneClient(desXuexinIdText);
	}

	private StudyRouster rouster;
	/**
	 * Related contacts parsed from the server's "child" array. The list starts empty and is
	 * replaced as a whole by getRousterCardInfo, never edited in place.
	 */
	private ArrayList<StudyChild> children = new ArrayList<StudyChild>();
	/**
	 * Prefers the database copy found by jid, with an empty first argument. After
	 * getRousterCardInfo has saved the merged profile, that saved row is what gets shown. If no
	 * row exists, the rouster from the intent stays in use.
	 */
	private void bindData() {
		StudyRouster bRouster = DBManager.Instance(RousterCardActivity.this).getRousterDb().queryByJid("", rouster.getJid());
		if (bRouster != null) {
			this.rouster = bRouster;
		}
		contentInfoText.setText("个人资料");
			xuexinIdText.setText(rouster.getJid());
			nicknameText.setText(rouster.getNickName());
			areaText.setText(rouster.getLocal());
			unitText.setText(rouster.getORGNAME());
			// A null or empty role shows a fixed placeholder text, and the phone field below does
			// the same for a null or empty phone.
			if (rouster.getROLE() != null && rouster.getROLE().length() != 0) {
				jobText.setText(rouster.getROLE());
			} else {
				jobText.setText("无");
			}
			if (rouster.getPhone() != null && rouster.getPhone().length() != 0) {
			phoneText.setText(rouster.getPhone());
		} else {
			phoneText.setText("保密");
			}
			signText.setText(rouster.getSignature());
			rouster.getStatus();
			// The avatar is taken from the stored head bytes first, decoded and rounded. If there
			// are no bytes or decoding returns null, the head URL is loaded instead: through the
			// male loader when sex is "Y", and through the female loader otherwise.
			byte[] b = rouster.getHeadImage();
			if (b != null && b.length > 0) {
				Bitmap bitmap = Utils.Bytes2Bimap(b);
				if (bitmap != null) {
                    userImage.setImageBitmap(ImageTools.bitmap2Round(bitmap, avatarRadius * 2));
				} else {
					if ("Y".equals(rouster.getSex())) {
						maleImageLoader.showImage(rouster.getHeadUrl(), userImage);
					} else {
						femaleImageLoader.showImage(rouster.getHeadUrl(), userImage);
					}
				}
			} else {

				if ("Y".equals(rouster.getSex())) {
					maleImageLoader.showImage(rouster.getHeadUrl(), userImage);
				} else {
					femaleImageLoader.showImage(rouster.getHeadUrl(), userImage);
				}
			}
			String sex = rouster.getSex();
			// toType 4 hides the sex icon and the id. The same value makes the send button open
			// NotificationChatActivity instead of ChatActivity.
			if (rouster.getToType() == 4) {
				sexImage.setVisibility(View.GONE);
				xuexinIdText.setVisibility(View.GONE);
			}
			// Only "N" shows the woman icon. Any other value, null included, shows the man icon,
			// while the avatar branch above picks the male loader only for "Y".
			if ("N".equals(sex)) {
				sexImage.setImageResource(R.drawable.woman);
			} else {
				sexImage.setImageResource(R.drawable.man);
			}
			// This shows the SMS and call buttons only for a non-empty phone. setPhoneShow at the
			// end of this method then sets their visibility again.
			if (rouster.getPhone() != null && rouster.getPhone().length() > 0) {
				smsButton.setVisibility(View.VISIBLE);
				telButton.setVisibility(View.VISIBLE);
			}

			// The parent layout is only ever made visible here. Nothing in this class hides it
			// again.
			if (children.size() > 0) {
				parentLayout.setVisibility(View.VISIBLE);
			}

			// A fresh adapter is made on every call, including the call from onPostExecute, so the
			// list always reflects the current children field.
			relatedAdapter = new RelatedAdapter(children);
			relatedList.setAdapter(relatedAdapter);
			setPhoneShow(rouster);
	}

	private Dialog bottomDialog;
	/**
	 * The dialogShowing guard keeps a second popup from stacking on the first. The dismiss
	 * listener resets it. The first button's text depends on friendState, which onClick reads from
	 * the database just before calling this. All three buttons route back to this activity's
	 * onClick by their ids.
	 */
	private void showMorePopup() {
		if (!dialogShowing) {
			bottomDialog = new Dialog(this, R.style.alertdialog_theme);
			String btn1 = "";
			// 1是已经是好友了
			if (friendState == 1) {
				btn1 = getResources().getString(R.string.delete_rouster);
			} else {
				btn1 = getResources().getString(R.string.add_rouster);
			}
			View inflate = View.inflate(this, R.layout.friend_bottom_popupwindow, null);
			((Button) inflate.findViewById(R.id.btn_text)).setText(btn1);
			((Button) inflate.findViewById(R.id.btn_text)).setOnClickListener(this);
			((Button) inflate.findViewById(R.id.btn_photo)).setVisibility(View.GONE);
			((Button) inflate.findViewById(R.id.btn_album)).setVisibility(View.GONE);
			((Button) inflate.findViewById(R.id.btn_video)).setText("投诉");
			((Button) inflate.findViewById(R.id.btn_video)).setOnClickListener(this);
			((Button) inflate.findViewById(R.id.btn_cancle)).setOnClickListener(this);
			bottomDialog.setContentView(inflate);
			Window dialogWindow = bottomDialog.getWindow();
			// 把弹出框设置在底部
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// With bottom gravity, y is an offset up from the bottom edge. The width is the screen
			// width minus 120px, so a 1080px screen gives a 960px popup.
			lp.y = 50;
			lp.width = DeviceUtils.getScreenWidth(RousterCardActivity.this) - 120;
			dialogWindow.setAttributes(lp);
			bottomDialog.setCanceledOnTouchOutside(true);
			bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					dialogShowing = false;
				}
			});
			bottomDialog.show();
			// The flag is set right after show. It stays true until the dismiss listener runs,
			// whether the dialog was closed by a button or by an outside touch.
			dialogShowing = true;
		}
	}

	private boolean dialogShowing = false;
	/**
	 * The value of queryUserIsFriend for this jid. It is refreshed each time the more button is
	 * tapped and read later by the btn_text branch.
	 */
	private int friendState = 0;
	@Override
	public void onClick(View v) {
		// The send button is matched by reference and every other view by its id. The popup
		// buttons are not fields, so they can only be told apart by id.
		if (v == sendButton) {
			Intent intent = new Intent();
			if (rouster.getToType() == 4) {
				intent.putExtra("ID", rouster.getJid());
				intent.putExtra("NAME", rouster.getNickName());
				intent.setClass(RousterCardActivity.this, NotificationChatActivity.class);
				startActivity(intent);
			} else {
				intent.putExtra("ID", rouster.getJid());
				intent.setClass(RousterCardActivity.this, ChatActivity.class);
				startActivity(intent);
			}
			// The card is finished after opening a chat, so going back from the chat skips this
			// screen.
			finish();
		} else if (v.getId() == R.id.left_back_layout) {
			finish();
		} else if (v.getId() == R.id.sms) {
			Uri uri = Uri.parse("smsto:" + rouster.getPhone());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (v.getId() == R.id.tel) {
			// ACTION_CALL places the call directly rather than opening the dialer. Android
			// requires the CALL_PHONE permission for this.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + rouster.getPhone()));
			startActivity(intent);
		} else if (v.getId() == R.id.pwd_set) {
			// Re-reading the friend state here keeps the popup label right after a friend was
			// added or removed elsewhere.
			friendState = DBManager.Instance(RousterCardActivity.this).getRousterDb().queryUserIsFriend(rouster.getJid());
			showMorePopup();
		} else if (v.getId() == R.id.btn_cancle) {
			if (bottomDialog != null) {
				bottomDialog.dismiss();
			}
		} else if (v.getId() == R.id.btn_text) {
			if (bottomDialog != null) {
				bottomDialog.dismiss();
			}
			// This uses friendState as it was read when the popup was opened.
			if (friendState == 1) {
				Tools.showDeleteFriendDialog(RousterCardActivity.this, rouster);
			} else {
				Intent intent = new Intent(RousterCardActivity.this, AddFriendselGroupActivity.class);
				// Request code 1 is matched in onActivityResult, where a group must come back
				// before the friend request is sent.
				startActivityForResult(intent, 1);
			}
		} else if (v.getId() == R.id.btn_video) {
			if (bottomDialog != null) {
				bottomDialog.dismiss();
			}
			// The complaint page URL is built from the stored questionUrl, the user's own account
			// name and this card's jid, with complainturl left empty.
			String url = PreferencesUtils.getSharePreStr(RousterCardActivity.this, "questionUrl")
					+ "/web/phoneComplaintsPage.action?usercode="
					+ PreferencesUtils.getSharePreStr(RousterCardActivity.this, "account_username") + "&complaintusercode="
					+ rouster.getJid() + "&complainturl=";
			Intent intent = new Intent(RousterCardActivity.this, WebviewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "投诉");
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with the result code 200 is handled. The returned intent must carry a
		// serializable "studyGroup", and its group id is stored on the rouster before the request
		// is sent.
		if (requestCode == 1 && resultCode == 200) {
			StudyGroup sg = (StudyGroup) data.getSerializableExtra("studyGroup");
			rouster.setGroupId(sg.getGroupId());
			StudyMessage message = new StudyMessage();
			// myRouster is loaded once in onCreate. If it was null then, no request is sent and
			// only a toast is shown.
			if (myRouster == null) {
				Toast.makeText(RousterCardActivity.this, "获取个人信息失败，请重试", Toast.LENGTH_SHORT).show();
			} else {
				// The request text uses the user's own nickname, or falls back to the jid when the
				// nickname is empty.
				if (myRouster.getNickName().length() != 0) {
					message.setTextContent(myRouster.getNickName() + "请求添加您为好友");
				} else {
					message.setTextContent(myRouster.getJid() + "请求添加您为好友");
				}
				message.setMessageType(200);// 好友申请
				message.setToName(rouster.getNickName());
				message.setToImageURL(rouster.getHeadUrl());
				message.setToJid(rouster.getJid());
				// The message is handed to EncodeSendMessageThread and started with excueThread.
				// This method does not wait for the outcome.
				EncodeSendMessageThread eThread = new EncodeSendMessageThread(RousterCardActivity.this, message, 0);
				eThread.excueThread();
			}
		}

	}

	private TextView desXuexinIdText;

	private String currentUsername = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rouster_card);
		Intent intent = getIntent();
		// Intent extras, myRouster, the image loaders and avatarRadius are all set up before
		// initViews and bindData, which read them.
		cardType = intent.getIntExtra("type", 0);
		rouster = (StudyRouster) intent.getSerializableExtra("rouster");
		// Registered before any view work so that roster events are received. Unregistered in
		// onDestroy.
		EventBus.getDefault().register(this);
		myRouster = KernerHouse.instance().getMyInfo(RousterCardActivity.this);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_boy_circle) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head_boy_circle) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_boy_circle) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
                .build(); // 构建完成
        int headImageSize = 46;
        // Converts 23dp to pixels for the current display. bindData doubles it for the round
        // avatar size.
        avatarRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headImageSize / 2f, getResources().getDisplayMetrics());
        maleImageLoader = new ImageAsy(this, R.drawable.head_boy_circle,headImageSize/2 );
        femaleImageLoader = new ImageAsy(this, R.drawable.head_girl_circle,headImageSize/2 );
		// Trimmed so that the own-card check in initViews matches the jid exactly.
		currentUsername = PreferencesUtils.getSharePreStr(RousterCardActivity.this, "account_username").trim();
		initViews();
		// The first bind shows local data at once. The GetPersonCard started next refreshes it
		// from the server.
		bindData();
		new GetPersonCard().execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this method on the main thread, so it may touch views and show toasts
	 * directly.
	 */
	public void onEventMainThread(IRosterEvent event) {
		if (event.getRousterOperate() == IRosterEvent.RousterOperate.addFriend) {
			cardType = 0;
			sendButton.setText("发消息");
		} else if (event.getRousterOperate() == IRosterEvent.RousterOperate.addsendsuccess) {
			try {
				// On a successful send, the rouster is stored in the add-roster table. An
				// exception here is swallowed, and then the success toast is skipped too.
				DBManager.Instance(this).getAddRousterDb().insertRouster(rouster);
				Toast.makeText(RousterCardActivity.this, "好友申请发送成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		} else if (event.getRousterOperate() == IRosterEvent.RousterOperate.addsendfail) {
			Toast.makeText(RousterCardActivity.this, "好友申请发送失败", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Set by setPhoneShow and read by RelatedAdapter.getView to show or hide the call and SMS
	 * buttons on each row.
	 */
	private boolean phoneVisible = true;

	/**
	 * Visibility depends only on whether the rouster is null. Any non-null rouster shows the phone
	 * row, its divider and both buttons, even when the phone is empty.
	 */
	public void setPhoneShow(StudyRouster rouster){
		if(rouster==null){
			phoneVisible = false;
		}else{
			phoneVisible = true ;
		}
		if(phoneVisible){
			smsButton.setVisibility(View.VISIBLE);
			telButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_phoneline).setVisibility(View.VISIBLE);
		}else{
			smsButton.setVisibility(View.GONE);
			telButton.setVisibility(View.GONE);
			findViewById(R.id.ll_phone).setVisibility(View.GONE);
			findViewById(R.id.tv_phoneline).setVisibility(View.GONE);
		}
	}


	/**
	 * Holds a reference to the list it was given, not a copy. Rows are recycled through a Holder
	 * stored as the view tag.
	 */
	public class RelatedAdapter extends BaseAdapter {
		private ArrayList<StudyChild> items = new ArrayList<StudyChild>();

		public RelatedAdapter(ArrayList<StudyChild> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
            Holder holder = null;
            // A new row is inflated only when there is no recycled view. Otherwise the Holder
            // saved in the tag gives the child views without another findViewById.
            if (null == convertView) {
                holder = new Holder();
                convertView = View.inflate(RousterCardActivity.this, R.layout.item_parent_information, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.parent_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.parent_phone);
                holder.telButton = (ImageView) convertView.findViewById(R.id.parent_tel);
                holder.smsButton = (ImageView) convertView.findViewById(R.id.parent_sms);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final StudyChild item = items.get(position);
            // The row label is the child's notename with a fixed suffix appended.
            holder.nameText.setText(item.getNotename() + "电话");
            if (item.getPhone() != null && item.getPhone().toString().length() != 0) {
                holder.phoneText.setText(item.getPhone());
            } else {
                holder.phoneText.setText("保密");
            }
            if (phoneVisible) {
                holder.telButton.setVisibility(View.VISIBLE);
                holder.smsButton.setVisibility(View.VISIBLE);
            } else {
                holder.telButton.setVisibility(View.GONE);
                holder.smsButton.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind, so a recycled row always acts on the phone of
            // its current item.
            holder.smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri.parse("smsto:"
                            + item.getPhone());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            holder.telButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(
                            Intent.ACTION_CALL, Uri.parse("tel:"
                            + item.getPhone()));
                    startActivity(intent);
                }
            });
            return convertView;
		}
	}

	public class Holder {
		TextView nameText;
		TextView phoneText;
		ImageView telButton;
		ImageView smsButton;
	}

	/**
	 * Runs on GetPersonCard's worker thread. When ret is not "false" and info is non-empty, the
	 * fields of the existing rouster are overwritten in place, children are merged, the head image
	 * is downloaded and the row is saved. An empty info returns before any database write.
	 */
	public void getRousterCardInfo(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// The copy is taken before parsing, so children stays untouched when ret is "false",
			// info is empty or the "child" array is missing.
			ArrayList<StudyChild> mergedChildren = new ArrayList<StudyChild>(children);
			String ret = PreferencesUtils.isNull(json, "ret");
			if (!"false".equals(ret)) {
				String info = PreferencesUtils.isNull(json, "info");
				if(info.length()==0){
					return;
				}
				JSONObject rospob = new JSONObject(info);
				rouster.setJid(PreferencesUtils.isNull(rospob, "jid"));
				rouster.setNickName(PreferencesUtils.isNull(rospob, "nickname"));
				rouster.setHeadUrl(PreferencesUtils.isNull(rospob, "himg"));
				rouster.setSex(PreferencesUtils.isNull(rospob, "sex"));
				rouster.setBDAY(PreferencesUtils.isNull(rospob, "bday"));
				rouster.setLocal(PreferencesUtils.isNull(rospob, "local"));
				rouster.setSignature(PreferencesUtils.isNull(rospob, "signature"));
				rouster.setNote(PreferencesUtils.isNull(rospob, "note"));
				rouster.setPhone(PreferencesUtils.isNull(rospob, "phone"));
				rouster.setROLE(PreferencesUtils.isNull(rospob, "role"));
				rouster.setORGNAME(PreferencesUtils.isNull(rospob, "orgname"));
				// Both pinyin fields are derived from the nickname just set, so they change
				// whenever the server nickname changes.
				rouster.setNamepinyin(HanZiToPinYin.converterToSpellEx(rouster.getNickName()));
				rouster.setNamejianpin(HanZiToPinYin.converterToSpell(rouster.getNickName()));

				JSONArray chArray = PreferencesUtils.isArray(rospob, "child"); // 子女信息
				// A null array leaves children as it was. An empty array still replaces it with
				// the unchanged copy.
				if (chArray != null) {
					ArrayList<String> jids = new ArrayList<String>();
					for (int k = 0; k < chArray.length(); k++) {
						StudyChild child = new StudyChild();
						JSONObject js = chArray.getJSONObject(k);
						String jid = PreferencesUtils.isNull(js, "jid");
						// Duplicates are dropped by jid only within this response. If two entries
						// share jid "a", only the first is added. Entries already in the copy are
						// not checked against, and StudyChild keeps no jid.
						if (!jids.contains(jid)) {
							jids.add(jid);
							child.setNotename(PreferencesUtils.isNull(js, "notename"));
							child.setPhone(PreferencesUtils.isNull(js, "phone"));
							child.setNote(PreferencesUtils.isNull(js, "note"));
							// New children are appended to a copy of the existing list, which then
							// replaces it, so the list held by the attached adapter is not changed.
							mergedChildren.add(child);
						}
					}
					children = mergedChildren;
				}
				String useicon = rouster.getHeadUrl();

				if (useicon != null && useicon.length() > 0) {
					try {
						// The image is downloaded synchronously on this worker thread and stored
						// as bytes, so that bindData can decode it. On failure, the previous bytes
						// stay.
						byte[] b = ImageTools.getImage(useicon);
						rouster.setHeadImage(b);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// This saved row is what bindData later loads through queryByJid.
				DBManager.Instance(RousterCardActivity.this).getRousterDb().updateSameJidRouster(rouster);
				int result = DBManager.Instance(RousterCardActivity.this).getRousterDb().queryUserIsFriend(rouster.getJid());
				// The updateFriend event is posted only when the contact is already a friend.
				if (result == 1) {
					EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updateFriend));
				}
			}
		} catch (JSONException e) {
			// A JSON error stops parsing part way. Fields already set on the rouster stay set, but
			// nothing is saved to the database.
			e.printStackTrace();
		}
	}
}
