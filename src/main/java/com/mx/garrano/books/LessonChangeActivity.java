/*
 * Lets the user pick a book and then one of its chapters, and hands the choice back to the
 * activity that started it. Book names, codes and the current selection arrive as intent extras.
 * Picking a book requests its chapters from the application's network interface and rebuilds the
 * chapter list from the JSON reply, with sub-chapters listed under their parent. One adapter class
 * serves both lists and checks the rows whose code matches bookCode or chapterId. Save returns the
 * selection with RESULT_OK; back just finishes.
 */
package com.mx.garrano.books;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonChangeActivity extends BaseActivity implements View.OnClickListener {

	private ListView bookListView;
	private ListView chapterListView;
	private Button saveButton;
	private Button backButton;

	private ArrayList<String> bookNames;
	private ArrayList<String> bookCodes;
	private ArrayList<String> chapterNames = new ArrayList<String>();
	private ArrayList<String> chapterIds = new ArrayList<String>();

	private SelectItemAdapter bookAdapter;
	private SelectItemAdapter chapterAdapter;
	private TextView itemText;
	private ImageView itemCheck;

	private String chapterName;
	private String bookName;
	private String bookCode;
	private String chapterId;
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lesson_change);
		super.onCreate(savedInstanceState);
		saveButton = (Button) this.findViewById(R.id.btn_save_choose);
		backButton = (Button) this.findViewById(R.id.btn_back_choose);
		bookListView = (ListView) findViewById(R.id.lv_book_list);
		chapterListView = (ListView) findViewById(R.id.lv_chapter_list);

		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		
		bookName = getIntent().getStringExtra("name");
		chapterName = getIntent().getStringExtra("chapter");
		bookCode = getIntent().getStringExtra("bookCode");
		chapterId = getIntent().getStringExtra("chapterId");
		// bookNames and bookCodes are parallel lists: index i in each describes the same book.
		// Both extras must be present and the same length, because the loop below sizes itself on
		// names and indexes codes.
		bookNames = getIntent().getStringArrayListExtra("booksNameList");
		bookCodes = getIntent().getStringArrayListExtra("booksCodeList");
		bookAdapter = new SelectItemAdapter(LessonChangeActivity.this, bookCodes);
		bookListView.setAdapter(bookAdapter);
		// Loads the chapters of the book passed in, so the chapter list opens already filled.
		for (int i = 0; i < bookNames.size(); i++) {
			if (bookCodes.get(i).equals(bookCode)) {
				bookCode = bookCodes.get(i);
				loadChapters(i);
			}
		}
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				view.findViewById(R.id.iv_btn_check).setVisibility(View.VISIBLE);
				TextView item = (TextView) view.findViewById(R.id.tv_book_about);
				bookName = item.getText().toString();
				bookCode = bookCodes.get(position);
				
				// The old book's chapters and the chapter choice are cleared, so Save never
				// returns a chapter from the previously selected book.
				chapterNames.clear();
				chapterIds.clear();
				bookAdapter.notifyDataSetChanged();
				loadChapters(position);
				
				chapterName = "";
				chapterId = "";
				// the chapter adapter only exists once chapters have been loaded
				if (chapterAdapter != null) {
					chapterAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The value 4 is View.INVISIBLE. Tapping a chapter that is already checked
				// unchecks it and clears the chapter selection.
				if(arg1.findViewById(R.id.iv_btn_check).getVisibility() == 4){
					arg1.findViewById(R.id.iv_btn_check).setVisibility(View.VISIBLE);
					TextView item = (TextView) arg1.findViewById(R.id.tv_book_about);
					chapterName = item.getText().toString();
					// Row position indexes chapterIds directly, because the chapter adapter's
					// items are chapterIds.
					chapterId = chapterIds.get(position);
				}else {
					arg1.findViewById(R.id.iv_btn_check).setVisibility(View.INVISIBLE);
					chapterName = "";
					chapterId = "";
				}
				chapterAdapter.notifyDataSetChanged();
			}
		});
		 
	}

	private void loadChapters(int i) {
		// The requested code is captured here so that, when a reply arrives, it can be compared
		// with whichever book is selected at that moment.
		final String requestedCode = bookCodes.get(i);
		((MyApplication) this.getApplication()).getNetInterFace().getBookChaptersList(
				requestedCode, token, "", new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {

					}

					@Override
					public void onResult(String result) {
						// Only the answer for the book selected now is shown, and it replaces any
						// chapters already in the lists.
						if (!requestedCode.equals(bookCode)) {
							return;
						}
						chapterNames.clear();
						chapterIds.clear();
						try {
							JSONObject object = new JSONObject(result);
							// The reply holds "classifys" entries with subName, subId and nextSub.
							// Each sub-chapter follows its parent with a "\t\t>" prefix, so
							// chapter A with subs B and C gives rows A, >B, >C. A missing key
							// stops parsing and leaves the previous adapter in place.
							JSONArray array = object.getJSONArray("classifys");
							for (int i = 0; i < array.length(); i++) {
								JSONObject chapter = array.getJSONObject(i);
								chapterNames.add(chapter.getString("subName"));
								chapterIds.add(chapter.getString("subId"));
								JSONArray smallarray = chapter.getJSONArray("nextSub");
								if (smallarray.length() != 0) {
									for (int j = 0; j < smallarray.length(); j++) {
										JSONObject smallchapter = smallarray.getJSONObject(j);
										chapterNames.add("\t\t>"
												+ smallchapter.getString("subName"));
										chapterIds.add(smallchapter.getString("subId"));
									}
								}

							}
							// Even with no chapters, a fresh adapter is set, so the list shows
							// empty rather than stale rows.
							if (chapterNames.size() == 0) {
								Toast.makeText(LessonChangeActivity.this, R.string.no_chapters, Toast.LENGTH_LONG).show();
							}
							chapterAdapter = new SelectItemAdapter(LessonChangeActivity.this,
									chapterIds);
							chapterListView.setAdapter(chapterAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Adapter over a list of codes. It takes each row's label from the matching names list at the
	 * same position.
	 */
	class SelectItemAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> items;

		public SelectItemAdapter(Context mContext, ArrayList<String> i) {
			context= mContext;
			items = i;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every row is inflated fresh. itemText and itemCheck are
			// activity fields that each call overwrites.
			View item = View.inflate(context, R.layout.books_select_item, null);
			itemText = (TextView) item.findViewById(R.id.tv_book_about);
			itemCheck = (ImageView) item.findViewById(R.id.iv_btn_check);
			// A reference comparison tells the book adapter apart from the chapter adapter.
			if (items == bookCodes) {
				itemText.setText(bookNames.get(position));
			} else {
				itemText.setText(chapterNames.get(position));
			}
			// A row is checked when its code equals the current bookCode or chapterId. This is how
			// the choices survive each notifyDataSetChanged.
			if (items.get(position).equals(bookCode) || items.get(position).equals(chapterId)) {
				itemCheck.setVisibility(View.VISIBLE);
				itemText.setSelected(true);
			} else {
				itemCheck.setVisibility(View.INVISIBLE);
			}
			return item;
		}

	}



	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_save_choose:
			// bookName and chapterName can be "" after the user deselects or switches book, and
			// are returned that way.
			Intent intent = new Intent();
			intent.putExtra("name", bookName);
			intent.putExtra("bookCode", bookCode);
			intent.putExtra("chapter", chapterName);
			intent.putExtra("chapterId", chapterId);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		case R.id.btn_back_choose:
			this.finish();
			break;
		}
	}



}
