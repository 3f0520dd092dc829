/*
 * Shows one conversation, whose jid arrives as the "ID" intent extra and is kept in mJid, as a
 * vertical LinearLayout of message views inside a ScrollView, and sends text, picture, sound and
 * video messages through EncodeSendMessageThread. Stored messages are loaded from DBManager's
 * notify-message store on create and on pull-to-refresh, and kept oldest-first in the messages
 * list. Every view added to mListView is tagged with its StudyMessage, so lookups by id, time-gap
 * checks and result handling all work by walking those children. addItem and addReverseItem choose
 * a layout and binder from the message type and role, then apply the send status and time label.
 * The onUiChange overloads append, prepend or restyle views as chat, delete and sound-play events
 * arrive, and the lifecycle methods keep KernerHouse's chat jid and key-home flags in step while
 * stopping playback.
 */
package com.mx.garrano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.ImagePagerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.clazzcircle.EventsReplyActivity;
import com.campus.clazzcircle.VideoPlayerActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.ShareOperator;
import com.campus.notify.activity.MemberDetailActivity;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.ISoundPlayEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.control.ChatAcitivityHelp;
import com.mx.garrano.control.ChatActivityControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.msgandcontact.MessageUtil;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RefreshableView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvelix.mode.MessageEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the input bar buttons, and as the RefreshableView listener
 * whose onRefresh loads older pages into the top of the list.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, RefreshableView.RefreshListener {
	public LayoutInflater mInflater;
	public EditText mContenEditText;
	public Button mSoundButton;
	public Button mKeyboardButton;
	public Button mAddButton;
	public Button mSmileyButton;
	public Button mTalkButton;
	public Button mSendButton;
	public ImageView mAddRousterButton;
	public ScrollView mScrollView;
	// 标题
	public TextView mTitleTextView;
	/**
	 * Set from the notify URL in onNotifyItemClick just before EventsReplyActivity is started with
	 * it.
	 */
	protected String activityId;
	private RefreshableView refreshView;
	// 会话JID
	public String mJid;
	// 聊天ListView
	public LinearLayout mListView;
	/**
	 * Set to true just before a picker or camera activity is launched; the next onResume turns it
	 * into UnlockGesturePasswordActivity.isOnScreen = true and clears it.
	 */
	public boolean imageIsOpen;
	public DisplayImageOptions imgOptions;
	/**
	 * Rounded avatar options built in onCreate with avatarRadius; also used by loadMessageImage,
	 * so message images get the avatar placeholder while loading.
	 */
	public DisplayImageOptions options;

	/**
	 * Handles recording, sound playback order, the expression window and picture selection; it
	 * must exist before loadData runs, because sound items and firstPlay use it.
	 */
	private ChatAcitivityHelp chatHelper;
	/**
	 * Plays and stops the audio of type 20 notify items. It is non-null only when onCreate took
	 * its full branch, which is what onDestroy checks before tearing views down.
	 */
	public ChatActivityControl mControl;
	/**
	 * Runs the scroll tasks on the UI thread; onDestroy removes any pending bottom scroll.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Message under the last long press or resend tap, read later by the menu dialog's listeners,
	 * so opening a new menu replaces it.
	 */
	private StudyMessage selectedMessage;
	/**
	 * Trimmed "account_username" preference, compared with sender jids to decide what belongs to
	 * this account.
	 */
	String accountJid;
	/**
	 * Preference "TOKEN", passed to ConfirmMsg when a notification is confirmed.
	 */
	String token = "";
	/**
	 * 23 dp converted to pixels for the current display; head bitmaps are rounded to twice this as
	 * the diameter.
	 */
	private int avatarRadius;
	/**
	 * Player for task audio and notification voice clips; most navigation paths stop it before
	 * starting another activity.
	 */
	private HomeworkAudioPlayer audioPlayer;
	/**
	 * Filled from the result-600 extras in onActivityResult and read right away by
	 * sendVideoMessage.
	 */
	private String videoPath;
	private String videoLength;
	private String videoImageUrl;
	private int listMode = 2;
	private int listPosition = 0;
	private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
	private List<StudyGroup> groupList = new ArrayList<StudyGroup>();
	/**
	 * Conversation in display order, oldest first: live messages go to the end, history pages go
	 * to the front. getPosition and the ordered sound playback use these indexes.
	 */
	public List<StudyMessage> messages = new ArrayList<StudyMessage>();
	/**
	 * "NAME" extra, stored as the recipient name on outgoing video messages.
	 */
	private String contactName;
	/**
	 * Result of getTopMessage for this jid; used as the title and avatar fallback when the contact
	 * is not in KernerHouse.
	 */
	private StudyMessage topMessage;

	/**
	 * Posted with a delay instead of run inline, so the scroll happens after the newly added
	 * children have been laid out.
	 */
	private Runnable scrollToBottomTask = new Runnable() {
		public void run() {
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};

	/**
	 * Finds a message's index in messages by comparing ids, scanning from the start. Returns -1
	 * for a null message, an empty list or no match.
	 */
	public int getPosition(StudyMessage msg) {
		if (msg == null || ListUtils.isEmpty(messages)) {
			return -1;
		}

		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getId().equals(msg.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Posted after a history page is prepended, so the view shows the oldest messages that were
	 * just loaded.
	 */
	private Runnable scrollToTopTask = new Runnable() {
		public void run() {
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
		}
	};

	/**
	 * Decodes a local image file in two passes, first only the bounds and then a subsampled
	 * RGB_565 bitmap whose longer side is about 100 * inSampleSize pixels. An empty filename
	 * returns null, and callers fall back to other sources when the result is null.
	 */
	private Bitmap decodeScaledBitmap(String filename, double inSampleSize) {
		Bitmap resultBitmap = null;
		if (filename.length() == 0) {
			return null;
		}
		// The bounds-only pass reads outWidth and outHeight without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inJustDecodeBounds = false;
		int sampleSize;
		// The divisor follows the longer side. For example, a 4000x3000 file with inSampleSize 2.0
		// gives 4000 / 200 = 20.
		if (options.outHeight > options.outWidth) {
			sampleSize = (int) ((float) options.outHeight / (float) (100.0 * inSampleSize));
		} else {
			sampleSize = (int) ((float) options.outWidth / (float) (100.0 * inSampleSize));
		}
		// Small images would give 0 (150 / 200 truncates to 0), so the value is clamped to 1,
		// meaning no subsampling.
		options.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
		options.inPurgeable = true;
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of
		// transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		resultBitmap = BitmapFactory.decodeFile(filename, options);
		return resultBitmap;
	}

	/**
	 * Holds the views of one side of the media layout. The arrays have four slots because
	 * mediaEvent shows at most four images.
	 */
	public final class ViewHolder {
		public ImageView headPhoto;
		public TextView title;
		public TextView message;
		public ImageView[] messageImage = new ImageView[4];
		public ProgressBar[] progressBar = new ProgressBar[4];
		public ImageView status;
		public TextView time;
		public ImageView voiceImageView;
		public ImageView audio;
		public View item;
		public View layoutContent;
		public View view;
	}

	/**
	 * Binds a type-4 media message into the shared chat_media_model layout. Role 0 uses the right
	 * half and gets a resend icon and spinner; any other role uses the left half.
	 */
	private View bindMediaView(View mediaItem, StudyMessage item) {
		if (item.getRole() == 0) {
			mediaItem.findViewById(R.id.left_media_layout).setVisibility(View.GONE);
			mediaItem.findViewById(R.id.right_media_layout).setVisibility(View.VISIBLE);
			final ViewHolder holder = new ViewHolder();
			holder.time = (TextView) mediaItem.findViewById(R.id.time);
			// 左边内容布局
			mediaItem.findViewById(R.id.left_media_layout).setVisibility(View.GONE);
			// 右边内容布局
			holder.headPhoto = (ImageView) mediaItem.findViewById(R.id.right_head);
			holder.title = (TextView) mediaItem.findViewById(R.id.right_text_content);
			holder.message = (TextView) mediaItem.findViewById(R.id.right_voice_time);
			holder.messageImage[0] = (ImageView) mediaItem.findViewById(R.id.right_image1);
			holder.messageImage[1] = (ImageView) mediaItem.findViewById(R.id.right_image2);
			holder.messageImage[2] = (ImageView) mediaItem.findViewById(R.id.right_image3);
			holder.messageImage[3] = (ImageView) mediaItem.findViewById(R.id.right_image4);
			holder.status = (ImageView) mediaItem.findViewById(R.id.status);
			holder.progressBar[0] = (ProgressBar) mediaItem.findViewById(R.id.progress);
			holder.voiceImageView = (ImageView) mediaItem.findViewById(R.id.right_voice_image);
			holder.audio = (ImageView) mediaItem.findViewById(R.id.right_voice_image);
			holder.item = mediaItem.findViewById(R.id.right_voice_layout_content);
			holder.layoutContent = mediaItem.findViewById(R.id.right_content_layout);
			holder.view = mediaItem.findViewById(R.id.right_media_layout);
			// The status icon carries the message, and tapping it resends. The sender avatar and
			// name are refreshed from this account's rouster row (proto type 5), the status is set
			// to 3 and the message is resubmitted with mode 1; without that row only a toast
			// appears.
			holder.status.setTag(item);
			holder.status.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selectedMessage = (StudyMessage) view.getTag();
					String accountUserName = PreferencesUtils.getSharePreStr(ChatActivity.this, "account_username");
					StudyRouster myInfo = DBManager.Instance(ChatActivity.this).getRousterDb()
							.queryByPtotypeandJid(5, accountUserName);
					if (myInfo != null) {
						selectedMessage.setFromImageURL(myInfo.getHeadUrl());
						selectedMessage.setFromName(myInfo.getNickName());
						selectedMessage.setStatus(3);
						new EncodeSendMessageThread(ChatActivity.this, selectedMessage, 1).excueThread();
					} else {
						Toast.makeText(ChatActivity.this, R.string.failed_to_load_my_info, Toast.LENGTH_SHORT).show();
					}

				}
			});
			// Fills images, text, audio, avatar and time before the status handling below.
			mediaEvent(holder, item);
			// 设置数据
			if (item.getSatus() == 2) {
				holder.status.setVisibility(View.VISIBLE);
			} else if (item.getSatus() == 3
					&& System.currentTimeMillis() - item.getDate() > 1000 * 60 * 10) {
				// A message still at status 3 more than 600000 ms (10 minutes) after its date
				// counts as failed: it is set to 2 and written back, so the tappable status icon
				// appears.
				item.setStatus(2);
				DBManager.Instance(this).getNotifyMessageDb().updateOneNotifyMessage(item);
				holder.status.setVisibility(View.VISIBLE);
			} else {
				holder.status.setVisibility(View.GONE);
			}
			// The spinner shows only at status 3. A stale message has just been changed to 2
			// above, so it gets the icon instead.
			if (item.getSatus() == 3) {
				holder.progressBar[0].setVisibility(View.VISIBLE);
			} else {
				holder.progressBar[0].setVisibility(View.GONE);
			}
		} else {
			// Incoming side: only the left half is shown, and it has four per-image progress bars
			// and no resend icon.
			mediaItem.findViewById(R.id.right_media_layout).setVisibility(View.GONE);
			// 左边内容布局
			mediaItem.findViewById(R.id.left_media_layout).setVisibility(View.VISIBLE);
			final ViewHolder holder = new ViewHolder();
			holder.time = (TextView) mediaItem.findViewById(R.id.time);
			holder.headPhoto = (ImageView) mediaItem.findViewById(R.id.left_head);
			holder.title = (TextView) mediaItem.findViewById(R.id.left_text_content);
			holder.message = (TextView) mediaItem.findViewById(R.id.left_voice_time);
			holder.messageImage[0] = (ImageView) mediaItem.findViewById(R.id.left_image1);
			holder.messageImage[1] = (ImageView) mediaItem.findViewById(R.id.left_image2);
			holder.messageImage[2] = (ImageView) mediaItem.findViewById(R.id.left_image3);
			holder.messageImage[3] = (ImageView) mediaItem.findViewById(R.id.left_image4);

			holder.voiceImageView = (ImageView) mediaItem.findViewById(R.id.left_voice_image);
			holder.item = mediaItem.findViewById(R.id.left_voice_layout_content);
			holder.layoutContent = mediaItem.findViewById(R.id.left_content_layout);
			holder.progressBar[0] = (ProgressBar) mediaItem.findViewById(R.id.left_progressBar1);
			holder.progressBar[1] = (ProgressBar) mediaItem.findViewById(R.id.left_progressBar2);
			holder.progressBar[2] = (ProgressBar) mediaItem.findViewById(R.id.left_progressBar3);
			holder.progressBar[3] = (ProgressBar) mediaItem.findViewById(R.id.left_progressBar4);
			holder.view = mediaItem.findViewById(R.id.left_media_layout);
			// The holder tag is temporary, because addItem later replaces the view's tag with the
			// StudyMessage.
			mediaItem.setTag(holder);
			mediaEvent(holder, item);
		}
		return mediaItem;

	}

	/**
	 * Hides the keyboard only when the input method manager reports it is active.
	 */
	public void hideSoftinput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private View createMediaItemView(StudyMessage item) {
		View mediaItem = mInflater.inflate(R.layout.chat_media_model, null);
		bindMediaView(mediaItem, item);
		return mediaItem;
	}

	private View createVideoItemView(StudyMessage item) {
		if (item.getRole() == 0) {
			View chatItem = mInflater.inflate(R.layout.chat_item_video_right, null);
			addVideoMessageView(chatItem, item);
			return chatItem;
		} else {
			View chatItem = mInflater.inflate(R.layout.chat_item_video_left, null);
			addVideoMessageView(chatItem, item);
			return chatItem;
		}
	}

	/**
	 * Splits a length in seconds into hours, minutes and seconds with localized unit strings and
	 * leaves out zero parts. For example, 3725 gives min 62, sec 5, hour 1 and mine 2, shown as 1
	 * hour 2 minutes 5 seconds; 0 gives an empty string.
	 */
	private String formatDuration(long time) {
		final int min = (int) (time / 60);
		final int sec = (int) (time % 60);
		final int hour = min / 60;
		final int mine = min % 60;
		return (hour > 0 ? hour + getResources().getString(R.string.hour) : "")
				+ (mine > 0 ? mine + getResources().getString(R.string.minute) : "")
				+ (sec > 0 ? sec + getResources().getString(R.string.second) : "");

	}

	/**
	 * Binds the media content. Image paths come as a ';'-separated imgContent, and up to four are
	 * shown. Each opens ImagePagerActivity at its index, and a long press opens the message menu.
	 * Text, an audio row and the head-photo link follow.
	 */
	public void mediaEvent(final ViewHolder holder, final StudyMessage item) {
		if (item.getImgContent() != null && item.getImgContent().length() > 0) {
			final Intent imageIntent = new Intent(ChatActivity.this, ImagePagerActivity.class);
			final Bundle extras = new Bundle();
			List<String> imgs = new ArrayList<String>();
			final String msgImgContent = item.getImgContent();
			// Every path goes into the pager extras, even past the fourth, so the pager can page
			// through all of them.
			String[] imgList = msgImgContent.split(";");
			for (int j = 0; j < imgList.length; j++) {
				imgs.add(imgList[j]);
			}
			extras.putStringArrayList("imgs", (ArrayList<String>) imgs);
			String img = null;
			// smallBitmap holds ';'-separated "index,data" entries and must be non-null here. It
			// is only consulted for role 1.
			final String kk = item.getSmallBitmap();
			String[] dd = kk.split(";");
			Bitmap bmp;
			for (int i = 0; i < 4; i++) {
				if (imgList.length < i + 1) {
					try {
						holder.messageImage[i].setVisibility(View.GONE);
					} catch (Exception e) {
					}
				} else {
					img = imgList[i];
					// For received messages, the entry whose first field equals this slot index
					// replaces the URL with encoded thumbnail data, which Tools.stringtoBitmap
					// turns into a bitmap.
					if (item.getRole() == 1) {
						for (int j = 0; j < dd.length; j++) {
							if (String.valueOf(i).equals(dd[j].split(",")[0])) {
								img = dd[j].split(",")[1];
							}
						}
						bmp = Tools.stringtoBitmap(img);
					} else {
						// Own messages decode the local file with a 200-pixel bound on the longer
						// side.
						double inSampleSize = 2.0;
						bmp = decodeScaledBitmap(img, inSampleSize);
					}
					try {
						holder.messageImage[i].setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
							.showImageOnLoading(R.drawable.add_pic).showImageForEmptyUri(R.drawable.add_pic)
							.showImageOnFail(R.drawable.get_image_fail).cacheInMemory(true).cacheOnDisc(true).build();
					// The placeholder is set first so that a recycled slot never shows an older
					// image while loading.
					holder.messageImage[i].setImageResource(R.drawable.add_pic);
					// With no local or inline bitmap, ImageLoader fetches the slot's original path
					// or URL from imgList.
					if (bmp == null) {
						ImageLoader.getInstance().displayImage(imgList[i], holder.messageImage[i], options);
					} else {
						holder.messageImage[i].setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
					}
					final int position = i;
					holder.messageImage[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (audioPlayer != null) {
								try {
									audioPlayer.stopPlayer();
								} catch (Exception e) {
								}
							}
							// One extras bundle is shared by all four slots, so each click writes
							// its own index just before putExtras.
							extras.putInt("img_position", position);
							imageIntent.putExtras(extras);
							startActivity(imageIntent);
						}
					});

					// The item is placed on the tapped view because showMessageMenu reads the
					// message from the view's tag.
					holder.messageImage[i].setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View view) {
							view.setTag(item);
							showMessageMenu(view);
							return false;
						}
					});
				}
			}
		} else {
			// With no image content, all four slots are hidden.
			holder.messageImage[0].setVisibility(View.GONE);
			holder.messageImage[1].setVisibility(View.GONE);
			holder.messageImage[2].setVisibility(View.GONE);
			holder.messageImage[3].setVisibility(View.GONE);
		}
		// Opens the sender's card. An unknown sender gets a stub rouster holding only the jid,
		// plus "type" 2.
		holder.headPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ChatActivity.this, RousterCardActivity.class);
				StudyRouster rouster = KernerHouse.instance().findRousterByJid(item.getFromJID(), ChatActivity.this);
				if (rouster == null) {
					rouster = new StudyRouster();
					rouster.setJid(item.getFromJID());
					i.putExtra("type", 2);
				}
				i.putExtra("rouster", rouster);
				if (audioPlayer != null) {
					try {
						audioPlayer.stopPlayer();
					} catch (Exception e) {
					}
				}
				startActivity(i);
			}
		});
		
		// Text and audio rows are hidden when they are empty, so one layout serves any mix of
		// parts.
		if (item.getTextContent() != null && item.getTextContent().length() > 0) {
			holder.title.setText(item.getTextContent());
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}
		// The audio row needs both a positive length and a path; the duration label comes from
		// formatDuration.
		if (item.getAudioLong() > 0 && item.getAudioContent() != null && item.getAudioContent().length() > 0) {
			holder.message.setText(formatDuration(item.getAudioLong()));
			holder.item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final String path = item.getAudioContent();
					if (path == null || path.length() == 0) {
						return;
					}
					audioPlayer.startPlayTaskAduio(path, holder.voiceImageView, item.getId());
				}
			});
			holder.item.setVisibility(View.VISIBLE);
		} else {
			holder.item.setVisibility(View.GONE);
		}
		holder.layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				view.setTag(item);
				showMessageMenu(view);
				return false;
			}
		});
		setTimeAndPhoto(holder, item);
	}

	/**
	 * Picks one of three time labels. On the same calendar day it shows " HH:mm". Outside the
	 * Sunday-based week given by isSameWeek it shows the full date and time. Otherwise it shows
	 * the weekday plus the time. The sender avatar is loaded from its URL or falls back to the
	 * default head.
	 */
	public void setTimeAndPhoto(ViewHolder holder, StudyMessage item) {
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat onlyYearFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat onlyTimeFormat = new SimpleDateFormat(" HH:mm");
		Date msgDate = new Date(item.getDate());
		Date curDate = new Date();
		holder.time.setVisibility(View.VISIBLE);
		if (onlyYearFormat.format(curDate).equals(onlyYearFormat.format(msgDate))) {
			holder.time.setText(onlyTimeFormat.format(msgDate));

		} else if (isSameWeek(curDate, msgDate) != true) {
			holder.time.setText(newFormat.format(msgDate));

		} else if (isSameWeek(curDate, msgDate) == true) {

			holder.time.setText(weekdayLabel(msgDate) + " " + onlyTimeFormat.format(msgDate));

		}
		// getFromImageURL must not be null here. An empty URL shows the default head without
		// calling ImageLoader.
		if (item.getFromImageURL().length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).build();
			ImageLoader.getInstance().displayImage(item.getFromImageURL(), holder.headPhoto, options);
		} else {
			holder.headPhoto.setImageResource(R.drawable.head_boy_circle);
		}
	}

	/**
	 * Sets the same three-tier label on a normal item's time view, then hides it when this message
	 * is less than 2 minutes from the bottom child. Any failure, such as a layout without a time
	 * view, is swallowed.
	 */
	public void showTimeItem(StudyMessage item, View itemView) {
		try {
			TextView time = (TextView) itemView.findViewById(R.id.time);
			Date msgDate = new Date(item.getDate());
			Date curDate = new Date();

			SimpleDateFormat onlyYearFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat onlyTimeFormat = new SimpleDateFormat(" HH:mm");
			// MessageUtil.dealMessage gets the whole list and this item before the label is set.
			new MessageUtil().dealMessage(messages, item);
			if (onlyYearFormat.format(curDate).equals(onlyYearFormat.format(msgDate))) {
				time.setText(onlyTimeFormat.format(msgDate));

			} else if (isSameWeek(curDate, msgDate) != true) {
				time.setText(newFormat.format(msgDate));

			} else if (isSameWeek(curDate, msgDate) == true) {

				time.setText(weekdayLabel(msgDate) + " " + onlyTimeFormat.format(msgDate));

			}
			// addItem calls this before addView, so the bottom child is the previous message; for
			// addReverseItem it is still the current bottom message.
			if (mListView.getChildCount() > 0) {
				View lastView = mListView.getChildAt(mListView.getChildCount() - 1);
				StudyMessage lastItem = (StudyMessage) lastView.getTag();
				long lastTime = lastItem.getDate();
				// Whole minutes, truncated. For example, a 119000 ms gap gives 1 and hides the
				// label, while 120000 ms gives 2 and keeps it.
				long inter = Math.abs(item.getDate() - lastTime) / (60 * 1000);
				if (inter < 2) {
					time.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only own messages (role 0) show send state. Status 2 shows the failure bitmap, status 3
	 * shows the spinner until it goes stale, and anything else leaves a visible but empty icon.
	 */
	public void showStatus(final StudyMessage item, final View itemView) {
		if (item.getRole() == 0) {
			Bitmap message_faile = BitmapFactory.decodeResource(getResources(), R.drawable.message_faile);
			ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
			ImageView status = (ImageView) itemView.findViewById(R.id.status);
			if (item.getSatus() == 2) {
				status.setVisibility(View.VISIBLE);
				status.setImageBitmap(message_faile);
				progressBar.setVisibility(View.GONE);
			} else if (item.getSatus() == 3) {
				// Same 10-minute rule as bindMediaView: a stale status 3 is set to 2 and written
				// back, showing the icon.
				if (System.currentTimeMillis() - item.getDate() > 1000 * 60 * 10) {
					item.setStatus(2);
					DBManager.Instance(this).getNotifyMessageDb().updateOneNotifyMessage(item);
					status.setVisibility(View.VISIBLE);
				} else {
					status.setVisibility(View.GONE);
					status.setImageBitmap(message_faile);
					progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				status.setVisibility(View.VISIBLE);
				status.setImageBitmap(null);
				progressBar.setVisibility(View.GONE);
			}

			status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The message is read from the item view's tag when tapped. That tag is set by
					// addItem after this method runs, and it is in place by the time a user can
					// tap.
					selectedMessage = (StudyMessage) itemView.getTag();
					new EncodeSendMessageThread(ChatActivity.this, selectedMessage, 0)
							.excueThread();
				}
			});
		}
	}

	/**
	 * Chooses the avatar for a message. Types 8, 20 and 21 always use the recipient URL. Received
	 * messages use the contact's rouster, and own messages use this account's info from
	 * KernerHouse.
	 */
	public void showItemHeadPhoto(StudyMessage item, ImageView headPhoto) {
		if (item.getMessageType() == 8
				|| item.getMessageType() == 20
				|| item.getMessageType() == 21) {
			ImageLoader.getInstance().displayImage(item.getToImageURL(), headPhoto, options);
		} else if (item.getRole() == 1) {
			StudyRouster from = null;
				// The contact is looked up by the conversation jid, not by the message's sender.
				from = KernerHouse.instance().findRousterByJid(this.mJid, this);

			if (from != null) {
				final byte[] headImage = from.getHeadImage();
				if (headImage != null && headImage.length > 0) {
					// The cached head bytes are used only when the rouster's URL matches the one
					// the message carries. Otherwise the message URL is loaded, or
					// Utils.setHeadPhoto draws the fallback.
					if (from.getHeadUrl().equals(item.getToImageURL())) {
						Bitmap headMap = Utils.Bytes2Bimap(headImage);
						if (headMap != null) {
							headPhoto.setImageBitmap(ImageTools.bitmap2Round(headMap, avatarRadius * 2));
							return;
						}
					}
				}
				if (item.getToImageURL() != null && !"".equals(item.getToImageURL())) {
					ImageLoader.getInstance().displayImage(item.getToImageURL(), headPhoto, options);
				} else {
					Utils.setHeadPhoto(this, from, headPhoto, avatarRadius);
				}
			} else {
				// With no rouster, the top message's recipient URL is used if there is one;
				// otherwise setHeadPhoto receives a null rouster.
				if (topMessage != null) {
					ImageLoader.getInstance().displayImage(topMessage.getToImageURL(), headPhoto, options);
				}else{
					Utils.setHeadPhoto(this, from, headPhoto, avatarRadius);
				}
			}
		} else {
			// Own avatar order: decoded head bytes, then the head URL, then Utils.setHeadPhoto.
			StudyRouster myInfo = KernerHouse.instance().getMyInfo(this);
			if (myInfo != null) {
				final byte[] headImage = myInfo.getHeadImage();
				if (headImage != null && headImage.length > 0) {
					Bitmap headMap = Utils.Bytes2Bimap(headImage);
					if (headMap != null) {
						headPhoto.setImageBitmap(ImageTools.bitmap2Round(headMap, avatarRadius * 2));
						return;
					}
				}
				if (myInfo.getHeadUrl() != null && !"".equals(myInfo.getHeadUrl())) {
					ImageLoader.getInstance().displayImage(myInfo.getHeadUrl(), headPhoto, options);
				} else {
					Utils.setHeadPhoto(this, myInfo, headPhoto, avatarRadius);
				}
			}
		}
	}

	/**
	 * Chooses the right-hand or left-hand notify layout by role, then binds it.
	 */
	public View addNotifyItem(StudyMessage item) {

		if (item.getRole() == 0) {
			View chatItem = mInflater.inflate(R.layout.chat_notify_right_item, null);
			addNotifyMessageView(chatItem, item);

			return chatItem;
		} else {
			View chatItem = mInflater.inflate(R.layout.chat_notify_item, null);
			addNotifyMessageView(chatItem, item);

			return chatItem;
		}
	}

	/**
	 * Binds a notify card for types 20, 21, 22 and 8. The play button starts mControl only for
	 * type 20, and stop always calls mControl.stop. onUiChange(ISoundPlayEvent) later switches
	 * these buttons and the spinner.
	 */
	public void addNotifyMessageView(final View notifyItem, final StudyMessage item) {
		TextView content = (TextView) notifyItem.findViewById(R.id.content);
		ImageView play = (ImageView) notifyItem.findViewById(R.id.image_play);
		ImageView stop = (ImageView) notifyItem.findViewById(R.id.image_stop);
		ProgressBar progressBar = (ProgressBar) notifyItem.findViewById(R.id.progressBar1);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (item.getMessageType() == 20) {
					mControl.play(item.getNotifyUrl(), item.getId());
				}
			}
		});
		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mControl.stop();
			}
		});

		// The play image doubles as a type icon; for types 22 and 8 it shows the message image,
		// rounded by 8.
		if (item.getMessageType() == 20) {
			play.setImageResource(R.drawable.button_sound_switch_on);
		} else if (item.getMessageType() == 21) {
			play.setImageResource(R.drawable.file_sign_nor);
		} else if (item.getMessageType() == 22
				|| item.getMessageType() == 8) {
			// getImgContent must not be null for types 22 and 8.
			if (item.getImgContent().length() > 0) {
				DisplayImageOptions cOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.cir_share_default).showImageForEmptyUri(R.drawable.cir_share_default)
						.showImageOnFail(R.drawable.cir_share_default).cacheInMemory(true).cacheOnDisc(true)
						.displayer(new RoundedBitmapDisplayer(8)).build();
				ImageLoader.getInstance().displayImage(item.getImgContent(), play, cOptions);
			} else {
				play.setImageResource(R.drawable.cir_share_default);
			}

		}
		// Type 21 does nothing on tap. Types 22 and 8 open WebviewActivity with the notify URL,
		// sharing data and a flag saying whether the sender is this account.
		notifyItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (item.getMessageType() == 21) {
				} else if (item.getMessageType() == 22
						|| item.getMessageType() == 8) {
					Intent intent = new Intent(ChatActivity.this, WebviewActivity.class);
					intent.putExtra("title", getResources().getString(R.string.detail));
					if (item.getFromJID().equals(PreferencesUtils.getSharePreStr(ChatActivity.this, "account_username"))) {
						intent.putExtra("ISMYSELF", true);
					}else{
						intent.putExtra("ISMYSELF", false);
					}
					// For "from=rms" URLs the resid is the text between "rmsCode=" (8 characters)
					// and the next '&'; "a?from=rms&rmsCode=AB12&x=1" gives "AB12". With no '&'
					// after it, substring throws, the exception is swallowed and no resid is
					// added.
					if (item.getNotifyUrl().contains("from=rms")) {
						try{
							String resid = item.getNotifyUrl().substring(
									item.getNotifyUrl().indexOf("rmsCode=") + 8,
									item.getNotifyUrl().indexOf("&", item.getNotifyUrl().indexOf("rmsCode=")));
							intent.putExtra("resid", resid);
							intent.putExtra("restitle",item.getMessageTitle());
						}catch (Exception e){
						}
					}
					intent.putExtra("url", item.getNotifyUrl());
					// Sharing is offered only when the URL contains "sharetype=1".
					if (item.getNotifyUrl().contains("sharetype=1")) {
						intent.putExtra("canShare", true);
					}
					intent.putExtra("dataJson", ShareOperator.msg2ShareJson(item));
					intent.putExtra("canComplaint", true);
					if (audioPlayer != null) {
						try {
							audioPlayer.stopPlayer();
						} catch (Exception e) {
						}
					}
					startActivity(intent);

				}
			}
		});
		content.setText(item.getMessageTitle());
		// The menu reads the message from notifyItem's tag, which addItem sets after binding.
		notifyItem.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				showMessageMenu(notifyItem);
				return false;
			}
		});
		// Unknown senders get the same stub-rouster handling as in mediaEvent.
		ImageView headPhoto = (ImageView) notifyItem.findViewById(R.id.head);
		headPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (audioPlayer != null) {
					try {
						audioPlayer.stopPlayer();
					} catch (Exception e) {
					}
				}
				Intent intent = new Intent();
				intent.setClass(ChatActivity.this, RousterCardActivity.class);
				StudyRouster rouster = KernerHouse.instance().findRousterByJid(item.getFromJID(), ChatActivity.this);
				if (rouster == null) {
					rouster = new StudyRouster();
					rouster.setJid(item.getFromJID());
					intent.putExtra("type", 2);
				}
				intent.putExtra("rouster", rouster);
				startActivity(intent);
			}
		});
		showItemHeadPhoto(item, headPhoto);
	}

	public View addTextItem(final StudyMessage item) {
		if (item.getRole() == 0) {
			View chatItem = mInflater.inflate(R.layout.chat_item_right, null);
			addTextMessageView(chatItem, item);
			return chatItem;
		} else {
			View chatItem = mInflater.inflate(R.layout.chat_item_left, null);
			addTextMessageView(chatItem, item);
			return chatItem;
		}
	}

	/**
	 * Type 1 text goes through ExpressionUtil for expression spans. Every other type that reaches
	 * here, including 7 and unknown types, is parsed as HTML with clickable links.
	 */
	public void addTextMessageView(final View itemView, final StudyMessage item) {
		TextView content = (TextView) itemView.findViewById(R.id.content);
		if (item.getMessageType() == 1) {
			content.setText(ExpressionUtil.getExpressionString(this, item.getTextContent(), 0));
		} else {
			content.setText(Html.fromHtml(item.getTextContent()));
			content.setMovementMethod(LinkMovementMethod.getInstance());
		}
		content.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				showMessageMenu(itemView);
				return false;
			}
		});
		showItemHeadPhoto(item, (ImageView) itemView.findViewById(R.id.head));

		// A tap hands the message to MenuHelp.parse2Business; NoDoubleClickUtil, keyed by the view
		// id, drops rapid repeat taps.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NoDoubleClickUtil.isFastDoubleClick(view.getId())) {
					return;
				}
				MenuHelp menuHelp = new MenuHelp(ChatActivity.this);
				menuHelp.parse2Business(item);
			}
		});
	}

	public View addPitcureItem(StudyMessage item) {
		if (item.getRole() == 0) {
			View chatItem = mInflater.inflate(R.layout.chat_item_image_right, null);
			addPitcureMessageView(chatItem, item);
			return chatItem;
		} else {
			View chatItem = mInflater.inflate(R.layout.chat_item_image_left, null);
			addPitcureMessageView(chatItem, item);
			return chatItem;
		}
	}

	/**
	 * Received images use the encoded thumbnail after the first ',' in smallBitmap, and go to the
	 * network when it is empty or fails to decode. Own images decode the local file with a
	 * 100-pixel bound, then try Tools.getShowBitmap, then the network.
	 */
	public void addPitcureMessageView(final View itemView, final StudyMessage item) {
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		if (item.getRole() == 1) {
			if (item.getSmallBitmap().length() == 0) {
				loadMessageImage(item, image, progressBar);
			} else {
				Bitmap bit = Tools.stringtoBitmap(item.getSmallBitmap().split(",")[1]);
				if (bit != null) {
					image.setImageBitmap(ImageTools.toRoundCorner(bit, 8, 1));
				} else {
					loadMessageImage(item, image, progressBar);
				}
			}
		} else {
			double inSampleSize = 1.0;
			Bitmap bmp = decodeScaledBitmap(item.getImgContent(), inSampleSize);
			if (bmp == null) {
				bmp = Tools.getShowBitmap(item.getImgContent(), item.getSmallBitmap());
			}
			if (bmp != null) {
				image.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
			} else {
				loadMessageImage(item, image, progressBar);
			}
		}

		// A tap opens the conversation's whole picture list from getPicList at this message's
		// position. Any exception, including missing map keys, falls back to ShowImageActivity for
		// this message alone with request code 100.
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (audioPlayer != null) {
					try {
						audioPlayer.stopPlayer();
					} catch (Exception e) {
					}
				}
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					DBManager.Instance(ChatActivity.this).getNotifyMessageDb()
							.getPicList(mJid, item.getId(), map);
					openImageList((ArrayList<String>) map.get("imgs"), (Integer) map.get("img_position"));
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, ShowImageActivity.class);
					intent.putExtra("message", item);
					startActivityForResult(intent, 100);
				}
			}
		});
		image.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				showMessageMenu(itemView);
				return false;
			}
		});
		ImageView headPhoto = (ImageView) itemView.findViewById(R.id.head);
		showItemHeadPhoto(item, headPhoto);
	}

	/**
	 * Binds a video item. The thumbnail logic is the same as for pictures, and the video URL is
	 * kept in the message's audioContent.
	 */
	public void addVideoMessageView(final View itemView, final StudyMessage item) {
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		ImageView playVideo = (ImageView) itemView.findViewById(R.id.iv_playvideo);
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		if (item.getRole() == 1) {
			if (item.getSmallBitmap().length() == 0) {
				loadMessageImage(item, image, progressBar);
			} else {
				Bitmap bit = Tools.stringtoBitmap(item.getSmallBitmap().split(",")[1]);
				if (bit != null) {
					image.setImageBitmap(ImageTools.toRoundCorner(bit, 8, 1));
				} else {
					loadMessageImage(item, image, progressBar);
				}
			}
		} else {
			double inSampleSize = 1.0;
			Bitmap bmp = decodeScaledBitmap(item.getImgContent(), inSampleSize);
			if (bmp == null) {
				bmp = Tools.getShowBitmap(item.getImgContent(), item.getSmallBitmap());
			}
			if (bmp != null) {
				image.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
			} else {
				loadMessageImage(item, image, progressBar);
			}
		}

		playVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (audioPlayer != null) {
					try {
						audioPlayer.stopPlayer();
					} catch (Exception e) {
					}
				}
				String videoUrl = item.getAudioContent();
				// A cached copy plays at once. Otherwise the file is downloaded first, and
				// downVideoEvent opens the player when the download succeeds.
				String cachePath = DiskCacheUtils.getDiskCacheFilePath(ChatActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl);
				if (cachePath != null) {
					intent2VideoPlayer(cachePath);
				} else {
					// 本地没有缓存时先下载视频
					DiskCacheUtils.asynCacheFile2Local(getBaseContext(), DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl, downVideoEvent);
				}
			}
		});
		image.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				showMessageMenu(itemView);
				return false;
			}
		});
		playVideo.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				showMessageMenu(itemView);
				return false;
			}
		});
		showItemHeadPhoto(item, (ImageView) itemView.findViewById(R.id.head));
	}

	/**
	 * Opens the pager with each URL's trailing "_120" removed (4 characters), so "x.jpg_120"
	 * becomes "x.jpg", and stops audio first.
	 */
	private void openImageList(ArrayList<String> list, int position) {
		Intent i = new Intent(this, ImagePagerActivity.class);
		ArrayList<String> imgs = new ArrayList<String>();
		for (int j = 0; j < list.size(); j++) {
			String imgUrl = list.get(j);
			if (imgUrl.endsWith("_120")) {
				imgUrl = imgUrl.substring(0, imgUrl.length() - 4);
			}
			imgs.add(imgUrl);
		}
		if (audioPlayer != null) {
			try {
				audioPlayer.stopPlayer();
			} catch (Exception e) {
			}
		}
		Bundle extras = new Bundle();
		extras.putInt("img_position", position);
		extras.putStringArrayList("imgs", imgs);
		i.putExtras(extras);
		startActivity(i);
	}

	/**
	 * Requests the image at imgContent + "_200". For received messages the spinner replaces the
	 * image while it loads and is hidden again on cancel, success or failure.
	 */
	private void loadMessageImage(final StudyMessage item, final ImageView image, final ProgressBar progressBar) {
		ImageLoader.getInstance().displayImage(item.getImgContent() + "_200", image, options, new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				if (item.getRole() == 1) {
					progressBar.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
				// A completed load with a null bitmap shows the same failure drawable as a failed
				// load.
				if (bmp!=null){
					((ImageView)arg1).setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
				}else{
					Bitmap bmp2 = BitmapFactory.decodeResource(getResources(),	R.drawable.get_image_fail);
					((ImageView)arg1).setImageBitmap(ImageTools.toRoundCorner(bmp2, 8, 1));
				}
				if (item.getRole() == 1) {
					progressBar.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),	R.drawable.get_image_fail);
				((ImageView)arg1).setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 1));
				if (item.getRole() == 1) {
					progressBar.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				if (item.getRole() == 1) {
					progressBar.setVisibility(View.VISIBLE);
					image.setVisibility(View.GONE);
				}
			}
		});
	}

	public View addSoundItem(StudyMessage item) {
		if (item.getRole() == 0) {
			View chatItem = mInflater.inflate(R.layout.chat_item_sound_right, null);
			addSoundMessageView(chatItem, item);
			return chatItem;
		} else {
			View chatItem = mInflater.inflate(R.layout.chat_item_sound_left, null);
			addSoundMessageView(chatItem, item);
			return chatItem;
		}
	}

	/**
	 * Binds a sound bubble. Received messages with notifyStatus 0 show the unread dot, and the
	 * length label is whole seconds.
	 */
	public void addSoundMessageView(final View itemView, final StudyMessage item) {
		TextView time = (TextView) itemView.findViewById(R.id.sound_time);
		time.setText(String.valueOf(item.getAudioLong()) + "秒");
		final ImageView voiceImageView = (ImageView) itemView.findViewById(R.id.image);
		final ImageView chat_iv_noread_icon = (ImageView) itemView.findViewById(R.id.chat_iv_noread_icon);
		if (item.getRole() != 0) {
			if ((item.getNotifyStatus() == 0)) {
				chat_iv_noread_icon.setVisibility(View.VISIBLE);
			}
		}
		// On rebind, a received clip that chatHelper is playing in order gets the playing icon
		// back.
		if (item.getRole() != 0 && !chatHelper.mInterruptOrderPlay) {
			if (chatHelper.mp3PlayerIsPlayingCurr(item.getAudioContent())) {
				chatHelper.setMp3PlayerCurrIcon(voiceImageView);
			}
		}

		itemView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String path = item.getAudioContent();
				if (path == null || path.length() == 0) {
					return;
				}
				// The playing state is read before stopPlayer, so tapping the clip that is playing
				// only stops it.
				boolean isPlaying = chatHelper.mp3PlayerIsPlayingCurr(path);
				if (chatHelper != null) {
					chatHelper.stopPlayer();
				}
				// 如果之前没有在播放本路径的语音，则播放，反之停止播放.
				if (!isPlaying) {
					// Own clips play alone. Received clips start ordered playback at their index
					// in messages; getPosition returns -1 if the message is not in the list.
					if (item.getRole() == 0) {
						chatHelper.startPlaySound(item.getAudioContent(), voiceImageView, item.getId());
					} else {
						int updatePos = getPosition(item);
						chatHelper.startPlaySoundsOrder(updatePos);
					}
				}
			}
		});
		itemView.findViewById(R.id.layout_content).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				showMessageMenu(itemView);
				return false;
			}
		});
		ImageView head = (ImageView) itemView.findViewById(R.id.head);
		showItemHeadPhoto(item, head);
	}

	/**
	 * Builds a type-1000 reminder row with expression text. Its holder tag is replaced by the
	 * message in addItem, and the long press sets it again before opening the menu.
	 */
	public View addRemindItem(final StudyMessage item) {
		final ViewHolder holder = new ViewHolder();
		View remind = mInflater.inflate(R.layout.chat_remind_model, null);
		holder.time = (TextView) remind.findViewById(R.id.time);
		holder.message = (TextView) remind.findViewById(R.id.text);
		remind.setTag(holder);
		remind.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View view) {
				view.setTag(item);
				showMessageMenu(view);
				return false;
			}
		});
		SpannableString spannableString = ExpressionUtil.getExpressionString(this, item.getTextContent(), 0);
		holder.message.setText(spannableString);
		return remind;
	}

	/**
	 * Builds the type-8 notification card: category, title, text, sender, time, an optional cover
	 * image, an optional voice clip and the confirm and member widgets from bindNotifyStatistic.
	 * Taps on the body or "read more" both go to onNotifyItemClick.
	 */
	public View addNotificationView(final StudyMessage item) {
		final NotifyViewHolder holder = new NotifyViewHolder();
		View notify = View.inflate(this, R.layout.notify_list_item, null);
		holder.rootContainer = (RelativeLayout) notify.findViewById(R.id.ll_root_container);
		holder.containerLayout = (LinearLayout) notify.findViewById(R.id.ll_container1);
		holder.title = (TextView) notify.findViewById(R.id.tv_theme_title);
		holder.content = (TextView) notify.findViewById(R.id.tv_theme_content);
		holder.from = (TextView) notify.findViewById(R.id.tv_theme_from);
		holder.time = (TextView) notify.findViewById(R.id.tv_theme_time);
		holder.joinNum = (TextView) notify.findViewById(R.id.tv_join_num);
		holder.themeImage = (ImageView) notify.findViewById(R.id.iv_theme_img);
		holder.flagIcon = (ImageView) notify.findViewById(R.id.iv_flag);
		holder.confirmLayout = (RelativeLayout) notify.findViewById(R.id.layout_confirm);
		holder.lineTop = (TextView) notify.findViewById(R.id.line_top);
		holder.readMoreLayout = (RelativeLayout) notify.findViewById(R.id.layout_readmore);
		holder.checkMemberLayout = (LinearLayout) notify.findViewById(R.id.layout_checkmember);
		holder.memberLayout = (LinearLayout) notify.findViewById(R.id.layout_member);
		holder.timeDivider = (TextView) notify.findViewById(R.id.tv_time_divider);
		holder.themeType = (TextView) notify.findViewById(R.id.tv_theme_type);
		// 语音
		holder.voiceTime = (TextView) notify.findViewById(R.id.leave_voicetime);
		holder.leavePlayVoiceLayout = (LinearLayout) notify.findViewById(R.id.leave_play_voice);
		holder.audioBackground = (ImageView) notify.findViewById(R.id.leave_audio_bg_imge);
		holder.checkMemberIcon = (ImageView) notify.findViewById(R.id.iv_check_member);
		holder.bgChangeLayout = (RelativeLayout) notify.findViewById(R.id.layout_bgchange);
		notify.setTag(holder);

		// The literal string "null" counts as no category, like null or empty, and the default
		// label is used instead.
		if (item.getNotifyClassify() != null && !"".equals(item.getNotifyClassify())
				&& !"null".equals(item.getNotifyClassify())) {
			holder.themeType.setText("" + "『" + item.getNotifyClassify() + "』");
		} else {
			holder.themeType.setText("" + "『通知』");
		}
		holder.themeType.setTextColor(Color.parseColor("#14a0f9"));
		holder.title.setText(item.getMessageTitle());

		if (item.getTextContent() != null && !"".equals(item.getTextContent())) {
			holder.content.setText(item.getTextContent());
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
		}
		holder.from.setText(item.getFromName());
		holder.rootContainer.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View view) {
				view.setTag(item);
				showMessageMenu(view);
				return false;
			}
		});
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat onlyYearFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat onlyTimeFormat = new SimpleDateFormat(" HH:mm");
		Date msgDate = new Date(item.getDate());
		Date now = new Date();

		// The divider uses the same three-tier label as setTimeAndPhoto, while the card's own time
		// shows only the time.
		holder.timeDivider.setVisibility(View.VISIBLE);
		if (onlyYearFormat.format(now).equals(onlyYearFormat.format(msgDate))) {
			holder.timeDivider.setText(onlyTimeFormat.format(msgDate));

		} else if (isSameWeek(now, msgDate) != true) {
			holder.timeDivider.setText(newFormat.format(msgDate));

		} else if (isSameWeek(now, msgDate) == true) {
			holder.timeDivider.setText(weekdayLabel(msgDate) + " " + onlyTimeFormat.format(msgDate));
		}
		holder.time.setText(onlyTimeFormat.format(msgDate));
		// The sender name becomes a link that opens a new ChatActivity for that jid, except when
		// the sender is this conversation or this account.
		if (!item.getFromJID().equals(mJid) && (!item.getFromJID().equals(accountJid))) {
			holder.from.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (audioPlayer != null) {
						try {
							audioPlayer.stopPlayer();
						} catch (Exception e) {
						}
					}
					Intent intent = new Intent();
					intent.putExtra("ID", item.getFromJID());
					intent.setClass(ChatActivity.this, ChatActivity.class);
					startActivity(intent);
				}
			});
		}
		if (item.getImgContent() != null && !"".equals(item.getImgContent()) && !"null".equals(item.getImgContent())) {
			String imgUrls = item.getImgContent();
			String thumUrls = item.getSmallBitmap();
			String[] split = imgUrls.split(";");
			Bitmap thumBit = null;
			try{
				// The inline cover comes from the second field of smallBitmap's first entry. Any
				// parse or decode failure leaves it null, and the first image's small URL is
				// loaded instead.
				thumBit = Tools.stringtoBitmap(thumUrls.split(";")[0].split(",")[1]);
			}catch(Exception e){
			}
			ArrayList<String> thumList = new ArrayList<String>();
			for (int i = 0; i < split.length; i++) {
				thumList.add(Tools.getSmallImageUrl(split[i]));
			}
			ViewGroup.LayoutParams layoutParams = holder.themeImage.getLayoutParams();
			// The cover is the screen width minus 50 dp wide and half that high. For example, on a
			// 1080-pixel screen where 50 dp is 150 pixels, it is 930 by 465.
			layoutParams.height = (MainTabActivity.gScreenWidth - PreferencesUtils.dip2px(this, 50.0F)) / 2;
			layoutParams.width = MainTabActivity.gScreenWidth - PreferencesUtils.dip2px(this, 50.0F);
			holder.themeImage.setLayoutParams(layoutParams);
			if (thumBit != null) {
				holder.themeImage.setImageBitmap(thumBit);
			} else {
				ImageLoader.getInstance().displayImage(thumList.get(0), holder.themeImage);
			}
			holder.themeImage.setVisibility(View.VISIBLE);

		} else {
			holder.themeImage.setVisibility(View.GONE);
		}
		bindNotifyStatistic(item, holder);
		// 语音
		holder.audioBackground.setTag(item.getAudioContent());
		// A voice row needs a path that is not empty or "null" and a non-zero length.
		if (item.getAudioContent() != null && !"".equals(item.getAudioContent())
				&& !"null".equals(item.getAudioContent()) && item.getAudioLong() != 0) {
			holder.voiceTime.setText(item.getAudioLong() + "秒 " + "" + "点击播放");
			holder.leavePlayVoiceLayout.setVisibility(View.VISIBLE);
			final ImageView audioImg = holder.audioBackground;
			holder.audioBackground.setBackgroundResource(R.drawable.voice_gray_sound3);
			holder.leavePlayVoiceLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The audio path is also the playback id here, where other callers pass the
					// message id.
					audioPlayer.startPlayTaskAduio(item.getAudioContent(), audioImg, item.getAudioContent());
				}
			});
		} else {
			holder.leavePlayVoiceLayout.setVisibility(View.GONE);
		}

		holder.bgChangeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onNotifyItemClick(holder, item);
			}
		});
		holder.readMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onNotifyItemClick(holder, item);
			}
		});
		holder.confirmLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmNotify(item, holder);
			}
		});
		return notify;
	}

	/**
	 * Sets up the confirm button, the flag and the member row. With statisticMark 0, the sender
	 * sees the total and a member-list link, and others see neither. Otherwise the confirm button
	 * stays until notifyStatus is 1, and a sender with status 0 counts as confirmed.
	 */
	private void bindNotifyStatistic(final StudyMessage item, final NotifyViewHolder holder) {
		int total = item.getStatisticSumCount();
		if (item.getStatisticMark() == 0) {
			if (item.getFromJID().equals(accountJid)) {
				holder.confirmLayout.setVisibility(View.GONE);
				holder.flagIcon.setVisibility(View.GONE);
				holder.memberLayout.setVisibility(View.VISIBLE);
				holder.joinNum.setText("总人数" + total);
				holder.joinNum.setTextColor(Color.parseColor("#fff98a14"));
				holder.checkMemberIcon.setVisibility(View.VISIBLE);
				holder.lineTop.setVisibility(View.VISIBLE);
				// 查阅名单
				holder.checkMemberLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (audioPlayer != null) {
							try {
								audioPlayer.stopPlayer();
							} catch (Exception e) {
							}
						}
						MemberDetailActivity.startActivity(ChatActivity.this, item.getUrlMessageId());
					}
				});
				holder.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				holder.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			} else {
				// Without the member row, the bottom rounded shape goes on containerLayout
				// instead.
				holder.confirmLayout.setVisibility(View.GONE);
				holder.flagIcon.setVisibility(View.GONE);
				holder.memberLayout.setVisibility(View.GONE);
				holder.lineTop.setVisibility(View.GONE);
				holder.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				holder.containerLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}
		} else {
			// The confirm button and flag are hidden for confirmed notices and for the sender's
			// own unconfirmed one.
			if ((item.getNotifyStatus() == 0 && item.getFromJID().equals(accountJid))
					|| (item.getNotifyStatus() == 1)) {
				holder.confirmLayout.setVisibility(View.GONE);
				holder.flagIcon.setVisibility(View.GONE);
				holder.memberLayout.setVisibility(View.VISIBLE);
				holder.joinNum.setText("总人数" + total);
				holder.joinNum.setTextColor(Color.parseColor("#fff98a14"));
				holder.checkMemberIcon.setVisibility(View.VISIBLE);
				holder.lineTop.setVisibility(View.VISIBLE);
				holder.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				holder.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			} else {
				holder.confirmLayout.setVisibility(View.VISIBLE);
				holder.flagIcon.setVisibility(View.VISIBLE);
				holder.memberLayout.setVisibility(View.VISIBLE);
				holder.joinNum.setText("总人数" + total);
				holder.joinNum.setTextColor(Color.parseColor("#fff98a14"));
				holder.checkMemberIcon.setVisibility(View.VISIBLE);
				holder.lineTop.setVisibility(View.VISIBLE);
				holder.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				holder.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}
			// With a non-zero mark, the member-list link is wired in every branch.
			holder.checkMemberLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (audioPlayer != null) {
						try {
							audioPlayer.stopPlayer();
						} catch (Exception e) {
						}
					}
					MemberDetailActivity.startActivity(ChatActivity.this, item.getUrlMessageId());
				}
			});
		}
	}

	/**
	 * Tests whether date2 lies in the Sunday-started week of date1, from Sunday 00:00:00.000
	 * inclusive to seven days later exclusive, using the default calendar. Either date being null
	 * gives false.
	 */
	public static boolean isSameWeek(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		// 设置为周日,获取date1所在周的起始时间
		Calendar date1First = Calendar.getInstance();
		date1First.setTime(date1);
		// Moves back to Sunday: for a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so 3 days are
		// subtracted.
		date1First.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - date1First.get(Calendar.DAY_OF_WEEK));
		date1First.set(Calendar.HOUR_OF_DAY, 0);
		date1First.set(Calendar.MINUTE, 0);
		date1First.set(Calendar.SECOND, 0);
		date1First.set(Calendar.MILLISECOND, 0);
		// 起始时间加七天,作为该周的结束时间
		Calendar date1Last = Calendar.getInstance();
		date1Last.setTime(date1First.getTime());
		date1Last.add(Calendar.DATE, 7);
		Calendar date2Cal = Calendar.getInstance();
		date2Cal.setTime(date2);

		return !date2Cal.before(date1First) && date2Cal.before(date1Last);
	}

	/**
	 * Each conditional keeps the previous label unless its weekday matches, so exactly one
	 * localized day name survives.
	 */
	private String weekdayLabel(Date date) {
		String label = "";
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date msgDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(msgDate);
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? getResources()
				.getString(R.string.sunday) : "";
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? getResources()
				.getString(R.string.monday) : label;
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ? getResources().getString(
				R.string.tuesday) : label;
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ? getResources().getString(
				R.string.wedenday) : label;
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ? getResources().getString(
				R.string.thursday) : label;
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? getResources().getString(
				R.string.friday) : label;
		label = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? getResources()
				.getString(R.string.saturday) : label;
		return label;
	}

	/**
	 * Builds, binds and appends the view for one message at the bottom. Types 1 and 7 are text, 2
	 * is a picture, 3 is sound, 20 to 22 are notify cards, 8 is a notification, 4 is media, 1000
	 * is a reminder, 6 is video, and anything else falls back to text. Exceptions are printed, so
	 * the result can be null.
	 */
	public View addItem(final StudyMessage item) {
		View itemView = null;
		try {
			if (item.getMessageType() == 1
					|| item.getMessageType() == 7) {
				itemView = addTextItem(item);
			} else if (item.getMessageType() == 2) {
				itemView = addPitcureItem(item);
			} else if (item.getMessageType() == 3) {
				itemView = addSoundItem(item);
			} else if (item.getMessageType() == 20
					|| item.getMessageType() == 21
					|| item.getMessageType() == 22) {
				itemView = addNotifyItem(item);
			} else if (item.getMessageType() == 8) {
				itemView = addNotificationView(item);
			} else if (item.getMessageType() == 4) {
				itemView = createMediaItemView(item);
			} else if (item.getMessageType() == 1000) {
				itemView = addRemindItem(item);
			} else if (item.getMessageType() == 6) {
				itemView = createVideoItemView(item);
			} else {
				itemView = addTextItem(item);
			}
			showStatus(item, itemView);
			// Runs before addView so the 2-minute check compares with the previous bottom message.
			showTimeItem(item, itemView);
			try {
				mListView.addView(itemView);
			} catch (Exception e) {
			}
			// The tag must be the StudyMessage: findViewByMessageId, showTimeItem, the menus and
			// onActivityResult all read it.
			itemView.setTag(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemView;
	}

	/**
	 * Same dispatch as addItem, but the view goes in at index 0, which is how history pages are
	 * prepended.
	 */
	public void addReverseItem(final StudyMessage item) {
		try {
			View itemView = null;
			if (item.getMessageType() == 1
					|| item.getMessageType() == 7) {
				itemView = addTextItem(item);
			} else if (item.getMessageType() == 2) {
				itemView = addPitcureItem(item);
			} else if (item.getMessageType() == 3) {
				itemView = addSoundItem(item);
			} else if (item.getMessageType() == 20
					|| item.getMessageType() == 21
					|| item.getMessageType() == 22) {
				itemView = addNotifyItem(item);
			} else if (item.getMessageType() == 8) {
				itemView = addNotificationView(item);
			} else if (item.getMessageType() == 4) {
				itemView = createMediaItemView(item);
			} else if (item.getMessageType() == 6) {
				itemView = createVideoItemView(item);
			} else if (item.getMessageType() == 1000) {
				itemView = addRemindItem(item);
			} else {
				itemView = addTextItem(item);
			}
			showStatus(item, itemView);
			showTimeItem(item, itemView);
			try {
				mListView.addView(itemView, 0);
			} catch (Exception e) {
			}
			itemView.setTag(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the children's tags for the id and returns the first match, or null when nothing
	 * matches or the list is empty.
	 */
	public View findViewByMessageId(String id) {
		int count = mListView.getChildCount();
		if (count == 0) {
			return null;
		}
		StudyMessage item;
		View lookView;
		for (int i = 0; i < count; ++i) {
			lookView = mListView.getChildAt(i);
			item = (StudyMessage) lookView.getTag();
			if (item != null && item.getId().equals(id)) {
				return lookView;
			}
		}
		return null;
	}

	/**
	 * Sends the input text as a type-1 message to mJid. Empty text and a lost connection are
	 * reported and leave the box unchanged; it is cleared only when the message is handed off.
	 */
	public void sendMessage() {
		String content = mContenEditText.getText().toString();
		if (content.length() == 0) {
			PreferencesUtils.showMsg(this, getString(R.string.message_not_empty));
			return;
		}
		if (StudyApplication.mIsNetConnect != true) {
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
			return;
		}
		mContenEditText.setText("");
		StudyMessage item = new StudyMessage();
		item.setTextContent(content);
		item.setMessageType(1);
		item.setToJid(mJid);
		new EncodeSendMessageThread(this, item, 0).excueThread();
	}

	/**
	 * Sets up the screen, unless KernerHouse's chat jid already equals this jid. onResume records
	 * that jid and onStop and onDestroy clear it, so in that case this instance finishes at once
	 * and the rest of the setup is skipped.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.initSystemBar(this, false);
		setContentView(R.layout.activity_chat);
		mJid = getIntent().getStringExtra("ID");
		contactName = getIntent().getStringExtra("NAME");
		KernerHouse.instance().setKeyHomeDown(false);
		String chatFromJid = KernerHouse.instance().getChatFromJid();
		if (chatFromJid != null && chatFromJid.equals(mJid)) {
			if (audioPlayer != null) {
				try {
					audioPlayer.stopPlayer();
				} catch (Exception e) {
				}
			}
			finish();
		} else {
			avatarRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, getResources()
					.getDisplayMetrics());
			token = PreferencesUtils.getSharePreStr(this, "TOKEN");
			// Trimmed so the equality checks against jids are not thrown off by surrounding
			// spaces.
			accountJid = PreferencesUtils.getSharePreStr(this, "account_username").trim();
			KernerHouse.instance().addActivity(this);
			// In a conversation with this account's own jid, R.id.linear is hidden.
			if (accountJid.equals(mJid)) {
				findViewById(R.id.linear).setVisibility(View.GONE);
			}
			audioPlayer = new HomeworkAudioPlayer(ChatActivity.this, null, 2, false);
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_boy_circle)
					.showImageForEmptyUri(R.drawable.head_boy_circle).showImageOnFail(R.drawable.head_boy_circle)
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(avatarRadius)).build();
			// ImageLoader is configured here with defaults before any item is bound.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			imgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.notify_default)
					.showImageForEmptyUri(R.drawable.notify_default).showImageOnFail(R.drawable.notify_default)
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(8)).build();
			mInflater = LayoutInflater.from(this);
			mScrollView = (ScrollView) this.findViewById(R.id.scrollview);
			refreshView = (RefreshableView) this.findViewById(R.id.refresh_root);
			refreshView.setRefreshListener(this);
			mSoundButton = (Button) this.findViewById(R.id.sound);
			mKeyboardButton = (Button) this.findViewById(R.id.keyboard);
			mAddButton = (Button) this.findViewById(R.id.add);
			mTalkButton = (Button) this.findViewById(R.id.sound_button);
			mSendButton = (Button) this.findViewById(R.id.send);
			mSmileyButton = (Button) this.findViewById(R.id.smiley);
			mSmileyButton.setOnClickListener(this);
			mAddRousterButton = (ImageView) this.findViewById(R.id.add_rouster);
			mAddRousterButton.setOnClickListener(this);
			mTitleTextView = (TextView) this.findViewById(R.id.title);
			mContenEditText = (EditText) this.findViewById(R.id.content);
			// Every touch scrolls to the bottom after 200 ms. Returning false lets the EditText
			// handle the touch as usual.
			mContenEditText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 200);
					return false;
				}
			});
			// 监听输入框内容改变事件
			mContenEditText.addTextChangedListener(new TextWatcher() {
				// 本次改变的起始位置
				int lastStart = 0;
				// 本次新增的字符数
				int lastCount = 0;

				// The send button appears only while there is text, and the add button only while
				// the box is empty.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {
						mSendButton.setVisibility(View.VISIBLE);
						mSmileyButton.setVisibility(View.VISIBLE);
						mAddButton.setVisibility(View.GONE);
					} else {
						mSendButton.setVisibility(View.GONE);
						mSmileyButton.setVisibility(View.VISIBLE);
						mAddButton.setVisibility(View.VISIBLE);
					}
					lastStart = start;
					lastCount = count;
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			mListView = (LinearLayout) this.findViewById(R.id.list);
			this.findViewById(R.id.back).setOnClickListener(this);
			this.findViewById(R.id.chat_add_pic).setOnClickListener(this);
			this.findViewById(R.id.chat_add_video).setOnClickListener(this);
			this.findViewById(R.id.chat_take_pic).setOnClickListener(this);
			this.findViewById(R.id.send_pic).setOnClickListener(this);
			this.findViewById(R.id.album).setOnClickListener(this);
			mSoundButton.setOnClickListener(this);
			mKeyboardButton.setOnClickListener(this);
			mAddButton.setOnClickListener(this);
			mSendButton.setOnClickListener(this);
			mTalkButton.setOnClickListener(this);
			// Press-to-talk: ACTION_DOWN starts recording, and ACTION_UP or ACTION_CANCEL stops
			// it. Returning false lets the click listener run as well.
			mTalkButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mTalkButton.setBackgroundResource(R.drawable.chat_record_audio_down_bg);
						chatHelper.recoderAudio();
						mTalkButton.setText("松开发送");
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mTalkButton.setBackgroundResource(R.drawable.chat_record_audio_nomal_bg);
						chatHelper.stopRecoder();
						mTalkButton.setText("按住说话");
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						mTalkButton.setBackgroundResource(R.drawable.chat_record_audio_nomal_bg);
						chatHelper.stopRecoder();
						mTalkButton.setText("按住说话");
					}
					return false;
				}
			});

			// Both helpers are created before loadData, because sound items and firstPlay call
			// chatHelper while the list is built.
			mControl = new ChatActivityControl(mJid, this);
			chatHelper = new ChatAcitivityHelp(ChatActivity.this, mJid);
			topMessage = DBManager.Instance(this).getNotifyMessageDb().getTopMessage(mJid);
		    // The title is the contact's nickname, then the top message's recipient name, then the
		    // raw jid.
		    StudyRouster findRousterByGroupIdAndJid = KernerHouse.instance().findRousterByJid(mJid, ChatActivity.this);
					if (findRousterByGroupIdAndJid != null) {
						mTitleTextView.setText(findRousterByGroupIdAndJid.getNickName());
					} else {
						if (topMessage != null)
							mTitleTextView.setText(topMessage.getToName());
						else
							mTitleTextView.setText(mJid);
					}

			loadData();
			uiHandler.postDelayed(scrollToBottomTask, 100);
		}
	}

	public void intent2VideoPlayer(String videoPath) {
		Intent i = new Intent();
		i.setClass(this, VideoPlayerActivity.class);
		i.putExtra("videoPath", videoPath);
		startActivity(i);
	}

	/**
	 * Reports download progress as FriendCircleNotice events. On success the cached path for the
	 * returned URL is played. A failure value of "-1" means no network; any other failure value is
	 * itself handed to the player as the path.
	 */
	protected AsyEvent downVideoEvent = new AsyEvent() {
		@Override
		public void onSuccess(Object obj) {
			// 下载成功
			EventBus.getDefault().post(new FriendCircleNotice(
					FriendCircleNotice.eFriendCircleStatus.downSuccess));
			String filePath = DiskCacheUtils.getDiskCacheFilePath(getBaseContext(),
					DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, obj.toString());
			intent2VideoPlayer(filePath);
		}

		@Override
		public void onStart() {
			// 开始下载
			EventBus.getDefault().post(new FriendCircleNotice(
					FriendCircleNotice.eFriendCircleStatus.downStart));
		}

		@Override
		public void onFailure(Object obj) {
			if ("-1".equals(obj.toString())) {
				EventBus.getDefault().post(new FriendCircleNotice(
						FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet));
			} else {
				//地址
				EventBus.getDefault().post(new FriendCircleNotice(
						FriendCircleNotice.eFriendCircleStatus.downFailure));
				intent2VideoPlayer(obj.toString());
			}
		}
	};




	/**
	 * Opens the long-press dialog for the message on the view's tag, which must be a StudyMessage.
	 * Forward appears only for types 1, 2, 3 and 6. The middle label depends on the type, but it
	 * acts only for 1 (copy text), 2 (open ShowImageActivity) and 3 (play); other types just close
	 * the dialog.
	 */
	private void showMessageMenu(View view) {
		selectedMessage = (StudyMessage) view.getTag();

		final View layout = mInflater.inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(ChatActivity.this, R.style.alertdialog_theme);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		int messageType = selectedMessage.getMessageType();
		LinearLayout forward = (LinearLayout) layout.findViewById(R.id.forward);
		TextView contentView = (TextView) layout.findViewById(R.id.title);
		TextView delText = (TextView) layout.findViewById(R.id.textView1);
		TextView copyText = (TextView) layout.findViewById(R.id.textView2);
		TextView forwardText = (TextView) layout.findViewById(R.id.textView_forward);

		if (messageType == 1 || messageType == 2
				|| messageType == 3
				|| messageType == 6) {
			forward.setVisibility(View.VISIBLE);
		}
		String copyStr = "";
		if (selectedMessage.getMessageType() == 1) {
			contentView.setText(getResources().getString(R.string.text_msg));
			copyStr = getResources().getString(R.string.copy);

		} else if (selectedMessage.getMessageType() == 2) {
			contentView.setText(getResources().getString(R.string.image));
			copyStr = getResources().getString(R.string.big_picture);
		} else if (selectedMessage.getMessageType() == 3) {
			contentView.setText(getResources().getString(R.string.audio));
			copyStr = getResources().getString(R.string.test_listen);
		} else if (selectedMessage.getMessageType() == 4) {
			copyStr = getResources().getString(R.string.chanel);
			contentView.setText(R.string.media);
		} else if (selectedMessage.getMessageType() == 6) {
			copyStr = getResources().getString(R.string.cancel);
			contentView.setText(R.string.clickvideo);
		} else if (selectedMessage.getMessageType() == 7) {
			contentView.setText(getResources().getString(R.string.appendix));
			copyStr = getResources().getString(R.string.cancel);
		} else if (selectedMessage.getMessageType() == 8) {
			copyStr = getResources().getString(R.string.cancel);
			contentView.setText(R.string.notify_delet_title);
		} else if (selectedMessage.getMessageType() == 20) {
			copyStr = getResources().getString(R.string.chanel);
			contentView.setText(R.string.file);
		} else if (selectedMessage.getMessageType() == 21) {
			copyStr = getResources().getString(R.string.chanel);
			contentView.setText(R.string.music);
		} else if (selectedMessage.getMessageType() == 22) {
			copyStr = getResources().getString(R.string.cancel);
			contentView.setText(R.string.link);
		} else if (selectedMessage.getMessageType() == 1000) {
			contentView.setText("提醒消息");
			copyStr = getResources().getString(R.string.cancel);
		} else if (selectedMessage.getMessageType() != 201
				&& selectedMessage.getMessageType() != 202) {
			contentView.setText(getResources().getString(R.string.multimedia));
			copyStr = getResources().getString(R.string.cancel);
		} else {
			contentView.setText("消息");
			copyStr = getResources().getString(R.string.cancel);
		}
		forwardText.setText(getResources().getString(R.string.forward));
		copyText.setText(copyStr);
		delText.setText(getResources().getString(R.string.delete));

		forwardText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ChatActivity.this, SelectForwardMemberActivity.class);
				intent.putExtra("mess", selectedMessage);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		copyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Every failure, such as a missing view for a sound message, is swallowed and
					// the dialog still closes.
					if (selectedMessage.getMessageType() == 1) {
						ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cm.setText(selectedMessage.getTextContent());
					} else if (selectedMessage.getMessageType() == 2) {
						if (audioPlayer != null) {
							try {
								audioPlayer.stopPlayer();
							} catch (Exception e) {
							}
						}
						Intent intent = new Intent();
						intent.setClass(ChatActivity.this, ShowImageActivity.class);
						intent.putExtra("message", selectedMessage);
						startActivityForResult(intent, 100);

					} else if (selectedMessage.getMessageType() == 3) {
						View findViewByMessageId = findViewByMessageId(selectedMessage.getId());
						String content = selectedMessage.getAudioContent();
						final String path = (content == null || content.length() == 0) ? selectedMessage
								.getAudioContent() : content;
						ImageView imageView = (ImageView) findViewByMessageId.findViewById(R.id.image);
						chatHelper.startPlaySound(path, imageView, selectedMessage.getId());
					}
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// Deletes from the database, removes the view and posts on_del, which makes
		// onUiChange(IMessageEvent) pull in the next older message at the top.
		delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					View findViewByMessageId = findViewByMessageId(selectedMessage.getId());
					DBManager.Instance(ChatActivity.this).getNotifyMessageDb()
							.deleteOneNotifyMessage(selectedMessage);
					mListView.removeView(findViewByMessageId);
					EventBus.getDefault().post(
							new IMessageEvent(selectedMessage, IMessageEvent.eMsgExecution.on_del));

				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// The width is changed before show so the dialog fills the screen width.
		dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.show();
	}

	/**
	 * mControl is non-null only if onCreate went past the early finish, so the view and helper
	 * teardown runs only for fully built instances. All failures are swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			KernerHouse.instance().setChatFromJid("");
			if (mControl != null) {
				uiHandler.removeCallbacks(scrollToBottomTask);
				mListView.removeAllViews();
				KernerHouse.instance().setKeyHomeDown(false);
				chatHelper.stopPlayer();
				mControl.close();
			}
			if (audioPlayer != null) {
				audioPlayer.stopPlayer();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		// For the back button, when StudyApplication.mIsUiShow is false the main tab screen is
		// started before this one finishes.
		if (v.getId() == R.id.send) {
			sendMessage();
		} else if (v.getId() == R.id.back) {
			KernerHouse.instance().setChatFromJid("");
			if (StudyApplication.mIsUiShow == false) {
				if (audioPlayer != null) {
					try {
						audioPlayer.stopPlayer();
					} catch (Exception e) {
					}
				}
				startActivity(new Intent(this, MainTabActivity.class));
			}
			chatHelper.hideSoftinput(v);
			if (audioPlayer != null) {
				try {
					audioPlayer.stopPlayer();
				} catch (Exception e) {
				}
			}
			finish();
		} else if (v == mAddButton) {
			// The add button closes the expression window and picture strip, hides the keyboard
			// and opens the add-more panel with showAddMore(0); the other buttons pass 1.
			chatHelper.closeExpressionWindow();
			chatHelper.closeSelectPic(1);
			chatHelper.hideSoftinput(v);
			chatHelper.showAddMore(0);
		} else if (v == mSmileyButton) {
			chatHelper.showAddMore(1);
			mTalkButton.setVisibility(View.GONE);
			mContenEditText.setVisibility(View.VISIBLE);
			mKeyboardButton.setVisibility(View.GONE);
			mSoundButton.setVisibility(View.VISIBLE);
			chatHelper.showExpressionWindow(v);
			chatHelper.closeSelectPic(1);
		} else if (v == mSoundButton) {
			// Switches to voice input: the talk button replaces the text box and the keyboard
			// button replaces the sound button.
			chatHelper.showAddMore(1);
			chatHelper.closeExpressionWindow();
			chatHelper.closeSelectPic(1);
			chatHelper.hideSoftinput(v);
			mTalkButton.setVisibility(View.VISIBLE);
			mContenEditText.setVisibility(View.GONE);
			mKeyboardButton.setVisibility(View.VISIBLE);
			mSoundButton.setVisibility(View.GONE);
			mSmileyButton.setVisibility(View.GONE);
		} else if (v == mKeyboardButton) {
			chatHelper.showAddMore(1);
			mTalkButton.setVisibility(View.GONE);
			mContenEditText.setVisibility(View.VISIBLE);
			mKeyboardButton.setVisibility(View.GONE);
			mSoundButton.setVisibility(View.VISIBLE);
			mSmileyButton.setVisibility(View.VISIBLE);
			chatHelper.closeSelectPic(1);
		} else if (v == mAddRousterButton) {
			StudyRouster rouster = new StudyRouster();
			rouster.setJid(mJid);
			if (audioPlayer != null) {
				try {
					audioPlayer.stopPlayer();
				} catch (Exception e) {
				}
			}
			Intent i = new Intent();
			i.setClass(this, RousterCardActivity.class);
			i.putExtra("type", 2);
			i.putExtra("rouster", rouster);
			startActivity(i);
		} else if (v.getId() == R.id.chat_add_pic) {
			// Shows the picture strip and starts multi-selection; send_pic later sends what was
			// selected.
			chatHelper.showAddMore(1);
			chatHelper.showSelectPic();
			chatHelper.multiSelectPic();
		} else if (v.getId() == R.id.album) {
			chatHelper.showAddMore(1);
			chatHelper.closeSelectPic(1);
			imageIsOpen = true;
			Intent i = new Intent();
			i.putExtra("type", 0);
			i.putExtra("ID", mJid);
			i.putExtra("ID", mJid);
			i.putExtra("methods", "send");
			i.putExtra("messageType", 1);
			i.setClass(this, SendPitcureActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.send_pic) {
			// Each selected file is compressed into the external directory under mJid and sent as
			// a type-2 message. A file that yields no compressed path is skipped with a toast, and
			// the strip closes once the loop ends.
			List<String> uriList = chatHelper.getSelectedList();
			if (uriList != null && uriList.size() != 0) {
				for (String filePath : uriList) {
					final String pictureName = filePath;
					String saveCompressBitmp = "";
					saveCompressBitmp = ImageTools.saveCompressBitmp(Tools.getExternDir(ChatActivity.this, 1)
							+ "/" + mJid, pictureName);
					StudyMessage item = new StudyMessage();
					item.setImgContent(saveCompressBitmp);
					item.setToJid(mJid);
					item.setMessageType(2);
					if (saveCompressBitmp == null || "".equals(saveCompressBitmp)) {
						Toast.makeText(this, "本地已不存在某张图片", Toast.LENGTH_SHORT).show();
					} else {
						new EncodeSendMessageThread(this, item, 0).excueThread();
					}
				}
				chatHelper.closeSelectPic(0);
			}
		} else if (v.getId() == R.id.chat_add_video) {
			chatHelper.showAddMore(1);
			imageIsOpen = true;
			Intent i = new Intent();
			i.putExtra("type", 1);
			i.putExtra("ID", mJid);
			i.putExtra("messageType", 6);
			i.putExtra("methods", "send");
			i.setClass(this, ChatVideoActivity.class);
			// Request 600 goes to ChatVideoActivity, whose result code 600 triggers
			// sendVideoMessage.
			startActivityForResult(i, 600);
		} else if (v.getId() == R.id.chat_take_pic) {
			chatHelper.showAddMore(1);
			imageIsOpen = true;
			Intent i = new Intent();
			i.putExtra("type", 1);
			i.putExtra("ID", mJid);
			i.putExtra("messageType", 1);
			i.putExtra("methods", "send");
			i.setClass(this, SendPitcureActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Branches on resultCode, not requestCode. Code 100 copies the returned image path onto every
	 * tagged message with the same id; code 600 stores the video extras and sends the video.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100) {
			final StudyMessage message = (StudyMessage) data.getSerializableExtra("message");
			int count = mListView.getChildCount();
			for (int i = 0; i < count; ++i) {
				View lookView = mListView.getChildAt(i);
				StudyMessage item = (StudyMessage) lookView.getTag();
				if (message.getId().equals(item.getId())) {
					item.setImgContent(message.getImgContent());
				}
			}
		} else if (resultCode == 600) {
			videoPath = data.getStringExtra("videoPath");
			videoLength = data.getStringExtra("videoLong");
			videoImageUrl = data.getStringExtra("videoImgUrl");
			sendVideoMessage();
		}
	}

	/**
	 * Rebuilds messages from the database after setting status 1 for this jid. The query uses the
	 * current child count as its offset, and the list is walked from its last entry to its first,
	 * so the list's first entry ends up at the bottom.
	 */
	public void loadData() {
		messages.clear();
		List<StudyMessage> list = new ArrayList<StudyMessage>();
		list.clear();
		DBManager.Instance(this).getNotifyMessageDb().updateMessageStatusByGroupJid(1, mJid);
		DBManager.Instance(this).getNotifyMessageDb().queryChatMessageListByOtherJid(list, mJid, mListView.getChildCount());
		for (int i = list.size(); i > 0; --i) {
			StudyMessage item = list.get(i - 1);
			messages.add(item);
			addItem(item);
		}
		if (chatHelper != null) {
			chatHelper.firstPlay();
		}
	}

	/**
	 * Applies the pending imageIsOpen flag before copying isOnScreen into isActive, marks the
	 * conversation read, shows the add-friend button for non-friends other than self, and records
	 * this jid as the active chat.
	 */
	@Override
	protected void onResume() {
		if (imageIsOpen){
			UnlockGesturePasswordActivity.isOnScreen = true;
			imageIsOpen=false;
		}
		isBack=false;
		isActive = UnlockGesturePasswordActivity.isOnScreen;
		super.onResume();
		EventBus.getDefault().post(new IMessageEvent(mJid, IMessageEvent.eMsgExecution.on_read));
		if ((DBManager.Instance(this).getRousterDb().queryUserIsFriend(mJid) != 1)
				&& !mJid.equals(PreferencesUtils.getSharePreStr(this, "account_username"))) {
			mAddRousterButton.setVisibility(View.VISIBLE);
		} else {
			// 隐藏添加好友按钮
			mAddRousterButton.setVisibility(View.GONE);
		}
		KernerHouse.instance().setKeyHomeDown(false);
		KernerHouse.instance().setChatFromJid(mJid);
	}

	/**
	 * Sends a type-6 message. A 240x240 thumbnail of the video is saved to videoImageUrl, and a
	 * length that does not parse as an integer becomes 0. An empty length is reported and nothing
	 * is sent.
	 */
	public void sendVideoMessage() {
		if (videoLength.length() == 0) {
			PreferencesUtils.showMsg(this, getString(R.string.video_not_empty));
			return;
		}

		StudyMessage item = new StudyMessage();
		item.setAudioContent(videoPath);
		UploadFile.saveBitmap2SDCard(
				ThumbnailUtils.extractThumbnail(
						ThumbnailUtils.createVideoThumbnail(videoPath, 1), 240, 240),
				videoImageUrl);
		try {
			item.setAudioLong(Integer.valueOf(videoLength));
		} catch (Exception e) {
			item.setAudioLong(0);
		}
		item.setImgContent(videoImageUrl);
		item.setMessageType(6);
		item.setToJid(mJid);
		item.setToName(contactName);
		new EncodeSendMessageThread(this, item, 0).excueThread();
	}

	/**
	 * time is in milliseconds. Anything under 2000 is rejected, and longer clips store whole
	 * seconds, so 5400 becomes 5.
	 */
	public void sendSoundMessage(long time, String path) {
		if (time < 2000) {
			Toast.makeText(this, getResources().getString(R.string.record_small), Toast.LENGTH_SHORT).show();
			return;
		}
		if (StudyApplication.mIsNetConnect != true) {
			PreferencesUtils.showMsg(this, getResources().getString(R.string.net_error));
			return;
		}
		StudyMessage item = new StudyMessage();
		item.setAudioContent(path);

		item.setMessageType(3);
		item.setToJid(mJid);

		item.setAudioLong((int) (time / 1000));
		new EncodeSendMessageThread(this, item, 0).excueThread();
	}

	/**
	 * Applies chat events. Type 101 is ignored. Received messages addressed to this jid are
	 * appended, and send start, send fail and other events restyle the status of the matching
	 * view. A history page is prepended and scrolls to the top.
	 */
	public void onUiChange(final IChatEvent event) {
		if (event.getMessage() != null && event.getMessage().getMessageType() == 101) {
			return;
		}
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			List<StudyMessage> messages2 = event.getMessagesList();
			if (messages2 == null) {
				StudyMessage item = event.getMessage();
				if (item.getToJid().trim().equals(mJid)) {
					messages.add(item);
					addItem(item);
					if (chatHelper != null) {
						chatHelper.addMessage(item);
					}
				}
				uiHandler.postDelayed(scrollToBottomTask, 100);
			} else if (messages2.size() != 0) {
				// In a batch, only the first message that chatHelper.addMessage accepts can queue
				// automatic playback; later ones are just added.
				boolean voiceAutoPlayQueued = false;
				for (int i = 0; i < messages2.size(); i++) {
					StudyMessage item = messages2.get(i);
					if (!item.getToJid().trim().equals(mJid)) {
						continue;
					}
					messages.add(item);
					addItem(messages2.get(i));
					if (voiceAutoPlayQueued == false && chatHelper != null) {
						voiceAutoPlayQueued = chatHelper.addMessage(item);
					}
				}
				uiHandler.postDelayed(scrollToBottomTask, 100);
			}

		} else if (event.getType() == IChatEvent.eMsgType.on_send_start) {
			StudyMessage item = event.getMessage();
			if (item == null) {
				return;
			}
			// A message started elsewhere, such as a resend, already has a view and is only
			// restyled; a new one is appended first.
			View lookView = findViewByMessageId(item.getId());
			if (lookView == null) {
				messages.add(item);
				lookView = addItem(item);
			}
			showStatus(item, lookView);
			uiHandler.postDelayed(scrollToBottomTask, 100);
		} else if (event.getType() == IChatEvent.eMsgType.on_send_fail) {
			StudyMessage item = event.getMessage();
			if (item == null) {
				return;
			}
			View lookView = findViewByMessageId(item.getId());
			if (lookView == null) {
				return;
			}
			showStatus(item, lookView);
		} else if (event.getType() == IChatEvent.eMsgType.on_histroy_msg) {
			// Ends the pull-to-refresh started in onRefresh, even when the page is empty.
			refreshView.finishRefresh();
			List<StudyMessage> messages2 = event.getMessagesList();
			if (messages2 == null || messages2.size() == 0) {
				return;
			}
			new MessageUtil().dealMessage(messages2, false);
			messages.addAll(0, messages2);
			// Inserting from the last entry to the first at index 0 keeps list order on screen:
			// [a,b,c] is inserted as c, then b, then a, ending as a,b,c.
			for (int i = messages2.size() - 1; i >= 0; --i) {
				if (!messages2.get(i).getToJid().trim().equals(mJid)) {
					continue;
				}
				addReverseItem(messages2.get(i));
			}
			uiHandler.post(scrollToTopTask);
		} else {
			StudyMessage item = event.getMessage();
			if (item == null) {
				return;
			}
			View lookView = findViewByMessageId(item.getId());
			if (lookView == null) {
				return;
			}
			showStatus(item, lookView);
		}
	}

	/**
	 * After a delete, the newest stored message older than the top child's date is prepended, so
	 * the visible page keeps its size.
	 */
	public void onUiChange(IMessageEvent event) {
		if (event.getType() == IMessageEvent.eMsgExecution.on_del) {
			if (mListView.getChildCount() > 0) {
				String firstTime = ((StudyMessage) mListView.getChildAt(0).getTag()).getDate() + "";
				StudyMessage msg = DBManager
						.Instance(this)
						.getNotifyMessageDb()
						.getRecentTopMessage(mJid,
								((StudyMessage) mListView.getChildAt(0).getTag()).getDate() + "");
				if (msg != null) {
					messages.add(0, msg);
					this.addReverseItem(msg);
				}
			}
		}
	}

	/**
	 * Switches the controls of a notify card by play state: start shows stop, buffering shows only
	 * the spinner, and any other state shows play.
	 */
	public void onUiChange(ISoundPlayEvent event) {
		View lookView = findViewByMessageId(event.getId());
		if (lookView == null) {
			return;
		}
		ImageView image_play = (ImageView) lookView.findViewById(R.id.image_play);
		ImageView image_stop = (ImageView) lookView.findViewById(R.id.image_stop);
		ProgressBar progressBar1 = (ProgressBar) lookView.findViewById(R.id.progressBar1);
		if (event.getType() == ISoundPlayEvent.eSound.on_play_start) {
			progressBar1.setVisibility(View.GONE);
			image_play.setVisibility(View.GONE);
			image_stop.setVisibility(View.VISIBLE);
		} else if (event.getType() == ISoundPlayEvent.eSound.on_play_buff) {
			image_play.setVisibility(View.GONE);
			image_stop.setVisibility(View.GONE);
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			image_stop.setVisibility(View.GONE);
			image_play.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * Views of one type-8 card. The confirm, flag and member views are changed by
	 * bindNotifyStatistic, onNotifyItemClick and confirmNotify.
	 */
	public class NotifyViewHolder {
		TextView title;
		TextView content;
		TextView from;
		TextView time;
		TextView joinNum;
		TextView timeDivider;
		TextView lineTop;

		ImageView themeImage;
		ImageView flagIcon;
		RelativeLayout confirmLayout;
		RelativeLayout readMoreLayout;
		LinearLayout checkMemberLayout;
		LinearLayout memberLayout;
		private TextView themeType;
		RelativeLayout bgChangeLayout;
		RelativeLayout rootContainer;
		LinearLayout containerLayout;
		// 语音
		private TextView voiceTime;
		private LinearLayout leavePlayVoiceLayout;
		private ImageView audioBackground;
		private ImageView checkMemberIcon;
	}

	/**
	 * Confirms first if the button is still showing. URLs containing "filetype=modelplayer" open
	 * EventsReplyActivity, and all others open WebviewActivity. Afterwards the card is marked
	 * read, both in the view and in the database.
	 */
	private void onNotifyItemClick(NotifyViewHolder holder, final StudyMessage item) {
		if (audioPlayer != null) {
			try {
				audioPlayer.stopPlayer();
			} catch (Exception e) {
			}
		}
		if (holder.confirmLayout.getVisibility() == View.VISIBLE) {
			// 确认通知
			confirmNotify(item, holder);
		}
		if (item.getNotifyUrl().contains("filetype=modelplayer")) {
			String url = item.getNotifyUrl();
			if (url.contains("activityBaseinfo.activity_id=")) {
				// The id is the text between "activityBaseinfo.activity_id=" and
				// "&activityBaseinfo.isJoin", so "...activity_id=42&activityBaseinfo.isJoin=0"
				// gives "42".
				activityId = url.split("activityBaseinfo.activity_id=")[1].split("&activityBaseinfo.isJoin")[0];
				Intent i = new Intent();
				i.setClass(ChatActivity.this, EventsReplyActivity.class);
				i.putExtra("chatactivitynotify", activityId);
				startActivity(i);
			}
		} else {
			final String notifyUrl = item.getNotifyUrl();
			Intent intent = new Intent();
			intent.setClass(ChatActivity.this, WebviewActivity.class);
			intent.putExtra("title", getResources().getString(R.string.details));
			intent.putExtra("url", notifyUrl);
			intent.putExtra("canComplaint", true);
			if (notifyUrl.contains("sharetype=1")) {
				intent.putExtra("canShare", true);
				intent.putExtra("dataJson", ShareOperator.msg2ShareJson(item));
			}
			if (item.getSenderJID().equals(accountJid)) {
				intent.putExtra("ISMYSELF", true);
			}
			startActivity(intent);
		}
		
		holder.confirmLayout.setVisibility(View.GONE);
		holder.flagIcon.setVisibility(View.GONE);
		// 通知已阅
		if (item.getNotifyStatus() == 0) {
			// The bottom rounded shape goes on whichever of the member row and container is the
			// visible bottom.
			item.setNotifyStatus(1);
			DBManager.Instance(ChatActivity.this).getNotifyMessageDb().updateOneNotifyMessage(item);
			holder.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
			if (holder.memberLayout.getVisibility() == View.VISIBLE) {
				holder.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			} else {//无成员
				holder.containerLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}
		}
	}

	/**
	 * Asks the server to confirm the notice. A JSON "ret" of false shows the server's "msg". Any
	 * other reply marks the notice confirmed and saves it, an empty reply shows a network error,
	 * and parse failures are swallowed.
	 */
	private void confirmNotify(final StudyMessage item, final NotifyViewHolder holder) {
		try {
			((MyApplication) getApplication()).getNetInterFace().ConfirmMsg(accountJid, token,
					item.getUrlMessageId(),new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onStart() {

						}

						@Override
						public void onResult(String result) {

							try {

								if (result.length() > 0) {
									JSONObject joRoot = new JSONObject(result);
									if (joRoot.get("ret").equals(false)) {
										Toast.makeText(ChatActivity.this, joRoot.getString("msg"), Toast.LENGTH_SHORT).show();
									} else {

										holder.rootContainer.setBackgroundResource(R.drawable.cir_shape);
										holder.confirmLayout.setVisibility(View.GONE);
										holder.flagIcon.setVisibility(View.GONE);
										item.setNotifyStatus(1);
										DBManager.Instance(ChatActivity.this).getNotifyMessageDb()
												.updateOneNotifyMessage(item);
										holder.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
										if (holder.memberLayout.getVisibility() == View.VISIBLE) {

											holder.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
										} else {
											holder.containerLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
										}
									}
								} else {
									Toast.makeText(ChatActivity.this, DateUtil.getString(ChatActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
								}

							} catch ( Exception e) {
							}
						}
					});
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// The reload runs 2000 ms later on reloadHandler; every path through it leads to
		// finishRefresh.
		reloadHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * False while resumed and true after onPause or onStop.
	 */
	public boolean isBack = false;
	/**
	 * Loads the next older local page, using the child count as the offset. Each entry goes to
	 * index 0 of messages and of the view list in list order, so [a,b,c] ends with c on top, which
	 * matches loadData's reversed order. An empty page posts a load_message request from the top
	 * child's date, or from now, and on_histroy_msg later ends the refresh.
	 */
	Handler reloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<StudyMessage> list = new ArrayList<StudyMessage>();
			DBManager.Instance(ChatActivity.this)
					.getNotifyMessageDb()
					.queryChatMessageListByOtherJid(list, mJid, mListView.getChildCount());

			if (list.size()>0){
				MessageUtil messageUtil =new MessageUtil();
				messageUtil.dealMessage(list,true);
				for (int i=0;i<list.size();i++){
					messages.add(0,list.get(i));
				}
				for(int i=0;i<list.size();i++){
					StudyMessage itemMessage=list.get(i);
					addReverseItem(itemMessage);
				}
				refreshView.finishRefresh();
			}else{
				if (mListView.getChildCount()>0)
				EventBus.getDefault().post(new MessageEvent(mJid,((StudyMessage) mListView.getChildAt(0).getTag()).getDate(),MessageEvent.messageEnum.load_message));
				else
					EventBus.getDefault().post(new MessageEvent(mJid,System.currentTimeMillis(),MessageEvent.messageEnum.load_message));

			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Sets key-home-down and stops ordered sound playback whenever the screen leaves the
		// foreground.
		KernerHouse.instance().setKeyHomeDown(true);
		isBack = true;
		if (chatHelper != null){
			chatHelper.stopPlayer();
		}
	}

	@Override
	protected void onStop() {
		isBack = true;
		// Clearing the chat jid lets a later ChatActivity for this jid build itself instead of
		// finishing in onCreate.
		KernerHouse.instance().setChatFromJid("");
		KernerHouse.instance().setKeyHomeDown(false);
		if (chatHelper != null){
			chatHelper.stopPlayer();
		}
		super.onStop();
	}

	/**
	 * Back is consumed when chatHelper.cancelSpannal returns true; otherwise the default handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chatHelper.cancelSpannal() == true) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
