/*
 * Full-screen popup that searches the members of the given groups locally as the user types and
 * shows the matches in a checkable list. Each text change runs a scan of all groups on a single
 * background thread, which sends the de-duplicated matches back through the handler to replace
 * results and redraw. Tapping a match's checkbox flips its sel flag and passes the member to the
 * LocalSearchEvent listener. The button hides the keyboard, clears the field and dismisses the
 * popup.
 */
package com.mx.garrano.group;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class PopWindowCluster extends PopupWindow implements OnClickListener{
	private View contentView;
	private Button searchButton;
	private ListView listView;
    public EditText mContenEditText;
    public InputMethodManager imm; //软键盘管理类
    private Context context;
    private List<StudyGroup> groups;
    private ResultAdapter adapter;
	private ImageAsy imageAsy ;
	/**
	 * Current matches shown by the adapter. Each search reply replaces the whole list, and the
	 * list is cleared when the field empties.
	 */
	private List<StudyRouster> results = new ArrayList<StudyRouster>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private int padding;
	private LocalSearchEvent listener;
	  private TextWatcher searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text clears the list. Text made only of spaces matches neither branch, so
				// the previous results stay on screen.
				if(s == null || s.toString().length() == 0){//置空列表
					results.clear();
					adapter.notifyDataSetChanged();
				}else if(s.toString().trim().length() != 0)
					search(s.toString().trim());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					
				}
		};
		private ScheduledExecutorService executor;
		//添加唯一值，由于组之间关系导致重复
		private void addUnique(StudyRouster rouster,List<StudyRouster> l){
			// A linear scan by jid, so a member found in two groups is kept once, as first met in
			// group order.
			for(int i = 0;i<l.size();i++){
				if(l.get(i).getJid().equals(rouster.getJid()))
					return;
			}
			l.add(rouster);
		}
		/**
		 * 本地搜索
		 */
		private void search(final String key){
			// A single-thread executor is created on the first query and reused after that.
			if(executor == null)
				executor = new ScheduledThreadPoolExecutor(1);
			// A query typed while a search runs is queued behind it, so the last keystroke's results
			// come last.
				executor.execute(new Runnable() {			
					@Override
					public void run() {
						// Matching uses case-sensitive substring tests on jid or nickname, so key
						// "li" matches nickname "Oliver" but not "LI".
						ArrayList<StudyRouster> l = new ArrayList<StudyRouster>();
						for(int i = 0 ; i < groups.size() ; i++){							
							List<StudyRouster> rouster = groups.get(i).getRousterList();
							for(int j = 0 ; j < rouster.size() ; j++){
								StudyRouster f = rouster.get(j);
								if(f.getJid().contains(key) || f.getNickName().contains(key))
									addUnique(f,l);
							}
						}
						// The matches travel in a Bundle to the handler, so results is swapped and
						// the adapter notified on the popup's thread, not on the executor thread.
						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putSerializable("list", l);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				});
			
		}
		
		/**
		 * Created while the popup is constructed, so it is bound to that thread's looper. msg.what
		 * is not checked.
		 */
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<StudyRouster> l =  (List<StudyRouster>) msg.getData().getSerializable("list");
					results = l;
					adapter.notifyDataSetChanged();	
			};
		};
		
	public PopWindowCluster(Context context, List<StudyGroup> groups, LocalSearchEvent listener) {
		super(context);

		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// 23 dp in pixels, used as the avatar corner radius.
		padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources().getDisplayMetrics());
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle)
		.showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(padding)).build();
		
		contentView = inflater.inflate(R.layout.activity_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.poplistview);
		imageAsy = new ImageAsy(this.context,options,R.drawable.head_boy_circle);
		
		searchButton = (Button)contentView.findViewById(R.id.button_search);
		searchButton.setText("完成");
		searchButton.setOnClickListener(this);
	
		mContenEditText = (EditText)contentView.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);
		mContenEditText.addTextChangedListener(searchWatcher);
		
		imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		setContentView(contentView);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Focusable, so the search field can take keyboard input inside the popup; the translucent
		// black background fills the rest of the full-size window.
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.AnimTop2);
		
		adapter = new ResultAdapter(context);
		listView.setAdapter(adapter);
		
		this.groups = groups;
		this.listener = listener;
	}
	
	private class ResultAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public ResultAdapter(Context context){
			 inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int arg0) {
			return results.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.cluster_child_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.content = (TextView) convertView.findViewById(R.id.signature);				
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.check_image);			
				convertView.setTag(viewHolder);
			}
			final StudyRouster rouster = results.get(position);
			viewHolder.name.setText(rouster.getNickName());
			viewHolder.content.setText(rouster.getSignature());
			if(rouster.getSel())
				viewHolder.image.setImageResource(R.drawable.selected);
			else
				viewHolder.image.setImageResource(R.drawable.login_check_no);
			
			// Sex "Y" gets the boy placeholder and any other value the girl one, shown before the
			// URL loads.
			if("Y".equals(rouster.getSex()))
				viewHolder.photo.setImageResource(R.drawable.head_boy_circle);
			else
				viewHolder.photo.setImageResource(R.drawable.head_girl_circle);
			viewHolder.image.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// The flag flips and the list redraws before the listener is called, so the
					// listener sees the new value.
					rouster.setSel(!rouster.getSel());
					adapter.notifyDataSetChanged();
					listener.onReslut(rouster);
				}
			});
			imageAsy.showImage(rouster.getHeadUrl(), viewHolder.photo);
			return convertView;
		}
	}
	public interface LocalSearchEvent{
		void onReslut(StudyRouster r);
	}
	
	@Override
	public void onClick(View arg0) {
		// Taps on the search field itself are ignored. Any other view registered here, which is
		// only the button, closes the popup.
		if(arg0.getId() == R.id.search_edit)
			return;
		imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0);
		// Clearing the text fires the watcher's empty branch, which empties results before
		// dismissal.
		mContenEditText.setText("");
		this.dismiss();
	}
}
