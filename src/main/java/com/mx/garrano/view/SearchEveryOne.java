/*
 * Shows a full-screen search popup that looks up contacts and groups by keyword and lets the user
 * pick one to forward a message to. Each change to the search field queues a search on a
 * background executor. That search queries the contact and group tables, turns every group into a
 * contact-shaped row, and posts the combined list back through the handler. The list adapter reads
 * only rousterResults. Tapping a row hands the chosen name, type and id, with a summary of the
 * message, to the hosting SelectForwardMemberActivity's dialog.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.mx.garrano.activity.SelectForwardMemberActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Listens for its own clicks so that the search button and the dimmed background both close the
 * popup.
 */
public class SearchEveryOne extends PopupWindow implements View.OnClickListener{

	private ListView listView;
	public EditText mContenEditText;
	public MessagesListAdapter mAdapter;
	private ScheduledExecutorService searchExecutor;
	private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
    private Context context;
    private LayoutInflater  layoutInflater;
    private View contentView;
    
    private List<StudyRouster> rousterResults = new ArrayList<StudyRouster>();
    public InputMethodManager imm;
    private ImageAsy boyHeadLoader, girlHeadLoader;
	public DisplayImageOptions options;
    private int fromType=0;
    private int screenWidth=0;
    private StudyMessage message;
    private String username = ""; 
    private int iconSize;
    public DisplayImageOptions options_group;
    
