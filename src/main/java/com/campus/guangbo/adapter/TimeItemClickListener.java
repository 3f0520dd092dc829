package com.campus.guangbo.adapter;

import android.view.View;

/**
 * 执行时间:点击选中该时间
 */
class TimeItemClickListener implements View.OnClickListener {

	private final ExeTimeAdapter adapter;
	private final int position;

	/**
	 * Holds the row position captured when the row was bound, so this listener always selects that
	 * row.
	 */
	TimeItemClickListener(ExeTimeAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.setSelectPosition(position);
		// Redraws every row so the previously selected row loses its selection mark.
		adapter.notifyDataSetChanged();
	}
}
