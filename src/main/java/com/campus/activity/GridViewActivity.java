/*
 * Shows jpg files found under the app's video directory in a grid and lets the user open, select
 * and delete them. loadImages scans into items before the adapter is built. The mode field decides
 * what a tap does: in mode 0 it opens HomeWorkImageShow with the image path, and in mode 1 it
 * toggles the item's check flag. A long press toggles a check, then updateChannelVisibility
 * recomputes mode and shows or hides chenal_layout. The cancel, delete and select-all buttons act
 * on the check flags across items, and the cancel button also resets mode to 0.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.conmon.Utils;
import com.campus.hscroll.ItemData;
import com.mx.garrano.R;
import com.mx.garrano.adapter.ImageAdapter;
import com.mx.garrano.notify.HomeWorkImageShow;

import java.io.File;
import java.util.ArrayList;

public class GridViewActivity extends BaseActivity implements  View.OnClickListener {
	private GridView gridView;
	private ImageAdapter adapter;
	private ArrayList<ItemData> items = new ArrayList<ItemData>();
	/**
	 * 0 is browsing and 1 is selecting; set by updateChannelVisibility and reset by the cancel
	 * button.
	 */
	private int mode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_grid_view);
		initTitle(DateUtil.getString(this, R.string.pic_title));
		
		// Runs before the adapter exists, so the first layout already holds the scanned items.
		loadImages();
        
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageAdapter(this,items);
		gridView.setAdapter(adapter);
		
		setItemListeners();	
		setItemLongClickListener();
		setCancelListener();
		setDeleteListener();
		setSelectAllListener();
	}
    
    private void setItemListeners() {
    	try {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	try {
				    	if(mode == 0){
				    		ItemData data = items.get(position);
				    		Intent intent = new Intent();
				    		intent.setClass(GridViewActivity.this,HomeWorkImageShow.class);
				    		intent.putExtra("path", data.getImgPath());
				    		intent.putExtra("btnstate", 1);
				    		startActivity(intent);
				    	} else {
				    		// Unlike a long press, a tap does not call updateChannelVisibility, so
				    		// mode and chenal_layout stay as they are.
				    		ItemData data = items.get(position);
				    		if(data.isCheck()){
				    			data.setCheck(false);
				    		} else {
				    			data.setCheck(true);
				    		}
				    		adapter.notifyDataSetChanged();
				    	}
			    	} catch(Exception e) {
			    		
			    	}
			    }
			});
		} catch (Exception e) {
		}
    }
    
    private void deleteImageFile(String path) {
    	try {
    		File f = new File(path);
    		if(f.exists()){
    			f.delete();
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

	private void scanImages(String folder, String suffix, boolean recursive) {
		File f = new File(folder);
		// listFiles returns null for a missing or unreadable folder; the resulting exception
		// reaches loadImages and ends the whole scan.
		File[] objs = f.listFiles();
		for (int i = 0; i < objs.length; i++) {
			File file = objs[i];
			if (file.isFile()) {
				String fName = file.getPath();
				// Matching compares the last suffix.length() characters of the path, so with jpg a
				// name ending in .jpg matches but .JPG or .jpeg do not.
				if (fName.substring(fName.length() - suffix.length()).equals(suffix)){
					ItemData data = new ItemData();
					data.setImgPath(file.getPath());
					data.setCheck(false);
					items.add(data);
				}
				// With recursive false the loop ends at the first file entry in a folder, matched
				// or not; loadImages passes true.
				if (!recursive) {
					break;
				}
			}
			else if (file.isDirectory()) {
				// Directories whose path contains a slash followed by a dot, such as hidden ones
				// and everything below them, are skipped.
				if(file.getPath().indexOf("/.")==-1)
				{
					scanImages(file.getPath(), suffix, recursive);
				}
			}
		}
	}

    private void setItemLongClickListener() {
    	try {
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		    		ItemData data = items.get(position);
		    		if(data.isCheck()){
		    			data.setCheck(false);
		    		} else {
		    			data.setCheck(true);
		    		}
		    		adapter.notifyDataSetChanged();
		    		updateChannelVisibility();
			        return true;
			    }
			});
		} catch (Exception e) {
		}
    }
    
    private void initTitle(String stitle) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(stitle);
	}
    
    private void setSelectAllListener() {
    	try {
    	findViewById(R.id.sel_all_btn).setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
    			Button selAllBtn = (Button)view;
    			// The button's current label holds its state: while it reads sel_all_pic every
    			// item is checked and the label flips to chanel_sel, otherwise every item is
    			// cleared. Mode and chenal_layout are not touched.
    			if(selAllBtn.getText().toString().equals(DateUtil.getString(GridViewActivity.this, R.string.sel_all_pic))) {
    				for(int i = 0; i < items.size(); i ++) {
    					items.get(i).setCheck(true);
    				}
    				selAllBtn.setText(DateUtil.getString(GridViewActivity.this, R.string.chanel_sel));
    			} else {
    				for(int i = 0; i < items.size(); i ++) {
    					items.get(i).setCheck(false);
    				}
    				selAllBtn.setText(DateUtil.getString(GridViewActivity.this, R.string.sel_all_pic));
    			}
    			adapter.notifyDataSetChanged();
    		}
    	});
    	} catch(Exception e) {
    		
    	}
    }
    
    private void setCancelListener() {
    	try {
	    	findViewById(R.id.chanel_imgs_btn).setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View view) {
	    			for(int i = 0; i < items.size(); i ++) {
	    				ItemData data = items.get(i);
	    				if(data.isCheck()){
	    					data.setCheck(false);
	    				}
	    			}
	    			adapter.notifyDataSetChanged();
	    			findViewById(R.id.chenal_layout).setVisibility(View.GONE);
	    			mode = 0;
	    		}
	    	});
    	} catch(Exception e) {
    		
    	}
    }
    
    private void setDeleteListener() {
    	try {
    	findViewById(R.id.del_imgs_btn).setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
    			try {
	    			// Walking from the end keeps indices still to be visited valid: with checks at
	    			// 1 and 2 among 4 items, removing 2 first leaves item 1 in place. Each entry
	    			// is dropped from the list before its file is deleted.
	    			for(int i =items.size() - 1; i >=0 ; i --) {
	    				ItemData data = items.get(i);
	    				if(data.isCheck()){
	    					items.remove(i);
	    					deleteImageFile(data.getImgPath());
	    				}
	    			}
	    			// Mode and chenal_layout keep their state after a delete.
	    			adapter.notifyDataSetChanged();
    			} catch(Exception e) {
    				
    			}
    		}
    	});
    	} catch(Exception e) {
    		
    	}
    }
    
    private void updateChannelVisibility(){
    	try {
	    	boolean checked = false;
	    	// Stops at the first checked item; one checked item is enough for mode 1.
	    	for(int i = 0; i < items.size(); i ++) {
				if(items.get(i).isCheck()) {
					checked = true;
					break;
				}
			}
	    	if(checked) {
	    		findViewById(R.id.chenal_layout).setVisibility(View.VISIBLE);
	    		mode = 1;
	    	} else {
	    		findViewById(R.id.chenal_layout).setVisibility(View.GONE);
	    		mode = 0;
	    	}
    	} catch(Exception e){
    		
    	}
    }
    
    private void loadImages() {
    	try {
    		String defaultPath = Utils.getVideoDir(this);
    		scanImages(defaultPath, "jpg", true);
    	} catch(Exception e) {
			e.printStackTrace();
		}
    	
    }
    
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true but adds no items to the menu.
		return true;
	}

	
}
