/*
 * Supplies GuideBean items to a section-pinning list and treats every fifth position as a section
 * header, while setData swaps the list and refreshes attached views.
 */
package com.campus.guide.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.campus.guide.bean.GuideBean;

import java.util.List;

public class HomeDataMyAdapter extends SectionPinAdapter {
	private List<GuideBean> guides = null;
	private Context context = null;

	public HomeDataMyAdapter(Context context, List<GuideBean> guides) {
		this.context = context;
		this.guides = guides;
	}

	@Override
	public int getCount() {
		return guides == null ? 0 : guides.size();
	}

	@Override
	public GuideBean getItem(int position) {
		return this.guides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 5, 10 and so on are type 0, which isSection and the pinning list treat as
		// headers, and all others are type 1.
		return position % 5 == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isSection(int position) {
		return getItemViewType(position) == 0;
	}

	public void setData(List<GuideBean> guides) {
		this.guides = guides;
		notifyDataSetChanged();
	}

}
