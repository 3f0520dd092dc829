/*
 * Registers the ThirdActivity itself with EventBus, not this object, so the activity's own handler
 * methods receive events until removeEvent unregisters it.
 */
package com.mx.garrano.control;

import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.activity.ThirdActivity;

import de.greenrobot.event.EventBus;

public class ThirdActivityControl {
	private ThirdActivity activity;

	public ThirdActivityControl(ThirdActivity activity) {
		this.activity = activity;
		EventBus.getDefault().register(activity); // 监听数据更新
	}

	public void onEventMainThread(IRosterEvent iRosterEvent) {

	}

	public void removeEvent() {
		EventBus.getDefault().unregister(activity); // 监听数据更新
	}
}
