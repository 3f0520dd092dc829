/*
 * Turns a LAN device-link broadcast into EventBus events. It acts only on action
 * "device.udp.info.action" with a true link state; otherwise nothing is posted. BroadUtil parses
 * the current-tasks string into a plan struct and a task list. A plan event, either running or all
 * stopped, is posted together with an update to StudyApplication.LAN_RUNNING_PLANID, followed by a
 * task event: either a LAN update or no running tasks.
 */
package com.mx.garrano.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.campus.broadcast.BroadUtil;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.TaskItem;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.StudyApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UDPTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("device.udp.info.action".equals(action)) {
            boolean isOk = intent.getBooleanExtra("device_udp_link_state", false);
            if (isOk) {
                SafeTrainStruct safeTarinSatus = new SafeTrainStruct();
                ArrayList<TaskItem> mtasklist = new ArrayList<TaskItem>();
                String currTasks = intent.getStringExtra("deviceUDPCurrTasks");
                BroadUtil udp = new BroadUtil(context);
                udp.parseSoonTask(safeTarinSatus, mtasklist, currTasks);
                // A null or empty yaCode means no plan is running, so the global plan id is
                // cleared.
                if (safeTarinSatus.getYaCode() == null || "".equals(safeTarinSatus.getYaCode())) {
                    StudyApplication.LAN_RUNNING_PLANID = "";
                    EventBus.getDefault().post( new ISafeTrainEvent(safeTarinSatus, ISafeTrainEvent.mStatus.allstop));
                } else {
                    // The run type is set to "2" before the running plan is posted.
                    safeTarinSatus.setYaRunType("2");
                    StudyApplication.LAN_RUNNING_PLANID = safeTarinSatus.getYaCode();
                    EventBus.getDefault().post( new ISafeTrainEvent(safeTarinSatus, ISafeTrainEvent.mStatus.isrunning));
                }
                // The task event is posted regardless of which plan event was sent, so subscribers
                // always receive one of each.
                if (mtasklist.size() > 0) {
                    EventBus.getDefault().post( new ISafeTrainTaskEvent(mtasklist, ISafeTrainTaskEvent.Status.lanupdate));
                }else{
                    EventBus.getDefault().post( new ISafeTrainTaskEvent(ISafeTrainTaskEvent.Status.norunning));
                }
            }
        }

    }

}
