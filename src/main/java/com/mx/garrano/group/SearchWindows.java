/*
 * Shows a full-screen popup that filters a given list of StudyRouster contacts as the user types.
 * Each text change clears the results. Non-blank text is then trimmed and handed to startSearch,
 * which scans sourceList on a worker thread for entries whose jid or nickname contains it. The
 * matches are posted back to roustersHandler. A tap on a result either passes it to the
 * LocalSearchEvent listener (searchType 1) or opens a chat with it. A long press offers a delete
 * dialog that also reports the entry to the listener.
 */
package com.mx.garrano.group;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SearchWindows  extends PopupWindow implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read by the worker thread through this field. setList swaps the reference, which takes
	 * effect on the next scan.
	 */
	private List<StudyRouster> sourceList;
	/**
	 * Changed only by onTextChanged and by runnables posted to roustersHandler, which keeps its
	 * changes on one thread with the adapter.
	 */
	private List<StudyRouster> results = new ArrayList<StudyRouster>();
	private View contentView;
	/**
	 * 1 sends taps to the listener. 0 (the default) and any other value open a chat.
	 */
	private int searchType = 0;
	private ImageAsy imageLoader;
	private ResultAdapter resultAdapter;
	private int avatarRadius;
	private DisplayImageOptions displayOptions;
	private LocalSearchEvent searchListener;
	private String username;
	private Button searchButton;
	public  EditText mContenEditText;
	public InputMethodManager imm;
	private ScheduledExecutorService executor;
	private ListView listView;
	private Dialog longClickDialog;
	
	public SearchWindows(Context context, List<StudyRouster> sources, LocalSearchEvent event) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		contentView = inflater.inflate(R.layout.activity_popupwindow, null);
		
		avatarRadius = (int )TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources().getDisplayMetrics()); 
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle)
		.showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(avatarRadius))
		.build();

		username = PreferencesUtils.getSharePreStr(this.context, "account_username").trim();
		listView = (ListView)contentView.findViewById(R.id.poplistview);
		listView.setOnItemLongClickListener(itemLongClickListener);
		imageLoader = new ImageAsy(this.context, displayOptions, R.drawable.head_boy_circle);
		searchButton = (Button)contentView.findViewById(R.id.button_search);
		searchButton.setOnClickListener(this);
		mContenEditText = (EditText)contentView.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);
		mContenEditText.addTextChangedListener(searchWatcher);
		
		imm = (InputMethodManager) context.getSystemService(  
                Context.INPUT_METHOD_SERVICE);  
      		// toggleSoftInput flips the keyboard state, so whether it ends up shown depends on its
      		// state before the popup was built.
      		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// Gives a dimmed, semi-transparent backdrop. Being focusable lets the EditText take
		// keyboard input inside the popup.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		this.setFocusable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); 
		this.setAnimationStyle(R.style.AnimTop2);// 设置动画
		// Taps on the backdrop reach onClick, which closes the popup.
		this.contentView.setOnClickListener(this);
		
		resultAdapter = new ResultAdapter(this.context);
		listView.setAdapter(resultAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				StudyRouster rouster = results.get(position);
				if(searchType == 1){
					if(searchListener != null)
						searchListener.onReslut(rouster);
				}
				else{
					// Compared untrimmed here, unlike the username field. A result whose jid
					// equals the user's own name does nothing, so there is no chat with oneself.
					// Clearing the text also clears results through the watcher before the popup
					// closes.
					String username = PreferencesUtils.getSharePreStr(SearchWindows.this.context, "account_username");
					if(!username.equals(rouster.getJid())){
						Intent intent = new Intent();
						intent.putExtra("ID", rouster.getJid());
						intent.putExtra("NICK", rouster.getNickName());
						intent.putExtra("IMAGEURL", rouster.getHeadUrl());
						intent.setClass(SearchWindows.this.context, ChatActivity.class);
						SearchWindows.this.context.startActivity(intent);
						mContenEditText.setText("");
						dismiss();
					}
				}
			}
		});
        
        this.sourceList = sources;
        // The listener may be null; the tap path checks for this.
        this.searchListener = event;
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Cleared first so matches for the old text never show beside new text. Blank text
			// leaves the list empty.
			results.clear();
			resultAdapter.notifyDataSetChanged();
			if(s.toString().trim().length() == 0){
				return ;
			}
			startSearch(s.toString().trim());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	//长按搜索结果弹出删除对话框
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			// The dialog is rebuilt on each long press and kept in longClickDialog so its button
			// handlers can dismiss it.
			final StudyRouster rouster = results.get(position);
			View view = LayoutInflater.from(context).inflate(R.layout.item_long_click, null);
			longClickDialog = new Dialog(context, R.style.alertdialog_theme);
			longClickDialog.setContentView(view);
			longClickDialog.setCancelable(true);
			longClickDialog.setCanceledOnTouchOutside(true);
			
			TextView title=(TextView)view.findViewById(R.id.title);
			TextView delete=(TextView)view.findViewById(R.id.textView1);
			TextView cancel=(TextView)view.findViewById(R.id.textView2);
			title.setText(rouster.getNickName());
			delete.setText(R.string.del_btn);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					longClickDialog.dismiss();
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					longClickDialog.dismiss();
					// Only reports the entry. The popup does not remove it from results itself.
					searchListener.onReslut(rouster);
				}
			});
			android.view.WindowManager.LayoutParams wl = longClickDialog.getWindow().getAttributes();
			wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			longClickDialog.show();
			// Returning true consumes the long press so the item click does not also fire.
			return true;
		}
	};
	
	private void startSearch(final String searchString){
		// One single thread executor is made on the first call and reused. Text typed while a scan
		// runs is scanned after it.
		if(executor == null)
			executor = new ScheduledThreadPoolExecutor(1);
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					final List<StudyRouster> found = new ArrayList<StudyRouster>();
					for(int i = 0 ; i < sourceList.size() ; i++){
						StudyRouster rouster = sourceList.get(i);
						// Case-sensitive substring match; both jid and nickname must be non-null.
						// For example, "ann" matches the nickname "Joanna" but not "Anna".
						if(rouster.getJid().contains(searchString) || rouster.getNickName().contains(searchString)){
							found.add(rouster);
						}
					}
	
					// The worker thread collects matches, and both filling results and the redraw
					// are posted to the handler so they run on the thread that made the popup.
					roustersHandler.post(new Runnable() {
						@Override
						public void run() {
							// Drops a stale scan. For example, a scan for "a" that finishes after
							// the user typed "ab" adds nothing.
							if(searchString.equals(mContenEditText.getText().toString().trim())){
								for(int i = 0 ; i < found.size() ; i++){
									addResult(found.get(i));
								}
							}
						}
					});
					// Message 1 is queued after the posted runnable on the same handler, so
					// handleMessage redraws only after the results are added.
					roustersHandler.sendEmptyMessageDelayed(1, 0);
				}
			});
	}
	
	/**
	 * Skips an entry whose jid is already listed, so two sources with the same jid show once.
	 */
	private void addResult(StudyRouster rouster){
		for(int i = 0 ; i < results.size(); i++){
			if(results.get(i).getJid().equals(rouster.getJid()))
				return ;
		}
		results.add(rouster);
	}
	
	/**
	 * Built without a Looper argument while the popup is constructed, so it runs on that thread,
	 * which must have a Looper.
	 */
	Handler roustersHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			resultAdapter.notifyDataSetChanged();
		}
	};
	
	private class ResultAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public ResultAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_chat_child_item, null);
				convertView.setBackgroundColor(0xfff4f4f4); 
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.name = (TextView) convertView.findViewById(R.id.nick);
				holder.content = (TextView) convertView.findViewById(R.id.signature);
	            convertView.setTag(holder); 
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			StudyRouster rouster = results.get(position);
			holder.name.setText(rouster.getNickName());
			holder.content.setText(rouster.getSignature());
			imageLoader.showImage(rouster.getHeadUrl(), holder.photo);
			
			return convertView;
		}
		
	}
	
	public interface LocalSearchEvent{
		public void onReslut(StudyRouster rouster);
	}
	
	@Override
	public void onClick(View v) {
		// Any click except on the search field hides the keyboard and closes the popup. This
		// includes the search button and the backdrop.
		if(v.getId() != R.id.search_edit){
			imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(),  
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
			dismiss();
		}
	}
	
	public void setList(List<StudyRouster> source){
		this.sourceList = source;
	}

	public void setType(int type){
		this.searchType = type;
	}
}
