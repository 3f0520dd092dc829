/*
 * Shows a four-page, full-screen guide, then sends the user on to login or the main tabs. onCreate
 * fills a ViewPager with four inflated layouts. MyOnPageChangeListener swaps the indicator dots
 * and shows the start button only on the last page. startbutton picks the next screen from the
 * "from" extra and the saved credentials. It is also called at once when the preference welcome is
 * "0" or when building the pages throws.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 简介界面，引导用户
 */
public class PresentActivity extends Activity {

    private ViewPager viewPager;
    private ImageView page0Indicator;
    private ImageView page1Indicator;
    private ImageView page2Indicator;
    private ImageView page3Indicator;
    private Button startButton;
    private int currentPage = 0;
    /**
     * Read from the "from" extra; 0, which is also the default, always leads to LoginActivity.
     */
    private int fromType = 0;
    /**
     * Deletes by path: a null or empty path does nothing and a file is removed. A directory is
     * emptied depth-first and then removed, since File.delete fails on a non-empty directory.
     */
    public void delete(String filePath){
    	if(filePath == null || filePath.length() == 0){
    		return;
    	}
    	 File file = new File(filePath);
         if (file.isFile()) {
             file.delete();
             return;
         }
         if (file.isDirectory()) {
             File[] childFiles = file.listFiles();
             // A null listFiles result, which means an I/O error, is handled like an empty
             // directory.
             if (childFiles == null || childFiles.length == 0) {
            	 file.delete();
                 return;
             }
             for (int i = 0; i < childFiles.length; i++) {
            	 delete(childFiles[i].getAbsolutePath());
             }
             file.delete();
         }
    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_present);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        fromType = intent.getIntExtra("from", 0);

        viewPager = (ViewPager)findViewById(R.id.present_viewpager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        page0Indicator = (ImageView)findViewById(R.id.page0);
        page1Indicator = (ImageView)findViewById(R.id.page1);
        page2Indicator = (ImageView)findViewById(R.id.page2);
        page3Indicator = (ImageView)findViewById(R.id.page3);

        try {

            final LayoutInflater inflater = LayoutInflater.from(this);

            // Each page is a separate layout with its own full background drawable; the pages list
            // keeps them in order 0 to 3, matching the listener's cases.
            View page0View = inflater.inflate(R.layout.whats1, null);
            page0View.setBackgroundResource(R.drawable.w01);
            View page1View = inflater.inflate(R.layout.whats2, null);
            page1View.setBackgroundResource(R.drawable.w02);
            View page2View = inflater.inflate(R.layout.whats3, null);
            page2View.setBackgroundResource(R.drawable.w03);
            View page3View = inflater.inflate(R.layout.whats4, null);
            page3View.setBackgroundResource(R.drawable.w04);

            // startButton is in the activity layout, not in a page, so the listener can show it on
            // page 3.
            startButton = (Button)findViewById(R.id.btn_start);
            startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startbutton();
                }
            });

            final ArrayList<View> pages = new ArrayList<View>();
            pages.add(page0View);
            pages.add(page1View);
            pages.add(page2View);
            pages.add(page3View);

            // The adapter uses the prebuilt views themselves as page keys, so isViewFromObject is
            // an identity check. destroyItem only detaches the view at that position, and
            // instantiateItem re-adds the same view; none is rebuilt.
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager)container).removeView(pages.get(position));
                }

                public Object instantiateItem(View container, int position) {
                    ((ViewPager)container).addView(pages.get(position));
                    return pages.get(position);
                }
            };
            viewPager.setAdapter(pagerAdapter);
            // A welcome preference of "0" skips the guide at once, after the pages have been
            // built.
            String wel = PreferencesUtils.getSharePreStr(this, "welcome");
            if("0".equals(wel)){
                startbutton();
            }
        } catch (Error e) {
            // Any Error or Exception while inflating or wiring the pages also skips the guide
            // through startbutton.
            startbutton();
        } catch (Exception e) {
            startbutton();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            // Pages 0 to 2 each mark their own dot with page_now and reset only their neighbours
            // to page, which covers a swipe moving one page at a time. They also make all four
            // dots visible again after page 3 has hidden them.
            switch (position) {

                case 0:
                    startButton.setVisibility(View.GONE);
                    page0Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    page1Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    page0Indicator.setVisibility(View.VISIBLE);
                    page1Indicator.setVisibility(View.VISIBLE);
                    page2Indicator.setVisibility(View.VISIBLE);
                    page3Indicator.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    startButton.setVisibility(View.GONE);
                    page1Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    page0Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    page2Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    page0Indicator.setVisibility(View.VISIBLE);
                    page1Indicator.setVisibility(View.VISIBLE);
                    page2Indicator.setVisibility(View.VISIBLE);
                    page3Indicator.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    startButton.setVisibility(View.GONE);
                    page2Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    page1Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    page3Indicator.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    page0Indicator.setVisibility(View.VISIBLE);
                    page1Indicator.setVisibility(View.VISIBLE);
                    page2Indicator.setVisibility(View.VISIBLE);
                    page3Indicator.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    // The last page hides the dots and shows the start button.
                    startButton.setVisibility(View.VISIBLE);
                    page0Indicator.setVisibility(View.GONE);
                    page1Indicator.setVisibility(View.GONE);
                    page2Indicator.setVisibility(View.GONE);
                    page3Indicator.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            currentPage = position;
        }

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    /**
     * With fromType 0 this always opens LoginActivity. Otherwise, if account_username and
     * account_password are both non-empty after trim, it deletes the sec folder under external
     * storage and opens MainTabActivity; if either is empty it opens LoginActivity. Each branch
     * finishes this activity, so Back does not return to the guide.
     */
    public void startbutton() {
        if (fromType == 0) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            String username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
            String password = PreferencesUtils.getSharePreStr(this, "account_password").trim();
            if ((password != null && password.length() > 0) && (username != null && username.length() > 0)) {
                String pathR = Environment.getExternalStorageDirectory() + "/sec";  
                delete(pathR);
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
            }
            else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }
}
