/*
 * Shows a bottom list picker on top of BaseBottomDialog. Chained setters store the data and
 * options, and bindView applies them once it has the views. In single mode a row tap reports that
 * row's id and closes the dialog. In multi mode a tap toggles the row's checked state, and the
 * confirm view reports the checked ids joined by commas, or shows a toast when none are checked.
 * The select-all label's own text doubles as its state: onClick reads it to choose between
 * checking and clearing every row.
 */
package com.campus.view.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.broadcast.bottom.BaseBottomDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.MaxListView;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectDialog extends BaseBottomDialog implements View.OnClickListener {

	private TextView titleView, selectAllView, sureView;
	private MaxListView listView;
	private LinearLayout topLayout;
	/**
	 * Multi-select mode. It is read again on every row bind and row click, not only in bindView.
	 */
	private boolean selectMore = false;
	private boolean leftVisible = true;
	private boolean showTop = true;

	private CommonAdapter adapter;

	/**
	 * Rows are changed in place: their checked flags are written to the same SelectBean objects
	 * the caller passed in.
	 */
	private List<SelectBean> selectData = new ArrayList<SelectBean>();

	private String title = "";
	private String emptyTip = "";
	/**
	 * Toast text used when emptyTip is empty and confirm is pressed with nothing checked.
	 */
	private String defaultTip = "请至少选择一个";

	/**
	 * Picks the row layout variant in createAdapter, so it must be set before bindView.
	 */
	private boolean autoHight = false;
	private SelectedListener listener;

	/**
	 * The two adapters differ only in their row layout. Each row shows the name, plus a checked or
	 * unchecked icon in multi mode only. convert casts every item, so selectData must hold
	 * SelectBean objects.
	 */
	private void createAdapter() {
		if (autoHight) {
			adapter = new CommonAdapter(getActivity(), R.layout.list_safetrain_channelselect_item_autohight, selectData) {

				protected void bindItem(ViewHolder holder, SelectBean bean, int position) {
					holder.setText(R.id.tv_channel_name, bean.name);
					if (selectMore) {
						if (bean.checked) {
							holder.setImageResource(R.id.iv_channel_select, R.drawable.icon_selected);
						} else {
							holder.setImageResource(R.id.iv_channel_select, R.drawable.icon_unselect);
						}
						holder.setVisible(R.id.iv_channel_select, true);
					} else {
						holder.setVisible(R.id.iv_channel_select, false);
					}
				}

				@Override
				protected void convert(ViewHolder holder, Object item, int position) {
					bindItem(holder, (SelectBean) item, position);
				}
			};
		} else {
			adapter = new CommonAdapter(getActivity(), R.layout.list_safetrain_channelselect_item, selectData) {

				protected void bindItem(ViewHolder holder, SelectBean bean, int position) {
					holder.setText(R.id.tv_channel_name, bean.name);
					if (selectMore) {
						if (bean.checked) {
							holder.setImageResource(R.id.iv_channel_select, R.drawable.icon_selected);
						} else {
							holder.setImageResource(R.id.iv_channel_select, R.drawable.icon_unselect);
						}
						holder.setVisible(R.id.iv_channel_select, true);
					} else {
						holder.setVisible(R.id.iv_channel_select, false);
					}
				}

				@Override
				protected void convert(ViewHolder holder, Object item, int position) {
					bindItem(holder, (SelectBean) item, position);
				}
			};
		}
	}

	/**
	 * Sets the label to the opposite action, writes the flag into every row and redraws the list.
	 */
	private void setAllChecked(boolean checked) {
		if (checked) {
			selectAllView.setText("取消全选");
		} else {
			selectAllView.setText("全选");
		}
		for (SelectBean bean : selectData) {
			bean.checked = checked;
		}
		adapter.notifyDataSetChanged();
	}

	private void updateSelectAllVisible() {
		if (leftVisible) {
			selectAllView.setVisibility(View.VISIBLE);
		} else {
			selectAllView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called after a row toggle. If the row was just unchecked, not all rows can be checked, so
	 * the label goes straight to select-all without scanning the list.
	 */
	private void updateSelectAllText(boolean checked) {
		if (checked) {
			if (isAllChecked()) {
				selectAllView.setText("取消全选");
			} else {
				selectAllView.setText("全选");
			}
		} else {
			selectAllView.setText("全选");
		}
	}

	private void updateTopVisible() {
		if (showTop) {
			topLayout.setVisibility(View.VISIBLE);
		} else {
			topLayout.setVisibility(View.GONE);
		}
	}

	private void updateButtonsVisible() {
		if (!selectMore) {
			selectAllView.setVisibility(View.GONE);
			sureView.setVisibility(View.GONE);
		} else {
			if (leftVisible) {
				selectAllView.setVisibility(View.VISIBLE);
			} else {
				selectAllView.setVisibility(View.GONE);
			}
			sureView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Height is one third of the screen plus 20 dp. For example, a 1920 px screen where dip2px
	 * gives 60 px results in 640 + 60 = 700 px.
	 */
	private void updateListHeight() {
		int height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 1.0 / 3.0 + PreferencesUtils.dip2px(getActivity(), 20.0F));
		listView.setListViewHeight(height);
	}

	/**
	 * Joins the ids of checked rows in list order, adding commas only between ids. For example,
	 * checked ids 3 and 7 give "3,7", and no checked rows give "", which onClick treats as an
	 * empty selection.
	 */
	private String getSelectedIds() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < selectData.size(); i++) {
			if (selectData.get(i).checked) {
				if (builder.length() == 0) {
					builder.append("" + selectData.get(i).id);
				} else {
					builder.append(",").append("" + selectData.get(i).id);
				}
			}
		}
		return builder.toString();
	}

	private void refreshSelectAllText() {
		if (isAllChecked()) {
			selectAllView.setText("取消全选");
		} else {
			selectAllView.setText("全选");
		}
	}

	/**
	 * Returns true for an empty list, so the label then shows the clear-all text.
	 */
	private boolean isAllChecked() {
		for (SelectBean bean : selectData) {
			if (!bean.checked) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Touching outside closes the dialog, and the back key dismisses it. The key listener returns
	 * false, so the event is not consumed.
	 */
	private void setupDialog() {
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * The adapter must exist before setAdapter. updateButtonsVisible runs after
	 * updateSelectAllVisible so that single mode hides select-all even when leftVisible is true.
	 * refreshSelectAllText runs last, once the data is bound. title, leftVisible, showTop and
	 * autoHight are read only during this setup.
	 */
	@Override
	public void bindView(View v) {
		topLayout = (LinearLayout) v.findViewById(R.id.ll_top);
		selectAllView = (TextView) v.findViewById(R.id.tv_selectall);
		sureView = (TextView) v.findViewById(R.id.tv_sure);
		selectAllView.setOnClickListener(this);
		sureView.setOnClickListener(this);

		titleView = (TextView) v.findViewById(R.id.tv_title);
		listView = (MaxListView) v.findViewById(R.id.lv_select);

		// An empty title keeps the text that the layout already holds.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		createAdapter();
		listView.setAdapter(adapter);
		updateListHeight();
		updateSelectAllVisible();
		updateButtonsVisible();
		updateTopVisible();
		setupDialog();
		refreshSelectAllText();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multi mode only the tapped row flips. In single mode the dialog closes even
				// when no listener is set.
				if (selectMore) {
					SelectBean bean = selectData.get(position);
					bean.checked = !bean.checked;
					adapter.notifyDataSetChanged();
					updateSelectAllText(bean.checked);
				} else {
					if (listener != null) {
						listener.selected(selectData.get(position).id);
					}
					dismiss();
				}

			}
		});
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_bottom_select;
	}

	public boolean isAutoHight() {
		return autoHight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selectall:
			if ("全选".equals(selectAllView.getText().toString())) {
				setAllChecked(true);
			} else {
				setAllChecked(false);
			}
			break;
		case R.id.tv_sure:
			// With nothing checked, a toast shows emptyTip or, if that is empty, defaultTip, and
			// the dialog stays open.
			String str = getSelectedIds();
			if (TextUtils.isEmpty(str)) {
				if (TextUtils.isEmpty(emptyTip)) {
					Tools.toast(getActivity(), defaultTip, "", 0);
				} else {
					Tools.toast(getActivity(), emptyTip, "", 0);
				}
			} else {
				if (listener != null) {
					listener.selected(str);
				}
				dismiss();
			}
			break;
		}
	}

	public void setAutoHight(boolean autoHight) {
		this.autoHight = autoHight;
	}

	public BottomSelectDialog setLeftVisible(boolean visible) {
		this.leftVisible = visible;
		return this;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public BottomSelectDialog setSelectData(List<SelectBean> selectData) {
		this.selectData = selectData;
		return this;
	}

	public BottomSelectDialog setSelectEmptyTip(String tip) {
		this.emptyTip = tip;
		return this;
	}

	public BottomSelectDialog setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
		return this;
	}

	public void setSelectedListener(SelectedListener listener) {
		this.listener = listener;
	}

	public BottomSelectDialog setShowTop(boolean showTop) {
		this.showTop = showTop;
		return this;
	}

	public BottomSelectDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Receives a single row id in single mode, or comma-joined ids from the confirm view in multi
	 * mode.
	 */
	public static interface SelectedListener {
		public void selected(String ids);
	}
}
