/*
 * Sizes recommended-content images from the screen width. The usable width, after side padding and
 * the gaps between images, is split evenly among the columns, and the height follows a given or
 * default aspect ratio.
 */
package com.mx.garrano.homepage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mx.garrano.utils.PreferencesUtils;

/**
 * Description : 热门推荐图片工具类
 */
public class HotPicTool {
	/** 16:9 */
	private static double ratio16x9 = (double) 9 / 16;
	/** 4:3 */
	private static double ratio4x3 = (double) 3 / 4;
	/** 屏幕左右间距 */
	private static int paddingDip = 24;
	/** 多图之间的间距 */
	private static int gapPx = 10;

	private static boolean isPositiveNumber(String num) {
		if (num == null || "".equals(num))
			return false;
		try {
			if (Double.parseDouble(num) > 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取并修正图片列数
	 * 
	 * @param num
	 *            传入的图片列数
	 * @return 若大于3则只显示2张
	 */
	public static int getNumColumns(int num) {
		// For example, 0 gives 0, 3 gives 3 and 5 gives 2.
		if (num < 1) {
			return 0;
		} else if (num < 4) {
			return num;
		}
		return 2;
	}

	/**
	 * 获取单张图片最大宽度[若大于3张图只读取2张的数据]
	 * 
	 * @param picNum
	 *            要传getNumColumns()过的值
	 */
	public static int getPicWidth(Context context, int picNum) {
		if (picNum < 1)
			return 0;
		// Example with a 1080 px screen, density 3 and three images: padding is 72 px and gaps are
		// 20 px, so each width is (1080 - 72 - 20) / 3 = 329.
		int padding = PreferencesUtils.dip2px(context, paddingDip);
		int gaps = 0;
		if (picNum < 4) {
			gaps = gapPx * (picNum - 1);
		} else {
			picNum = 2;
			gaps = gapPx * 2;
		}

		// A cached screen width is preferred; when it is below 1, the current display metrics are
		// read instead.
		int widthScreen = PreferencesUtils.getSharePreInt(context,
				"SCREEN_WIDTH");
		if (widthScreen < 1) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			widthScreen = metrics.widthPixels;
		}

		return (int) ((widthScreen - padding - gaps) / (double) picNum);
	}

	/**
	 * 设置图片尺寸
	 * 
	 * @param picNum
	 *            要传getNumColumns()过的值
	 * @param picscale
	 *            图片比例
	 */
	public static void setPicSize(Context context, ImageView pic, int picNum,
			String picscale) {
		int width = getPicWidth(context, picNum);
		ViewGroup.LayoutParams params = pic.getLayoutParams();
		params.width = width;
		// A positive numeric picscale is used as height over width. Otherwise a single image gets
		// 9/16 and several get 3/4, e.g. one image of width 1008 gets height 567.
		double ratio = isPositiveNumber(picscale) ? Double
				.parseDouble(picscale) : (picNum == 1 ? ratio16x9 : ratio4x3);
		params.height = (int) (ratio * width);
		pic.setLayoutParams(params);
	}
}
