/*
 * Coordinates the home page sections: top bar with image carousel, focus area, module grid, hot
 * list, tips and schedule. initView must run first. It creates each section helper on its part of
 * the layout and routes the focus section's dates to the schedule. Most later calls fan out to
 * whichever helpers exist. Each call is guarded by a null check, so it does nothing before
 * initView.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.view.View;

import com.mx.garrano.R;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.view.StickyScrollView;

import java.util.List;

/**
 * 首页控制类
 */
public class HomePageHelp extends CommonHelp {

	private HomeTopHelp topHelp;
	//动态处理类
	private HomeFocusHelp focusHelp;
	private HomeModuleHelp moduleHelp;
	private HomeHotHelp hotHelp;
	private HomeTipHelp tipHelp;
	private HomeScheduleHelp scheduleHelp;
	private int type = 0;//当前角色身份
	private StickyScrollView scrollView;

	/**
	 * Callback through which the focus section reports a date string; initView forwards it to the
	 * schedule's date label.
	 */
	public interface DateListener{
		public void setDate(String date);
	}

	public HomePageHelp(Context context, View rootView) {
		super(context, rootView);
	}

	public void initView(int type) {
		this.type = type;

		focusHelp = new HomeFocusHelp(context,rootView);
		focusHelp.initView(type);
		focusHelp.setDateListener(new DateListener() {
			@Override
			public void setDate(String date) {
				// scheduleHelp is only created near the end of initView, so a date reported before
				// then is dropped.
				if (scheduleHelp!=null) {
					scheduleHelp.setDate(date);
				}
			}
		});

		scrollView = (StickyScrollView) findView(R.id.sv_main_content);
		//头部条和图片轮播
		topHelp = new HomeTopHelp(context, findView(R.id.rl_top));
		topHelp.initView(type);
		// updateStickyTag needs both topHelp and scrollView, so it must follow the two lines
		// above.
		updateStickyTag(type);

		// The module and hot helpers take the scroll view as their root and find their own views
		// inside it.
		moduleHelp = new HomeModuleHelp(context, scrollView);
		moduleHelp.initView(type);

		hotHelp = new HomeHotHelp(context, scrollView);
		hotHelp.initView(type);

		tipHelp = new HomeTipHelp(context, findView(R.id.layout_tip));
		tipHelp.initView(type);

		scheduleHelp = new HomeScheduleHelp(context, findView(R.id.layout_schedule));
		scheduleHelp.initView(type);
	}

	/**
	 * 更新topHelp的粘性标记
	 * @param type
	 */
	private void updateStickyTag(int type){
		if (topHelp!=null && scrollView!=null ) {
			// Role 0 clears the tag so the title bar does not stick; any other role tags it
			// "sticky", and the scroll view is told to re-read the tags.
			if (type == 0){
				topHelp.getTitleView().setTag("");
			}else{
				topHelp.getTitleView().setTag("sticky");
			}
			scrollView.notifyStickyAttributeChanged();
		}
	}

	/**
	 * 刷新账户
	 */
	public void refreshAccount() {
		if (focusHelp!=null) {
			focusHelp.toTop();
			// Passing true makes the schedule show load errors again; resume() passes false to
			// both helpers.
			focusHelp.resume(true);
		}
		if (topHelp!=null) {
			topHelp.setTitleText();
		}
		if (moduleHelp!=null) {
			moduleHelp.initMenuData();
		}
		if (hotHelp!=null){
			hotHelp.refreshAccount();
		}
		if (tipHelp!=null) {
			tipHelp.resume();
		}
		if (scheduleHelp!=null) {
			scheduleHelp.resume(true);
		}
	}

	/**
	 * Returns false when there is no focus helper, leaving the back press to the caller.
	 */
	public boolean back(){
		if (focusHelp!=null) {
			return focusHelp.back();
		}
		return false;
	}

	/**
	 * 设置标题栏文字
	 */
	public void setPlat() {
		if(topHelp != null){
			topHelp.setTitleText();
		}
	}

	public void refreshTip(){
		if (tipHelp!=null) {
			tipHelp.resume();
		}
	}

	/**
	 * 刷新广告轮播栏
	 */
	public void refreshAd(){
		if (topHelp!=null) {
			topHelp.initImgData();
		}
	}
	/**
	 * 刷新模块栏
	 */
	public void refreshModule(){
		if (moduleHelp!=null) {
			moduleHelp.initMenuData();
		}
	}

	/**
	 * 初始化功能模块工具栏
	 * 
	 * @param businessList
	 */
	public void initBusiness(List<BusinessItem> businessList) {
		if (moduleHelp!=null) {
			moduleHelp.initBusiness(businessList);
			// The given list is shown at once; the database reload then replaces it when its
			// handler message arrives.
			moduleHelp.initMenuData();
		}
	}
  
	public void setType(int type) {
		this.type = type;
		if (topHelp != null) {
			topHelp.setType(type);
			// The sticky tag is re-applied here because the title bar's stickiness depends on the
			// role.
			updateStickyTag(type);
		}
		if (moduleHelp!=null) {
			moduleHelp.setType(type);
		}
		if (hotHelp!=null){
			hotHelp.setType(type);
		}
		if (focusHelp!=null) {
			focusHelp.setType(type);
		}
		if (tipHelp!=null) {
			tipHelp.setType(type);
		}
		if (scheduleHelp!=null) {
			scheduleHelp.setType(type);
		}
	}

	/**
	 * 回收图片轮播器
	 */
	public void topRecycle(){
		if (topHelp!=null) {
			topHelp.recycle();
		}
	}

	/**
	 * Only the top and focus helpers hold resources released here; topRecycle releases just the
	 * carousel.
	 */
	public void recycle() {
		if (topHelp!=null) {
			topHelp.recycle();
		}
		if (focusHelp!=null) {
			focusHelp.recycle();
		}
	}

	/**
	 * 刷新首页
	 */
	public void resume(){
		// Unlike refreshAccount, this does not reload the module grid and uses getData for the hot
		// list.
		if (topHelp!=null) {
			topHelp.resume();
		}
		if (hotHelp!=null) {
			hotHelp.getData();
		}
		if (focusHelp!=null) {
			focusHelp.resume(false);
		}
		if (tipHelp!=null) {
			tipHelp.resume();
		}
		if (scheduleHelp!=null) {
			scheduleHelp.resume(false);
		}
	}
	public void toTop(){
		if (focusHelp!=null) {
			focusHelp.toTop();
		}
	}

}
