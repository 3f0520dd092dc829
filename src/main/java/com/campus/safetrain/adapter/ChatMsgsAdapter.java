package com.campus.safetrain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.campus.safetrain.ChatMsgsHelp;
import com.mx.garrano.R;
import com.mx.garrano.activity.ShowImageActivity;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the plan chat ("实时动态"): text, pictures and voice, sent (right) or received (left),
 * the plan notices YA400-405 as a centred line, and a task sent to me (YA401) with a link to
 * "my tasks". Received voice rows are view type 5, which ChatMsgsHelp plays in order.
 */
public class ChatMsgsAdapter extends BaseAdapter {

	/**
	 * These are the ListView view types; they must stay in 0..getViewTypeCount()-1.
	 */
	public static final int TYPE_TEXT_LEFT = 0;
	public static final int TYPE_TEXT_RIGHT = 1;
	public static final int TYPE_IMAGE_LEFT = 2;
	public static final int TYPE_IMAGE_RIGHT = 3;
	public static final int TYPE_NOTICE = 4;
	public static final int TYPE_SOUND_LEFT = 5;
	public static final int TYPE_SOUND_RIGHT = 6;
	public static final int TYPE_MY_TASK = 7;

	public interface MyTaskMsgClickListener {
		void myTaskMsgClickListener();
	}

	private Context context;
	private String chatJid;
	private ChatMsgsHelp chatMsgsHelp;
	private List<StudyMessage> messages;
	private LayoutInflater inflater;
	/**
	 * 预案是否在执行中; a stopped plan no longer opens "my tasks".
	 */
	private boolean yaState = true;
	private MyTaskMsgClickListener myTaskMsgClickListener;
	private DisplayImageOptions options;

	public ChatMsgsAdapter(Context context, String chatJid, ChatMsgsHelp chatMsgsHelp,
			List<StudyMessage> messages) {
		this.context = context;
		this.chatJid = chatJid;
		this.chatMsgsHelp = chatMsgsHelp;
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void setYaState(boolean yaState) {
		this.yaState = yaState;
		notifyDataSetChanged();
	}

	public void setMyTaskMsgClickListener(MyTaskMsgClickListener listener) {
		this.myTaskMsgClickListener = listener;
	}

	public void stopPlayer() {
		if (chatMsgsHelp != null) {
			chatMsgsHelp.stopPlayer();
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants, because ListView recycles rows by view type.
		return 8;
	}

	@Override
	public int getItemViewType(int position) {
		StudyMessage item = messages.get(position);
		boolean mine = item.getRole() == 0;
		int type = item.getMessageType();
		// Checked before the 400-405 range, so my own task messages are not shown as plain
		// notices.
		if (type == 401 && isMyTask(item)) {
			return TYPE_MY_TASK;
		}
		// 400-405 inclusive are centred notices whatever the sender.
		if (type >= 400 && type <= 405) {
			return TYPE_NOTICE;
		}
		switch (type) {
			case 2:
				return mine ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
			case 3:
				return mine ? TYPE_SOUND_RIGHT : TYPE_SOUND_LEFT;
			default:
				// Type 1 and any unknown type are shown as text.
				return mine ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
		}
	}

	/**
	 * A YA401 task whose executor (yazxUserCode in the note) is the signed-in user.
	 */
	private boolean isMyTask(StudyMessage item) {
		try {
			JSONObject obj = new JSONObject(item.getNote());
			String userCode = PreferencesUtils.isNull(obj, "yazxUserCode");
			// An empty executor never matches, even if a stored user value is empty.
			if (userCode.length() == 0) {
				return false;
			}
			// Either the account name or the user code counts as me.
			return userCode.equals(PreferencesUtils.getSharePreStr(context, "account_username"))
					|| userCode.equals(PreferencesUtils.getSharePreStr(context, "USER_CODE"));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudyMessage item = messages.get(position);
		int type = getItemViewType(position);
		// A recycled row always has the same view type, so its layout already matches.
		if (convertView == null) {
			int layout;
			switch (type) {
				case TYPE_IMAGE_LEFT:
					layout = R.layout.chat_item_image_left;
					break;
				case TYPE_IMAGE_RIGHT:
					layout = R.layout.chat_item_image_right;
					break;
				case TYPE_SOUND_LEFT:
					layout = R.layout.chat_item_sound_left;
					break;
				case TYPE_SOUND_RIGHT:
					layout = R.layout.chat_item_sound_right;
					break;
				case TYPE_NOTICE:
				case TYPE_MY_TASK:
					layout = R.layout.chat_remind_model;
					break;
				case TYPE_TEXT_RIGHT:
					layout = R.layout.chat_item_right;
					break;
				default:
					layout = R.layout.chat_item_left;
					break;
			}
			convertView = inflater.inflate(layout, null);
		}
		showTime(position, item, convertView);
		switch (type) {
			case TYPE_NOTICE:
			case TYPE_MY_TASK:
				bindNotice(item, convertView, type == TYPE_MY_TASK);
				break;
			case TYPE_IMAGE_LEFT:
			case TYPE_IMAGE_RIGHT:
				showHead(item, convertView);
				bindImage(item, convertView);
				break;
			case TYPE_SOUND_LEFT:
			case TYPE_SOUND_RIGHT:
				showHead(item, convertView);
				bindSound(position, item, convertView, type == TYPE_SOUND_LEFT);
				break;
			default:
				showHead(item, convertView);
				TextView content = (TextView) convertView.findViewById(R.id.content);
				if (content != null) {
					content.setText(ExpressionUtil.getExpressionString(context, item.getTextContent(), 0));
				}
				break;
		}
		return convertView;
	}

	private void showTime(int position, StudyMessage item, View itemView) {
		TextView time = (TextView) itemView.findViewById(R.id.time);
		if (time == null) {
			return;
		}
		// The date is in milliseconds.
		time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(item.getDate())));
		// 与上一条相隔不到两分钟时不显示时间
		if (position > 0 && Math.abs(item.getDate() - messages.get(position - 1).getDate()) / (60 * 1000) < 2) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
		}
	}

