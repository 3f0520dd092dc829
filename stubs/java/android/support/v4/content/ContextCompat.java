// Stand-in for the support library's ContextCompat (android.support.v4.content): takes the place of the served
// support-v4 19.1.0 class, which lacks getColor; it keeps startActivities, which that jar's TaskStackBuilder calls.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ContextCompat {

    /**
     * This always calls Context.getColor, with no pre-API-23 fallback as in the support library.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static boolean startActivities(Context context, Intent[] intents) {
        return startActivities(context, intents, null);
    }

    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
        return true;
    }
}
