package com.campus.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单:可选标题,若干选项,最下面是“取消”。
 * 用法:new ActionSheetDialog(context).builder().setTitle(..).addSheetItem(..).show()
 */
public class ActionSheetDialog {

	/**
	 * 选项点击回调,which从0开始
	 */
	public interface OnItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private int type;
	private Dialog dialog;
	private TextView titleView;
	private LinearLayout contentLayout;
	private TextView cancelView;
	private boolean showTitle = false;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
	private OnItemClickListener itemClickListener;

	public ActionSheetDialog(Context context) {
		this(context, 0);
	}

	/**
	 * @param type 0:选项区两侧留边距(默认);1:选项区铺满屏幕宽度
	 */
	public ActionSheetDialog(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	private TextView createRow(String text, int color) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		return row;
	}

	private View createDivider() {
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return line;
	}

	/**
	 * Creates the views and the dialog. setTitle, setCancelable, setCanceledOnTouchOutside,
	 * setCancelTextColor and show all need this called first.
	 */
	public ActionSheetDialog builder() {
		int margin = type == 1 ? 0 : dp(8);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin, 0, margin, margin);
		// The minimum width is the screen width, so the sheet spans the screen.
		root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

		titleView = createRow("", Color.parseColor(SheetItem.SheetItemColor.TitleBlack.getName()));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);

		ScrollView scrollView = new ScrollView(context);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout);
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		cancelView = createRow("取消", Color.parseColor(SheetItem.SheetItemColor.Black.getName()));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		cancelParams.topMargin = dp(8);
		root.addView(cancelView, cancelParams);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent background lets the content behind show through the margins and the
			// gap above 取消.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// showTitle also adds a divider above the first item.
		showTitle = true;
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * “取消”的文字颜色:1为蓝色,其他为黑色
	 */
	public ActionSheetDialog setCancelTextColor(int colorType) {
		SheetItem.SheetItemColor color = colorType == 1 ? SheetItem.SheetItemColor.Blue : SheetItem.SheetItemColor.Black;
		cancelView.setTextColor(Color.parseColor(color.getName()));
		return this;
	}

	/**
	 * 添加一个选项(点击后关闭菜单并回调listener)
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItem.SheetItemColor color,
			OnSheetItemClickListener listener) {
		// Items become rows only in show(), so an item added after show appears at the next show.
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 设置全部选项;选项自己没有监听时点击回调listener
	 */
	public ActionSheetDialog setSheetItems(List<SheetItem> items, OnItemClickListener listener) {
		// Replaces the list, dropping items added earlier with addSheetItem.
		sheetItemList = new ArrayList<SheetItem>();
		if (items != null) {
			sheetItemList.addAll(items);
		}
		itemClickListener = listener;
		return this;
	}

	public List<SheetItem> getSheetItemList() {
		// Returns the live list. Changes to it affect the next show().
		return sheetItemList;
	}

	private void setSheetItems() {
		// Rows are rebuilt from scratch, so repeated show() calls don't duplicate them.
		contentLayout.removeAllViews();
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i);
			// Items without a color are shown in blue.
			SheetItem.SheetItemColor color = item.color == null ? SheetItem.SheetItemColor.Blue : item.color;
			TextView row = createRow(item.text, Color.parseColor(color.getName()));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before either callback runs. The item's own listener
					// wins over the shared one.
					dialog.dismiss();
					if (item.listener != null) {
						item.listener.onClick(index);
					} else if (itemClickListener != null) {
						itemClickListener.onClick(index);
					}
				}
			});
			// Adds a divider between rows, and above the first row when a title is shown.
			if (i > 0 || showTitle) {
				contentLayout.addView(createDivider());
			}
			contentLayout.addView(row);
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