	private void showHead(StudyMessage item, View itemView) {
		ImageView head = (ImageView) itemView.findViewById(R.id.head);
		if (head == null) {
			return;
		}
		if (item.getFromImageURL() != null && item.getFromImageURL().length() > 0) {
			ImageLoader.getInstance().displayImage(item.getFromImageURL(), head, options);
		} else {
			head.setImageResource(R.drawable.head_boy_circle);
		}
	}

	private void bindNotice(StudyMessage item, View itemView, boolean myTask) {
		TextView text = (TextView) itemView.findViewById(R.id.text);
		if (text == null) {
			return;
		}
		if (myTask) {
			// The text is parsed as HTML, so any markup in it takes effect.
			text.setText(Html.fromHtml(item.getTextContent() + " <font color='#3BA2FF'>查看我的任务</font>"));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked at click time, so a plan stopped later no longer opens "my tasks".
					if (yaState && myTaskMsgClickListener != null) {
						myTaskMsgClickListener.myTaskMsgClickListener();
					}
				}
			});
		} else {
			text.setText(item.getTextContent());
			// Recycled notice rows may still carry a task row's listener, so it is cleared.
			itemView.setOnClickListener(null);
		}
	}

	private void bindImage(final StudyMessage item, View itemView) {
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		if (image == null) {
			return;
		}
		Bitmap bmp = null;
		// For received pictures, the part after the first comma of smallBitmap is decoded. Sent
		// pictures are built from the local image.
		if (item.getRole() == 1 && item.getSmallBitmap() != null && item.getSmallBitmap().split(",").length > 1) {
			bmp = Tools.stringtoBitmap(item.getSmallBitmap().split(",")[1]);
		} else if (item.getRole() == 0) {
			bmp = Tools.getShowBitmap(item.getImgContent(), item.getSmallBitmap());
		}
		if (bmp != null) {
			image.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
		} else if (item.getImgContent() != null) {
			// imgContent may list several addresses separated by ";", and only the first is shown.
			ImageLoader.getInstance().displayImage(item.getImgContent().split(";")[0], image, options);
		}
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		if (progressBar != null) {
			// The progress bar is always hidden here.
			progressBar.setVisibility(View.GONE);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Voice playback stops before the image viewer opens.
				stopPlayer();
				Intent intent = new Intent();
				intent.setClass(context, ShowImageActivity.class);
				intent.putExtra("message", item);
				context.startActivity(intent);
			}
		});
	}

	private void bindSound(final int position, final StudyMessage item, View itemView, boolean left) {
		TextView time = (TextView) itemView.findViewById(R.id.sound_time);
		if (time != null) {
			time.setText(item.getAudioLong() + "秒");
		}
		// Received rows use left_voice_image and sent rows use image.
		final ImageView voiceImage = (ImageView) itemView.findViewById(left ? R.id.left_voice_image : R.id.image);
		View noReadIcon = itemView.findViewById(R.id.iv_noread_icon);
		if (noReadIcon != null) {
			// The unread dot shows only on received voice with notifyStatus 0.
			noReadIcon.setVisibility(left && item.getNotifyStatus() == 0 ? View.VISIBLE : View.GONE);
		}
		// Moves the playing animation onto this recycled view if it shows the voice now playing in
		// order.
		if (left && chatMsgsHelp != null && !chatMsgsHelp.mInterruptOrderPlay
				&& chatMsgsHelp.mp3PlayerIsPlayingCurr(item.getAudioContent())) {
			chatMsgsHelp.setMp3PlayerCurrIcon(voiceImage);
		}
		View content = itemView.findViewById(R.id.layout_content);
		if (content == null) {
			return;
		}
		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String path = item.getAudioContent();
				if (path == null || path.length() == 0 || chatMsgsHelp == null) {
					return;
				}
				// Read before stopPlayer(), which ends the current playback.
				boolean isPlaying = chatMsgsHelp.mp3PlayerIsPlayingCurr(path);
				chatMsgsHelp.stopPlayer();
				// 之前没有在播放这条语音则播放，否则停止
				if (!isPlaying) {
					// My own voice plays alone; a received one starts ordered playback from this
					// position.
					if (item.getRole() == 0) {
						chatMsgsHelp.startPlaySound(path, voiceImage, item.getId());
					} else {
						chatMsgsHelp.startPlaySoundsOrder(position);
					}
				}
			}
		});
	}
}
