// Host set-up for Robolectric: see RealTabHost; the framework's real TabHost.TabSpec.
package stubserver;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
