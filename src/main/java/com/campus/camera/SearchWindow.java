/*
 * Builds and shows a bottom-anchored popup from the campus_search layout over the window that
 * holds anchorView.
 */
package com.campus.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mx.garrano.R;

public class SearchWindow {
	private Context context;
	private PopupWindow popupWindow;
	private View anchorView;
	
	public SearchWindow(Context c,View anchor){
		context=c;
		anchorView=anchor;
	}
	/**
	 * Each call creates a new full-width popup that takes focus, closes on an outside touch and
	 * slides in with the input-method animation; the field keeps only the latest one.
	 */
	public void showPopupWindow(){
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mLayoutInflater.inflate(R.layout.campus_search, null);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		popupWindow =new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.update();
		popupWindow.showAtLocation(anchorView,Gravity.BOTTOM, 0, 0);
	}
}
