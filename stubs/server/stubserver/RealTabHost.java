// Host set-up for Robolectric: Robolectric's own TabActivity/TabHost shadows keep tabs in a list of their own
// and never start a tab's activity. These empty shadows take their place, so the framework's real TabActivity
// and TabHost run, as on a device (tab contents are started through LocalActivityManager).
package stubserver;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