	/**
	 * The context must be a SelectForwardMemberActivity, because row taps cast it to that type.
	 */
	public SearchEveryOne(Context mContext,int fromType, StudyMessage message) {
		super(mContext);
		context=mContext;
		this.fromType=fromType;
		// initViews runs before the image options exist, but the adapter reads the options only
		// when it draws rows, which happens later.
		initViews();
		
		username = PreferencesUtils.getSharePreStr(context, "account_username");
		// Converts 29 dp to pixels for the screen's density, so a density of 2.0 gives 58.
		iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, mContext.getResources().getDisplayMetrics());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
				.build();
		options_group = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.cluster_head)
				.showImageOnFail(R.drawable.cluster_head)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		// Contacts without stored image bytes fall back to one of these two loaders, chosen by
		// sex, each with its own placeholder.
		boyHeadLoader = new ImageAsy(context, options,
				R.drawable.head_boy_circle);
		girlHeadLoader = new ImageAsy(context, options,
				R.drawable.head_girl_circle);
		this.message = message;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes rousterResults directly: the adapter draws from that same list, and
			// it is only refilled on the UI thread, so the two stay aligned.
			String forwardName = rousterResults.get(position).getNickName();
			int forwardType = rousterResults.get(position).getToType();
			String sendTip;
			// Type 6 gets the "send to" wording ("发送到"); every other type gets "send to a person"
			// ("发送给").
			if(forwardType==6){
				sendTip = "发送到";
			}else{
				sendTip = "发送给";
			}
			
			String forwardTo = rousterResults.get(position).getJid();
			String body = Utils.getSummary(context, message);
			((SelectForwardMemberActivity)context).showDialog(forwardName, body, sendTip, forwardType, forwardTo);
			
		}
	};
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {  
	    @Override  
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	        switch(actionId){  
	        // Done clears the results and the text, then hides the keyboard. Clearing the text
	        // also fires afterTextChanged, which clears the lists again.
	        case EditorInfo.IME_ACTION_DONE: 
	        	rousterResults.clear();
	    		clusters.clear();
	    		mAdapter.notifyDataSetChanged();
	    		mContenEditText.setText("");
	    	
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive())
					inputMethodManager.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0);
	            return true;  
	        // Every other action is consumed too, so the field never falls back to its default
	        // editor handling.
	        default:  
	            return true;  
	        }  
	    }  
	};  
	
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only text clears both lists at once and refreshes the list
			// through the handler, without running a search.
			if(s.toString().trim().length()==0){
				rousterResults.clear();
		        clusters.clear();
				handler.sendEmptyMessage(0);
				return;
			}
			
			startSearch(s.toString());
			
		}
	};
	
	private void startSearch(final String keyword){
		// A single-thread executor is made on the first keystroke and reused after that.
		if (searchExecutor == null) {
			searchExecutor = new ScheduledThreadPoolExecutor(1);
		}
		// Each keystroke queues its own search in order, so the final text is searched last.
		searchExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				searchMessage(keyword);
			}
		});
	}
	
	
	
	/**
	 * Draws one row for each entry in rousterResults. Group rows and contact rows share the same
	 * layout.
	 */
	public class MessagesListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;

		public MessagesListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * @return the count
		 */
		@Override
		public int getCount() {
			// Only rousterResults is counted, because searchMessage has already merged the groups
			// into that list.
			count = rousterResults.size();
			return count;
		}

		public Object getItem(int position) {
			return rousterResults.get(position);

		}

		public long getItemId(int position) {
			// Every row reports id 0, so callers must use the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.list_chat_child_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.nick);
				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.head_photo);
				holder.time = (TextView) convertView.findViewById(R.id.tv_groupName);
				holder.message = (TextView) convertView.findViewById(R.id.signature);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StudyRouster rouster = rousterResults.get(position);
			
			if (rouster != null) {
				// Falls back to the jid when the nickname is null or empty.
				if (rouster.getNickName() != null
						&& !"".equals(rouster.getNickName()))
					holder.name.setText(rouster.getNickName());
				else
					holder.name.setText(rouster.getJid());
			}
			
			// Rows marked "0" were built from groups. They hide the source and time lines and show
			// the group image or the default group icon.
			if(rouster.getFn()=="0"){
				holder.message.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				if (rouster != null) {
					String headUrl  = rouster.getHeadUrl();
					if(headUrl !=null && headUrl.length()>0){
						 ImageLoader.getInstance().displayImage(headUrl, holder.headPhoto, options_group);
					}else{
						holder.headPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.cluster_head));
					}				
				}
			}else{
				// Contact rows show "来自:" ("from") plus the group name on the message line and the
				// bare group name on the time line.
				holder.message.setText("来自:" + rouster.getGroupName());
				holder.time.setText(rouster.getGroupName());
				holder.message.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				if (rouster != null) {
					byte[] headImge = rouster.getHeadImage();
					// Stored image bytes are used when they decode to a bitmap. Otherwise the head
					// URL is loaded: sex "Y" uses the boy placeholder, and any other value,
					// including null, uses the girl one.
					if (headImge != null && headImge.length>0 && Utils.Bytes2Bimap(headImge)!=null) {
						holder.headPhoto.setImageBitmap(ImageTools.toRoundCorner(
								Utils.Bytes2Bimap(headImge), 90, 0));
					} else {
						if ("Y".equals(rouster.getSex())) {
							boyHeadLoader.showImage(rouster
									.getHeadUrl(), holder.headPhoto);
						} else {
							girlHeadLoader.showImage(rouster
									.getHeadUrl(), holder.headPhoto);
						}
					}
				}
			}
			
			
			
			return convertView;
		}

	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. Here
	 * that is the thread running the constructor, and every message is treated the same, whatever
	 * its what code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		};
	};

	public final class ViewHolder {
		public ImageView headPhoto;
		public TextView name;
		public TextView type;
		public TextView message;
		public TextView time;
		public BadgeView badgeView;
	}

	@SuppressWarnings("deprecation")
	private void initViews(){

		mAdapter = new MessagesListAdapter(context);
		layoutInflater=LayoutInflater.from(context);
		// The inflated layout becomes the popup's whole content. Its background click listener is
		// what lets a tap outside the list close the window.
		contentView=layoutInflater.inflate(R.layout.activity_popupwindow, null);
		listView = (ListView)contentView.findViewById(R.id.poplistview);
        listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		mContenEditText = (EditText)contentView.findViewById(R.id.search_edit);
		mContenEditText.setOnClickListener(this);
		Button button = (Button)contentView.findViewById(R.id.button_search);
		button.setOnClickListener(this);
		mContenEditText.setOnEditorActionListener(editorActionListener); 
		mContenEditText.addTextChangedListener(textWatcher);
		imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(0, 2);//强制显示虚拟键盘

		setContentView(contentView);
		// Semi-transparent black: an alpha of 0xB0, which is 176 of 255, dims whatever is behind
		// the popup.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// Focusable so the EditText inside a PopupWindow can take keyboard input.
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.AnimTop2);	
        contentView.setOnClickListener(this);
        screenWidth = DeviceUtils.getScreenWidth(context);
        
    }
	
	@Override
	public void onClick(View arg0) {
		// Taps on the search field leave the popup open. The button and the background hide the
		// keyboard and dismiss it.
		if(arg0.getId()!=R.id.search_edit)
		{
		imm.hideSoftInputFromWindow(mContenEditText.getWindowToken(), 0);
		dismiss();
		}
	}
	
	
	/**
	 * Synchronized so that two searches cannot run at once. The shared lists are refilled on the
	 * UI thread.
	 */
	public synchronized void searchMessage(String key) {
    	String body = Utils.encrypt(key);
    	if(body.endsWith("=")){
    		body = body.substring(0, body.length()-1);
		}else if(body.endsWith("==")){
    		body = body.substring(0, body.length()-2);
		}
    	// Results are gathered into new local lists off the UI thread, so the adapter's lists are
    	// never touched here.
    	final List<StudyRouster> found = new ArrayList<StudyRouster>();
		final List<StudyCluster> foundGroups = new ArrayList<StudyCluster>();
		// Contacts are queried first and group rows are appended after them, so contacts are
		// listed above groups.
		DBManager.Instance(context).getRousterDb().queryRousterBySearch(key,username,found);
		DBManager.Instance(context).getClusterDb().queryGroupBySearch(key,username,foundGroups);
    
    	for(StudyCluster cluster : foundGroups){
    		StudyRouster rouster = new StudyRouster();
			rouster.setJid(cluster.getId());
			rouster.setNickName(cluster.getName());
			rouster.setHeadUrl(cluster.getHeadPhoto());
			rouster.setToType(cluster.getToType());
			// The "0" marker is what sends these rows down getView's group branch.
			rouster.setFn("0");
    		found.add(rouster);
    	}
    	// The swap runs on the handler's thread, so the lists change and the adapter is notified
    	// in a single step there.
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			rousterResults.clear();
    			rousterResults.addAll(found);
    			clusters.clear();
    			clusters.addAll(foundGroups);
    			mAdapter.notifyDataSetChanged();
    		}
    	});
    }
}
