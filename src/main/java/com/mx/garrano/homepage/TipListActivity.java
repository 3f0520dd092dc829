/*
 * Shows the service reminder list from the local notification database, ten messages per page, and
 * puts matching server messages pushed over the EventBus at the top. Loading runs on a one-off
 * background thread, which marks messages as read (status 1) in the database before the UI thread
 * appends them.
 */
package com.mx.garrano.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.campus.activity.ABaseListActivity;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.help.AdapterHelp;
import com.mx.garrano.homepage.help.TipMsgClickHelp;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 消息列表
 */
public class TipListActivity extends ABaseListActivity<StudyMessage> {

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, TipListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void getList(OKGoEvent event) {
		// 异步加载
		ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
		// Works on a copy, so the background thread never touches the adapter's list; start is the
		// offset of the next page, e.g. 20 after two pages.
		final ArrayList<StudyMessage> loaded = new ArrayList<StudyMessage>(list);
		final int start = loaded.size();
		pool.execute(new Runnable() {
			public void run() {
				DBManager.Instance(TipListActivity.this).getNotifyMessageDb()
						.queryTipMessageList(loaded, start, 10);

				// Every message in the copy is marked, including those loaded on earlier pages,
				// not just the new ones.
				for (int i = 0; i < loaded.size(); i++) {
					StudyMessage message = loaded.get(i);
					DBManager.Instance(TipListActivity.this).getNotifyMessageDb()
							.updateMsgStatus(message.getId(), 1);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the slice that the query appended after start is added, so earlier
						// items are not duplicated.
						list.addAll(loaded.subList(start, loaded.size()));
						if (ListUtils.isEmpty(list)) {
							showEmptyView("暂无相关数据");
						} else {
							adapter.notifyDataSetChanged();
							showContentView();
							setLoadMore();
						}
					}
				});
			}
		});

		// shutdown lets the queued task finish and then releases the thread; a new pool is created
		// on each call.
		pool.shutdown();// 关闭线程池
	}

	@Override
	protected void setRefreshAndPaging(boolean isRefresh, boolean isPaging) {
		// Pull-to-refresh is always disabled here; only paging follows the caller's value.
		super.setRefreshAndPaging(false, isPaging);
	}

	@Override
	public void initMyView() {
		needShowEmpty(true);
		EventBus.getDefault().register(this);
		setTitle("服务提醒");
		adapter = new AdapterHelp(this).getTipAdapter(list);
		setAdapter(adapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header and is ignored; other rows map to list index
				// position - 1.
				if (position != 0) {// 有头 所以没处理的消息要减1
					StudyMessage message = list.get(position - 1);
					new TipMsgClickHelp(TipListActivity.this)
							.msgClick(message);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(IChatEvent event) {
		if (event != null && event.getMessage() != null) {
			StudyMessage message = event.getMessage();
			if (event.getType() == IChatEvent.eMsgType.on_receive_earlywarning
					|| (event.getType() == IChatEvent.eMsgType.on_receive)) {
				if ("server".equals(message.getRealNote())) {
					int type = message.getMessageType();

					// Server messages of types 400 to 405 are not added, though the list view is
					// still refreshed.
					if (type >= 400
							&& type <= 405) {
					} else {
						// New messages go to the top and are marked as read at once.
						list.add(0, message);
						DBManager.Instance(TipListActivity.this).getNotifyMessageDb()
								.updateMsgStatus(message.getId(), 1);
					}

					adapter.notifyDataSetChanged();
					showContentView();
					setLoadMore();
				}
			}
		}
	}
}
