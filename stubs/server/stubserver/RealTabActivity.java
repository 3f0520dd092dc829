// Host set-up for Robolectric: see RealTabHost; the framework's real TabActivity.getTabHost() returns the
// TabHost of the activity's own layout.
package stubserver;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
