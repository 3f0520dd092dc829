// Stand-in for MarsDaemon (com.marswin89.marsdaemon.PackageUtils): component helpers of the keep-alive library,
// done with Android's PackageManager.
package com.marswin89.marsdaemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** Puts the named component of this app back to its manifest-declared enabled state. */
    public static void setComponentDefault(Context context, String componentClassName) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(), componentClassName);
        try {
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        } catch (RuntimeException e) {
            // a component this app does not declare: nothing to reset
        }
    }
}
