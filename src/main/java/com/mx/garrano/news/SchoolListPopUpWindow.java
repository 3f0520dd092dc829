package com.mx.garrano.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 新闻页的学校选择弹窗：列出学校，选中的学校高亮，点击后按该学校重新加载新闻
 */
public class SchoolListPopUpWindow extends PopupWindow {
	private News news;
	private List<News.NewsCategory> schools;
	private String schoolCode;
	private SchoolAdapter adapter;

	public SchoolListPopUpWindow(News news, List<News.NewsCategory> schools, String schoolCode) {
		// The News activity serves as the window's context and as the target that reloads news.
		super(news);
		this.news = news;
		this.schools = schools;
		this.schoolCode = schoolCode;
		ListView listView = new ListView(news);
		listView.setBackgroundColor(Color.WHITE);
		adapter = new SchoolAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The new id is stored before the refresh so that the chosen row is the one
				// highlighted. The news list is then reloaded for this school and position.
				SchoolListPopUpWindow.this.schoolCode = SchoolListPopUpWindow.this.schools.get(position).id;
				adapter.notifyDataSetChanged();
				dismiss();
				SchoolListPopUpWindow.this.news.initList(SchoolListPopUpWindow.this.schoolCode, position);
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a non-null background, so a touch outside the list
		// dismisses the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Only the field is updated. The highlight changes after setChangNotify is called.
	 */
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	/**
	 * 学校列表或选中的学校改变后刷新
	 */
	public void setChangNotify() {
		adapter.notifyDataSetChanged();
	}

	private class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				// 12 dp of padding converted to pixels. For example, density 2.0 gives 24 px.
				int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
				textView = new TextView(parent.getContext());
				textView.setPadding(padding, padding, padding, padding);
				textView.setTextSize(16);
			} else {
				textView = (TextView) convertView;
			}
			News.NewsCategory school = schools.get(position);
			textView.setText(school.name);
			// Each school.id is compared to schoolCode, so every id must be non-null. A null
			// schoolCode highlights no row.
			textView.setTextColor(school.id.equals(schoolCode) ? Color.rgb(0x1e, 0x90, 0xff) : Color.BLACK);
			return textView;
		}
	}
}
