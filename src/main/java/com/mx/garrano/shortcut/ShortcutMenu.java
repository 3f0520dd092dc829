/*
 * Builds and drives a floating shortcut menu on an Activity: a small logo button at the bottom
 * centre of the content view and a dimmed full-screen overlay holding a three-column grid of
 * shortcut items. Builder creates these views and adds them to the content view, then build passes
 * them to the ShortcutMenu constructor, which wires the button to toggle and grid clicks to
 * MenuItemControl. Each toggle that opens the menu reloads the items for the menu's parent code
 * from ShortcutDb, and an empty result shows a toast instead of opening. Opening and closing
 * either run through AnimationHandler or switch visibility directly, with open recording which
 * state is shown. Builder writes the static appContext, executor and parentCode, so a Builder must
 * exist before any menu is constructed.
 */
package com.mx.garrano.shortcut;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.campus.conmon.CampusApplication;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.adapter.BusinessGridViewAdapter;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ShortcutMenu {
	private static ScheduledExecutorService executor = null;
	private AnimationHandler animationHandler;
	private View actionView;
	private View menuButton;
	private View toggleIcon;
	public FrameLayout mFootContainerView;
	/**
	 * Static and set by each Builder; the constructor casts it to Activity, so it must be an
	 * Activity context.
	 */
	private static Context appContext;
	private boolean animated;
	private BusinessGridViewAdapter adapter;
	private MenuItemControl menuItemControl;
	/**
	 * True while the menu is shown; toggle, grid clicks and initMenu read it to choose between
	 * opening and resetting.
	 */
	public boolean open;
	public GridView mGridView;
	/**
	 * Shared with the grid adapter and refilled each time the menu opens.
	 */
	public List<BusinessItem> mDataList = new ArrayList<BusinessItem>();
	/**
	 * This is static and set by each build(); every menu keeps the value it was built with.
	 */
	public static String parentCode = "";
	private final String menuParentCode = parentCode;
	String username = "";
	private List<String> tags = new ArrayList<String>();
	/**
	 * Attached to the menu button, and uses the animated flag fixed at construction.
	 */
	public class ActionViewClickListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	        toggle(animated);
	    }
	}

	/**
	 * build passes the logo image as toggleIcon, the foot container as menuButton and the overlay
	 * as mFootContainerView, so showing or hiding mFootContainerView shows or hides the whole
	 * overlay.
	 */
	public ShortcutMenu(
			View toggleIcon, 
			View menuButton, 
			FrameLayout mFootContainerView, 
			GridView mGridView, 
			AnimationHandler animationHandler, 
			boolean animated, 
			View actionView) {
		
        // Reads preferences through the static appContext, so this needs a Builder to have run
        // first.
        username = PreferencesUtils.getSharePreStr(appContext, "account_username");
		this.toggleIcon = toggleIcon;
		this.menuButton = menuButton;
		this.mFootContainerView = mFootContainerView;
		this.mGridView = mGridView;
		this.animationHandler=animationHandler;
		this.animated=animated;
		this.open=false;
		this.actionView = actionView;	
		this.menuButton.setClickable(true);
		menuItemControl = new MenuItemControl((Activity)appContext);
		this.menuButton.setOnClickListener(new ActionViewClickListener());
		adapter = new BusinessGridViewAdapter(appContext, mDataList);
		adapter.setTypeAndColumn(1,3);
		this.mGridView.setAdapter(adapter);
		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				BusinessItem item = mDataList.get(arg2);
				item.sort = item.code;
				menuItemControl.menuItemOnClick(item);
				// After an item runs, an open menu is reset rather than closed through
				// close(animated): handler state and icon rotation are reset, then close()
				// restores the logo.
				if(open){
					animationHandler.init();
					resetIconRotation();
					open=false;
					close();					
				}
			}
		});
		
		// Gives the handler this menu.
		if (this.animationHandler != null) {
            this.animationHandler.setMenu(this);
        }
	}
		
	/**
	 * While an animation is running, it returns false and changes nothing; otherwise open becomes
	 * true and open() swaps the icon.
	 */
	private boolean openMenu(boolean animated) {
		if (animated && this.animationHandler != null) {
			if (this.animationHandler.isAnimating()) {
				return false;
			}
			this.animationHandler.animateMenuOpening();
		} else {
			mFootContainerView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.VISIBLE);
		}
		this.open = true;
		open();
		return true;
	}
	
	@SuppressLint("NewApi")
	private void resetIconRotation() {
		// Jumps the icon to 135 degrees, then animates it back to 0.
		actionView.setRotation(135.0f);
		PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(actionView, pvhR);
		animator.start();
	}

	/**
	 * Clears the toggle image and reloads the stored platform logo onto the menu button, with
	 * sf_logo as the fallback.
	 */
	public void close() {
		((ImageView) toggleIcon).setImageDrawable(new ColorDrawable(0));
		String logoFile = PreferencesUtils.getSharePreStr(appContext, CampusApplication.PHONELOGOFILE);
		PlatFormUtils.loadViewIcon(appContext, logoFile, menuButton, R.drawable.sf_logo);
	}

	/**
	 * Mirrors openMenu: refuses during a running animation, otherwise hides the grid and overlay
	 * directly or through the handler, then restores the logo.
	 */
	public boolean close(boolean animated) {
		if (animated && this.animationHandler != null) {
			if (this.animationHandler.isAnimating()) {
				return false;
			}
			this.animationHandler.animateMenuClosing();
		} else {
			mGridView.setVisibility(View.GONE);
			mFootContainerView.setVisibility(View.GONE);
		}

		this.open = false;
		close();

		return true;
	}
	
	/**
	 * Resets an open menu at once without a closing animation, but only when a handler exists.
	 */
	public void initMenu(){
		if(this.animationHandler != null && open){
			this.animationHandler.init();
			resetIconRotation();
			this.close();
			open = false;
		}
	}

	public void open() {
		((ImageView) toggleIcon).setImageResource(R.drawable.business_close);
		menuButton.setBackgroundColor(appContext.getResources().getColor(R.color.half_trans));
	}
	
	public void platformChange(){
		String logoFile = PreferencesUtils.getSharePreStr(appContext, CampusApplication.PHONELOGOFILE);
		PlatFormUtils.loadViewIcon(appContext, logoFile, menuButton, R.drawable.sf_logo);
	}
	
	/**
	 * Any value other than VISIBLE hides with GONE, so INVISIBLE also becomes GONE.
	 */
	public void setVisible(int visible) {
		if (visible == View.VISIBLE) {
			menuButton.setVisibility(View.VISIBLE);
		} else {
			menuButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Opening first reloads the data, so every opening shows the current database rows for
	 * menuParentCode.
	 */
	public void toggle(boolean animated) {
		if (open) {
			this.close(animated);
		} else {
			if (mDataList == null)
				mDataList = new ArrayList<BusinessItem>();
			else
				mDataList.clear();
			DBManager.Instance(appContext).getShortcutDb().qureyShortcutList(mDataList, menuParentCode, "");
			
			adapter.setList(mDataList);
			adapter.notifyDataSetChanged();
			// With no rows the menu stays closed and only a short toast is shown.
			if(mDataList == null || mDataList.size() == 0){
				Toast.makeText(appContext, "您没有快捷菜单权限", Toast.LENGTH_SHORT).show();
			}else{
				this.openMenu(animated);
			}
		}
	}

	/**
	 * A Builder's settings apply to the menus built from it after each change.
	 */
	public static class Builder {
		private AnimationHandler animationHandler;
		private GridView gridView;
		private View attachedView;
		private View footView;
		private FrameLayout overlay;
		private FrameLayout footContainer;
		private View anchorView;
		private boolean animations;
		private int screenWidth;
	
		/**
		 * Overwrites the static appContext and executor, which every existing menu shares.
		 */
		public Builder(Context context) {
			appContext = context;
			animationHandler = new AnimationHandler(context);
			animations = true;
			executor = new ScheduledThreadPoolExecutor(2);
			overlay = new FrameLayout(context);
			DisplayMetrics display = context.getResources().getDisplayMetrics();
			screenWidth = display.widthPixels;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(display.widthPixels, display.heightPixels);
			overlay.setBackgroundColor(context.getResources().getColor(R.color.half_trans));
			overlay.setLayoutParams(lp);
			overlay.setVisibility(View.GONE);
			overlay.setClickable(true);
			ViewGroup v = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
			v.addView(overlay,lp);

			// bottomMargin is 10 dp in pixels; at density 2.0 that is 20 px, putting the grid 200
			// px above the bottom with 40 px between rows.
			int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, appContext.getResources().getDisplayMetrics());
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
			params.setMargins(0, 0, 0, 10*bottomMargin);
			
			GridView gridView = new GridView(context);
			gridView.setCacheColorHint(0);
			gridView.setGravity(Gravity.CENTER);
			// A third of the screen width per column to match three columns, e.g. 1080 px gives
			// 360 px.
			gridView.setColumnWidth(screenWidth/3);
			
			gridView.setVisibility(View.GONE);
			gridView.setNumColumns(3);
			gridView.setVerticalSpacing(2*bottomMargin);
			gridView.setSelector(R.drawable.bg_tran);
			overlay.addView(gridView, params);
			this.gridView = gridView;
			
			// Every new Builder starts with a transparent placeholder logo.
			this.attachTo(null);
		}
		
		/**
		 * Wraps the view in a 40 by 40 dp container at the bottom centre, loads the stored logo as
		 * its background and adds it to the content view; each call adds another container.
		 */
		public Builder attachTo(View attachedView) {
			View mView ;
			if(attachedView == null){
				mView = new ImageView(appContext);
				((ImageView) mView).setImageDrawable(new ColorDrawable(0));
			}else{
				mView = attachedView;
			}
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, appContext.getResources().getDisplayMetrics());
			p.setMargins(margin,margin,margin,margin);

			// The inner view is not clickable, so taps reach footContainer, which build hands over
			// as the menu button.
			mView.setClickable(false);
			footContainer = new FrameLayout(appContext);
			footContainer.setClickable(true);
			footContainer.setContentDescription("快捷菜单");
			FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(Utils.dip2px(appContext, 40), Utils.dip2px(appContext, 40),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			mLayoutParams.setMargins(margin, margin, margin, Utils.dip2px(appContext, 5));
			footContainer.setLayoutParams(mLayoutParams);
			footContainer.addView(mView, p);
			
			String logoFile = PreferencesUtils.getSharePreStr(appContext, CampusApplication.PHONELOGOFILE);
			PlatFormUtils.loadViewIcon(appContext, logoFile, footContainer, R.drawable.sf_logo);
			
			this.footView = footContainer;// 底部背景
			this.attachedView = mView;  //中间的logo

			try {
				ViewGroup container = (ViewGroup) ((Activity) appContext).getWindow().getDecorView().findViewById(android.R.id.content);
				container.addView(footContainer, mLayoutParams);
				this.anchorView = mView;
			} catch (ClassCastException e) {
				// The cast to Activity fails for any other context, and that failure is rethrown
				// with this message.
				throw new ClassCastException("Please provide an Activity context for this FloatingActionButton.");
			}

			return this;
		}

		/**
		 * The static parentCode is set before construction because the new menu's field
		 * initializer copies it then.
		 */
		public ShortcutMenu build(String mParentCode) {
			parentCode = mParentCode;
			return new ShortcutMenu(attachedView, footView, overlay, gridView, animationHandler, animations, anchorView);
		}
		
		public ShortcutMenu.Builder disableAnimations() {
			this.animations = false;
			return this;
		}

		public ShortcutMenu.Builder enableAnimations() {
			this.animations = true;
			return this;
		}

		/**
		 * With a null handler, menus built afterwards show and hide by visibility alone.
		 */
		public ShortcutMenu.Builder setAnimationHandler(AnimationHandler handler) {
			this.animationHandler = handler;
			return this;
		}
	}
}
