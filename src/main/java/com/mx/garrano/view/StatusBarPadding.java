/*
 * A TextView used as a spacer that takes the height of the system status bar, so layouts can sit
 * below it. Its constructor also sets up the system bar for the hosting activity, with a different
 * flag for the two video player activities.
 */
package com.mx.garrano.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.campus.aihuavideo.AiHuaPlayer;
import com.campus.camera.VideoPlayActivity;
import com.mx.garrano.utils.Utils;

public class StatusBarPadding extends TextView {

	private Context context;

	public StatusBarPadding(Context context) {
		this(context, null);
	}

	public StatusBarPadding(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		 // The two player activities pass true to initSystemBar and other activities pass false. A
		 // context that is not an Activity skips the setup.
		 if(context instanceof AiHuaPlayer ){
			Utils.initSystemBar((Activity) context, true);
			return;
		}
		if(context instanceof VideoPlayActivity){
			Utils.initSystemBar((Activity) context, true);
			return;
		}
		if (context instanceof Activity) {
			Utils.initSystemBar((Activity) context, false);
			return;
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightValue = 0;
		// Below API 19, or when the context is not an Activity, the height stays 0, so the view
		// takes no space.
		if (Build.VERSION.SDK_INT >= 19) {
			if (context instanceof Activity) {
				heightValue = Utils.getStatusBarHeight(context);
			}
		}
		// The width is taken from the spec's size whatever its mode, so the view fills the space
		// it is offered.
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), heightValue);
	}

}
