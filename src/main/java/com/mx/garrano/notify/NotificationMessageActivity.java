/*
 * Shows the list of notification conversations stored in the notify-message database and lets the
 * user open, delete or start one. The shared messages list is read by the adapter, the click
 * listeners and the event handlers, so each change to it is followed by notifyDataSetChanged.
 * onCreate loads the rows, builds subscribers from cached roster entries, and hides the add button
 * when there are none. GetPubMemeberAsyn can also fill subscribers from the server, reporting back
 * through the handler, which toggles the progress bar and the add button. The onUiChange overloads
 * reload the list when chat or delete events arrive, and onDestroy hands cleanup to notifyControl.
 */
package com.mx.garrano.notify;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.AsyncTask;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.adjust.SendNotifyActivity;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.BadgeView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationMessageActivity extends BaseActivity implements View.OnClickListener

{

	/**
	 * Backing data for the list; adapter positions and listener positions index directly into this
	 * list.
	 */
	private List<StudyMessage> messages = new ArrayList<StudyMessage>();
	private ListView listView;
	private MessageAdapter adapter;
	private Dialog dialog;
	private NotifyMessageActivityControl notifyControl;
	/**
	 * Filled in onCreate and by GetPubMemeberAsyn; whether it is empty decides if the add button
	 * is shown.
	 */
	private List<StudyRouster> subscribers = new ArrayList<StudyRouster>();

	/**
	 * Rebuilds messages from the database (type 1 query) and sorts it newest first; the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public void addItem()
	{
		messages.clear();
		List<StudyMessage> studyGroupMessages = new ArrayList<StudyMessage>();
		DBManager.Instance(NotificationMessageActivity.this).getNotifyMessageDb()
				.queryMessageRecentlyMessageList(studyGroupMessages, 1);
		for (int i = 0; i < studyGroupMessages.size(); i++)
		{
			messages.add(studyGroupMessages.get(i));
		}

		if (messages.size() > 0)
		{
			Collections.sort(messages, new messageComparator());
		}

	}

	/**
	 * Performs the same full reload as addItem instead of removing a single entry, so the list
	 * always matches what is left in the database after a delete.
	 */
	public void deleOneMessage()
	{
		messages.clear();
		List<StudyMessage> studyGroupMessages = new ArrayList<StudyMessage>();
		DBManager.Instance(NotificationMessageActivity.this).getNotifyMessageDb()
				.queryMessageRecentlyMessageList(studyGroupMessages, 1);
		for (int i = 0; i < studyGroupMessages.size(); i++)
		{
			messages.add(studyGroupMessages.get(i));
		}

		if (messages.size() > 0)
		{
			Collections.sort(messages, new messageComparator());
		}

	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Captured as final so the delete handler removes this exact object even if the list
			// is reloaded before the button is pressed.
			final StudyMessage message = messages.get(position);
			View dialogView = getLayoutInflater().inflate(R.layout.item_long_click, null);
			dialog = new Dialog(NotificationMessageActivity.this, R.style.alertdialog_theme);
			dialog.setContentView(dialogView);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			TextView title = (TextView) dialogView.findViewById(R.id.title);
			final TextView txtDelete = (TextView) dialogView.findViewById(R.id.textView1);
			final TextView txtCancle = (TextView) dialogView.findViewById(R.id.textView2);
			title.setText(message.getToName());
			txtDelete.setText(R.string.del_btn);
			txtCancle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			txtDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Removes the conversation from the database first, then from the in-memory
					// list (List.remove uses equals), then broadcasts on_del and refreshes the
					// rows.
					DBManager.Instance(NotificationMessageActivity.this).getNotifyMessageDb()
							.deleteNotifyMessage(message.getToJid());
					messages.remove(message);
					// 发布事件，删除聊天条目记录；
					EventBus.getDefault()
							.post(new IMessageEvent(message.getToJid(), IMessageEvent.eMsgExecution.on_del));
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});

			// The width is set before show() so the dialog spans the full screen width.
			dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.show();
			return true;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Taps are ignored while the long-press dialog is on screen.
			if (dialog == null || !dialog.isShowing())
			{
				StudyMessage message = new StudyMessage();
				message = messages.get(position);
				Intent i = new Intent();
				i.setClass(NotificationMessageActivity.this, LevelUpNotifyChatActivity.class);
				// Passes the conversation's display name and jid under the keys NAME and ID.
				i.putExtra("NAME", message.getToName());
				i.putExtra("ID", message.getToJid());
				startActivity(i);
			}
		}
	};

	/**
	 * Caches the row's child views in the row tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder
	{
		public ImageView headPhoto;
		public TextView name;
		public TextView time;
		public TextView message;
		public BadgeView badgeView;
	}

	/**
	 * getItem returns null and getItemId returns 0, so code that needs a row's data must use the
	 * position to index into messages.
	 */
	private class MessageAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public MessageAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return messages.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			ViewHolder viewHolder;
			// A row is inflated and its holder built only when there is no recycled view to reuse.
			if (view == null)
			{
				view = inflater.inflate(R.layout.message_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.headPhoto = (ImageView) view.findViewById(R.id.head_photo);
				viewHolder.time = (TextView) view.findViewById(R.id.time);
				viewHolder.message = (TextView) view.findViewById(R.id.message);
				viewHolder.badgeView = (BadgeView) view.findViewById(R.id.badgeView);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			StudyMessage message = messages.get(i);
			// Looks up the roster entry for the conversation jid (first argument empty) to find
			// its avatar bytes.
			StudyRouster studyRouster = DBManager.Instance(NotificationMessageActivity.this).getRousterDb()
					.queryByJid("", message.getToJid());
			// The stored image is used only when it exists, is non-empty and decodes; otherwise
			// the head_boy drawable is used. In both cases the image gets rounded corners with
			// radius 8.
			if (studyRouster != null && studyRouster.getHeadImage() != null
					&& studyRouster.getHeadImage().length > 0
					&& Utils.Bytes2Bimap(studyRouster.getHeadImage()) != null)
			{
				viewHolder.headPhoto.setImageBitmap(ImageTools
						.toRoundCorner(Utils.Bytes2Bimap(studyRouster.getHeadImage()), 8, 0));
			}
			else
			{
				Bitmap imageBitmap = BitmapFactory.decodeResource(NotificationMessageActivity.this.getResources(),
						R.drawable.head_boy);
				viewHolder.headPhoto.setImageBitmap(ImageTools.toRoundCorner(imageBitmap, 8, 0));
			}
			viewHolder.name.setText(message.getToName());
			// Formats both today and the message date with the year_month_day pattern. Equal
			// strings mean the message is from today. For example, a message sent today at 09:05
			// shows " 09:05", while one from yesterday shows in the month_day pattern.
			Date currentDate = new Date();
			SimpleDateFormat formatone = new SimpleDateFormat(getResources().getString(R.string.year_month_day));
			Date date = new Date(message.getDate());
			String currentTime = formatone.format(currentDate);
			String messageTime = formatone.format(date);
			SimpleDateFormat s;
			if (currentTime.equals(messageTime))
			{
				s = new SimpleDateFormat(" HH:mm");
				String mdate = s.format(date);
				viewHolder.time.setText(mdate);
			}
			else
			{
				s = new SimpleDateFormat(getResources().getString(R.string.month_day));
				String mdate = s.format(date);
				viewHolder.time.setText(mdate);
			}
			// Unread count for this jid (type 1); the badge is hidden when the count is zero.
			int count = DBManager.Instance(NotificationMessageActivity.this).getNotifyMessageDb()
					.queryNotifyMessageNotReadCount(message.getToJid(), 1);
			if (count > 0)
			{
				viewHolder.badgeView.setText(String.valueOf(count));
				viewHolder.badgeView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.badgeView.setVisibility(View.GONE);
			}
			// Chooses the preview by message type. Type 1 shows text with expression spans. Types
			// 2, 3, 4, 20 and 21 show a bracketed label. Types 8 and 22 show the message title.
			// Any other type sets no text, so a recycled row keeps its earlier text.
			if (message.getMessageType() == 1)
			{
				SpannableString spannableString = ExpressionUtil.getExpressionString(NotificationMessageActivity.this,
						message.getTextContent(), 1);
				viewHolder.message.setText(spannableString);
			}
			else if (message.getMessageType() == 2)
			{
				viewHolder.message.setText("[" + getResources().getString(R.string.image) + "]");
			}
			else if (message.getMessageType() == 3)
			{
				viewHolder.message.setText("[" + getResources().getString(R.string.audio) + "]");
			}
			else if (message.getMessageType() == 4)
			{
				viewHolder.message.setText("[" + getResources().getString(R.string.media) + "]");
			}
			else if (message.getMessageType() == 8)
			{
				viewHolder.message.setText(message.getMessageTitle());
			}
			else if (message.getMessageType() == 20)
			{
				viewHolder.message.setText("[" + getResources().getString(R.string.mp3) + "]");
			}
			else if (message.getMessageType() == 21)
			{
				viewHolder.message.setText("[" + getResources().getString(R.string.file) + "]");
			}
			else if (message.getMessageType() == 22)
			{
				viewHolder.message.setText(message.getMessageTitle());
			}
			return view;
		}
	}

	/**
	 * The add button opens SendNotifyActivity and the back button closes this screen.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.add:
			startActivity(new Intent(this, SendNotifyActivity.class));
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_message);
		// Reads cached roster entries of group "psub"; only those with ROLE "2" count as
		// subscribers. The add button's click listener is set even when the button is hidden.
		List<StudyRouster> list = new ArrayList<StudyRouster>();
		DBManager.Instance(NotificationMessageActivity.this).getRousterDb()
				.queryRousterByGroupId("psub", list, 0);

		for (int i = 0; i < list.size(); i++)
		{
			if ("2".equals(list.get(i).getROLE()))
			{
				subscribers.add(list.get(i));
			}
		}
		if (subscribers.size() == 0)
		{
			findViewById(R.id.add).setVisibility(View.GONE);
		}
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter(NotificationMessageActivity.this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setAdapter(adapter);

		// The first load keeps database order; only addItem and deleOneMessage sort.
		messages.clear();
		// Built with this activity as its argument; onDestroy calls its removeEvent.
		notifyControl = new NotifyMessageActivityControl(this);
		List<StudyMessage> studyGroupMessages = new ArrayList<StudyMessage>();

		DBManager.Instance(NotificationMessageActivity.this).getNotifyMessageDb()
				.queryMessageRecentlyMessageList(studyGroupMessages, 1);
		for (int i = 0; i < studyGroupMessages.size(); i++)
		{
			messages.add(studyGroupMessages.get(i));
		}
	}

	/**
	 * what 0 shows the progress bar. what 1 hides it and shows the add button only when the
	 * "status" string is "true".
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				break;
			case 1:
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				String status = msg.getData().getString("status");
				if ("true".equals(status))
				{
					findViewById(R.id.add).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.add).setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches pubsub members in the background and appends those with level 1 to subscribers
	 * without clearing it, so entries from onCreate still count. It returns 1 on success and 0 on
	 * failure or exception.
	 */
	public class GetPubMemeberAsyn extends AsyncTask<String, Void, Integer>
	{

		@Override
		protected Integer doInBackground(String... params)
		{
			try
			{
				// The handler was created with the activity on the main thread, so this message is
				// handled on the UI thread and can touch views.
				handler.sendEmptyMessage(0);
				List<StudyRouster> list = new ArrayList<StudyRouster>();
				boolean f = StudyConnectionAdapter.instance().getRosterAbility().getPubSubMember(list);
				if (f)
				{
					for (int i = 0; i < list.size(); i++)
					{
						if (list.get(i).getLevel() == 1)
						{
							subscribers.add(list.get(i));
						}
					}
					// Returns 1 even when no member has level 1; onPostExecute then reports
					// "false" unless subscribers already had entries.
					return 1;
				}
				else
				{
					return 0;
				}

			}
			catch (Exception e)
			{
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				// On result 0 no what 1 message is sent, so the progress bar shown by what 0 stays
				// visible.
				if (result == 1)
				{

					Bundle data = new Bundle();
					if (subscribers.size() > 0)
					{
						data.putString("status", "true");
					}
					else
					{
						data.putString("status", "false");
					}
					Message message = new Message();
					message.setData(data);
					message.what = 1;
					handler.sendMessage(message);
				}
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Orders by date, latest first. For example, with dates 200 and 100, compare returns -1 for
	 * (200, 100), so 200 is placed first. Equal dates compare as 0 and Collections.sort keeps
	 * their existing order.
	 */
	public class messageComparator implements Comparator<StudyMessage>
	{
		@Override
		public int compare(StudyMessage m1, StudyMessage m2)
		{
			long m1Date = m1.getDate();
			long m2Date = m2.getDate();
			if (m2Date < m1Date)
			{
				return -1;
			}
			else if (m2Date == m1Date)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
	}

	/**
	 * Failures in removeEvent are swallowed so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			if (notifyControl != null)
			{
				notifyControl.removeEvent();
			}

		}
		catch (Exception e)
		{

		}
		super.onDestroy();
	}

	/**
	 * 监听IChatEvent事件，刷新消息列表；
	 * 
	 * @param event
	 */
	public void onUiChange(IChatEvent event)
	{
		// on_send_start with a null message is ignored. on_send_start with a message and
		// on_receive both reload, sort and refresh. Other event types do nothing.
		if (event.getType() == IChatEvent.eMsgType.on_send_start)
		{

			if (event.getMessage() == null)
			{
				return;
			}

			addItem();
			adapter.notifyDataSetChanged();

		}
		else if (event.getType() == IChatEvent.eMsgType.on_receive)
		{
			addItem();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 监听IMessageEvent事件，展示聊天消息列表；
	 * 
	 * @param event
	 */
	public void onUiChange(IMessageEvent event)
	{
		// on_del with a null message returns without refreshing. on_del with a message reloads
		// from the database. Any other event type only refreshes the rows from the current list.
		if (event.getType() == IMessageEvent.eMsgExecution.on_del)
		{
			if (event.getMessage() == null)
			{
				return;
			}
			deleOneMessage();
		}
		adapter.notifyDataSetChanged();

	}
}
