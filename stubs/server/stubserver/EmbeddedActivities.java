// Host set-up for Robolectric: the activities a TabActivity embeds through LocalActivityManager. Robolectric
// has no ActivityThread to start them, so the host creates, starts and resumes each one itself (without a
// window of its own) and hands its window to the TabHost, as LocalActivityManager does on a device.
package stubserver;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class EmbeddedActivities {

	private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> activity = activities.get(id);
		ActivityController<? extends Activity> previous = currentId == null ? null : activities.get(currentId);
		// switching tabs pauses the one left and resumes the one shown, as LocalActivityManager does
		if (previous != null && !id.equals(currentId)) {
			previous.pause();
		}
		if (activity == null) {
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			activities.put(id, activity);
		} else if (!id.equals(currentId)) {
			activity.resume();
		}
		currentId = id;
		return activity.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.containsKey(id) ? activities.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return activities.containsKey(currentId) ? activities.get(currentId).get() : null;
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}
}
