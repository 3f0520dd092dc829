/*
 * Shows a sequence of full-screen guide images from a resource array whose id arrives in the
 * intent extra "arrayId", closing at once if that id is 0 or the array is empty. Each back press
 * or touch release advances one page through showNextOrFinish. The step past the last page
 * finishes the activity. currentPage and pageCount are the shared state that decides between
 * advancing and finishing.
 */
package com.campus.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.campus.adapter.GuidePagerAdapter;
import com.campus.specialexamination.view.NoScrollViewPager;
import com.mx.garrano.R;

import java.util.Vector;

public class GuideActivity extends Activity {
	private NoScrollViewPager pager;
	private GuidePagerAdapter adapter;
	private Vector<Drawable> drawables = new Vector<Drawable>();
	private int arrayResId = 0;
	private int currentPage = 0;
	private int pageCount = 0;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A missing extra yields the default 0, which closes the activity before any view is
		// looked up.
		arrayResId = getIntent().getIntExtra("arrayId", 0);
		if (arrayResId == 0) {
			finish();
			return;
		}
		TypedArray imageArray = getResources().obtainTypedArray(arrayResId);
		if (imageArray == null || imageArray.length() == 0) {
			finish();
			return;
		}
		pageCount = imageArray.length();
		for (int i = 0; i < pageCount; i++) {
			drawables.add(imageArray.getDrawable(i));
		}
		// The drawables have already been copied into the vector, so the typed array can be
		// released here.
		imageArray.recycle();
		
		pager = (NoScrollViewPager) findViewById(R.id.viewpager);
		adapter = new GuidePagerAdapter(this, drawables);
		pager.setAdapter(adapter);
		// With scrolling turned off, this activity's own page counter drives the pager, so
		// currentPage stays in step with the page shown.
		pager.setNoScroll(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showNextOrFinish();
			// Returning true consumes back, so back pages forward and only closes the activity
			// from the last page.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_UP:
				// Only the release advances, so one tap moves exactly one page while down and move
				// events do nothing.
				showNextOrFinish();
				break;
		}
		return super.onTouchEvent(event);
	}

	private void showNextOrFinish() {
		// With pageCount 3, taps move currentPage 0 to 1 to 2, and the next tap finds 2 < 2 false
		// and finishes.
		if (currentPage < pageCount - 1) {
			currentPage++;
			pager.setCurrentItem(currentPage);
		} else {
			finish();
		}
	}

}
