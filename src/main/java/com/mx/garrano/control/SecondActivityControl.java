/*
 * Relays EventBus events to SecondActivity from construction until removeEvent unregisters this
 * object. Chat events are dropped unless the activity's IS_VISIABLE flag is set. Early-warning
 * events only trigger the alarm display, and only for type 300. Every other chat event, plus all
 * cluster, cluster-deletion, message and roster events, goes to onUiChange.
 */
package com.mx.garrano.control;

import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.activity.SecondActivity;
import com.mx.garrano.model.StudyMessage;

import de.greenrobot.event.EventBus;

public class SecondActivityControl 
{
	
	private  SecondActivity activity;
	
	public SecondActivityControl(SecondActivity activity)
	{
		this.activity=activity;
		EventBus.getDefault().register(this);
	}
	
	
	public void onEventMainThread(IChatEvent iChatEvent) 
	{

		    if(activity.IS_VISIABLE)
		    {
				// Type 301 warnings and warnings without a message pass through with no effect.
				if (iChatEvent.getType() == IChatEvent.eMsgType.on_receive_earlywarning) {
					StudyMessage mys = iChatEvent.getMessage();
					if (mys != null && mys.getMessageType()==300) {
						activity.showAlarmMsg();
					}
				}
				else {
					activity.onUiChange(iChatEvent);
				}
		    }

	}
	
	public void onEventMainThread(IClusterEvent iRosterEvent) 
	{
		activity.onUiChange(iRosterEvent);

	}

	public void onEventMainThread(IDelCluster iDelCluster) 
	{
			activity.onUiChange(iDelCluster);
	}
	public void onEventMainThread(IMessageEvent iMessageEvent) 
	{
		        activity.onUiChange(iMessageEvent);
	}
	
	
	public void onEventMainThread(IRosterEvent iRosterEvent) 
	{
		        activity.onUiChange(iRosterEvent);
	}
	
	
	
	
	/**
	 * 移除事件订阅
	 */
	public void removeEvent() 
	{
		EventBus.getDefault().unregister(this); // 监听数据更新
	}
	
	
}
