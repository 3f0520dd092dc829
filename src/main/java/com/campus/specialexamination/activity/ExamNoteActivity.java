/*
 * Lists the notes of one exam, identified by the "examId" extra, and lets the user add, edit or
 * delete them. getData loads the list through ExamOperator into notes, the list the adapter also
 * holds, and success swaps its contents in place. Tapping a row opens the edit screen and the
 * title button opens the add screen. A long press selects a note and offers deletion in an action
 * sheet. After a delete the note is removed locally and an INoteEvent REFRESH_NUM carrying the new
 * count is posted, while any other INoteEvent type makes this screen reload.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.NoteBean;
import com.campus.specialexamination.interceptor.INoteEvent;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ExamNoteActivity extends ABaseActivity implements
		View.OnClickListener {

	private RTPullListView refreshView;
	private XListView listView;
	private CommonAdapter adapter;
	private String examId = "";
	private List<NoteBean> notes = new ArrayList();
	/**
	 * Set by a long press and read later by the action sheet and by deleteEvent, so it holds the
	 * note to delete between those two steps.
	 */
	private NoteBean selectedNote;
	private OKGoEvent loadEvent = generateEvent("加载中...", "获取失败",
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ExamNoteActivity.this.getData();
				}
			});
	private ActionSheetDialog actionSheet;
	private OKGoEvent deleteEvent = generateEventNoEmpty("删除中...", "删除失败", new EventListener() {
		@Override
		public void success(Object object) {
			// The list is updated without a reload; List.remove drops the first element equal to
			// selectedNote.
			notes.remove(selectedNote);
			if (notes.size() == 0) {
				showEmptyView("暂无相关数据");
			} else {
				showContentView();
			}
			adapter.notifyDataSetChanged();
			// Posts the remaining count, and this screen's own handler ignores REFRESH_NUM so that
			// the post does not trigger a reload.
			EventBus.getDefault().post(new INoteEvent(INoteEvent.REFRESH_NUM).setNum(notes.size()));
			Tools.toast(ExamNoteActivity.this, "删除成功", "删除成功", 0);
		}

		@Override
		public void fail(int errorType, Object object) {

		}
	});

	private void updateOnScreenState() {

		examId = getIntent().getStringExtra("examId");
	}

	private void showNoteMenu() {
		// Skips opening a second sheet while one is showing, and does nothing until a note has
		// been picked by a long press.
		if (actionSheet == null || !actionSheet.isShowing()) {
			if (selectedNote != null) {
				actionSheet = new ActionSheetDialog(this, 1)
						.builder()
						.setCancelable(true)
						.addSheetItem("删除",
								SheetItem.SheetItemColor.Red,
								new OnSheetItemClickListener() {

									@Override
									public void onClick(int which) {
										new ExamOperator(
												ExamNoteActivity.this,
												deleteEvent)
												.deleteNote(selectedNote
														.getId());
									}
								});
				actionSheet.show();
			}
		}
	}

	public static void startActivity(Context context, String examId) {
		Intent intent = new Intent(context, ExamNoteActivity.class);
		intent.putExtra("examId", examId);
		context.startActivity(intent);
	}

	@Override
	public void fail(int errorType, Object object) {
		finishRefresh();
	}

	public void finishRefresh() {
		if (refreshView != null) {
			refreshView.finishRefresh();
		}
	}

	@Override
	public void getData() {
		new ExamOperator(this, loadEvent).getNoteList(examId);

	}
	@Override
	public void initView() {
		// examId has to be read before the empty check below and before getData uses it.
		updateOnScreenState();
		EventBus.getDefault().register(this);
		// With no exam id the screen finishes right away, and none of the views or listeners below
		// are set up.
		if (TextUtils.isEmpty(examId)) {
			finish();
		} else {
			findView(R.id.left_back_layout).setOnClickListener(this);
			findView(R.id.tv_titledivider).setVisibility(View.GONE);
			findView(R.id.tv_divider).setVisibility(View.VISIBLE);
			findView(R.id.pwd_set).setVisibility(View.VISIBLE);
			findView(R.id.pwd_set).setOnClickListener(this);
			((ImageView) findView(R.id.pwd_set))
					.setImageResource(R.drawable.btn_title_add);
			((TextView) findView(R.id.content_info)).setText("备注");
			refreshView = (RTPullListView) findViewById(R.id.refresh_view);
			refreshView.setBackgroundColor(Color.WHITE);
			refreshView
					.setRefreshListener(new RTPullListView.RefreshListener() {
						@Override
						public void onRefresh(RTPullListView view) {
							ExamNoteActivity.this.getData();
						}
					});
			listView = (XListView) findViewById(R.id.lv_data);
			needSetEmptyView(refreshView, listView);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			adapter = new AdapterHelp(this).getNoteAdapter(notes);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row positions are shifted by one for the list header, so position 0 is
					// skipped and position 1 maps to notes[0].
					if (position >= 1) {
						AddNoteActivity.startEditActivity(
								ExamNoteActivity.this, examId,
								notes.get(position - 1));
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Returning false for the header leaves the long press unhandled; returning
					// true for a note consumes it.
					if (position < 1) {
						return false;
					} else {
						selectedNote = notes.get(position - 1);
						showNoteMenu();
						return true;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back_layout :
				finish();
				break;
			case R.id.pwd_set :
				AddNoteActivity.startAddActivity(this, examId);
				break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(INoteEvent event) {
		// Reloads for every note event other than REFRESH_NUM; the count update is posted by this
		// screen's own delete path.
		if (event != null && event.getType() != INoteEvent.REFRESH_NUM) {
			getData();
		}
	}

	@Override
	public int setLayoutId() {
		return R.layout.activity_common_refresh_listview;
	}

	@Override
	public void success(Object object) {
		finishRefresh();
		// The reply is cast unchecked to a list of NoteBean; an empty list shows the empty view.
		List<NoteBean> list = (List<NoteBean>) object;
		notes.clear();
		notes.addAll(list);
		if (notes.size() == 0) {
			showEmptyView("暂无相关数据");
		} else {
			showContentView();
		}
		adapter.notifyDataSetChanged();
	}

}
