/*
 * Base helper that keeps a context and a root view and looks up child views with an unchecked cast
 * to the caller's expected type.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.view.View;

public class CommonHelp {
    protected Context context;
    protected View rootView;

    public CommonHelp(Context context, View layoutView) {
        super();
        this.context = context;
        this.rootView = layoutView;
    }

    /**
     * Returns null when there is no root view. A wrong expected type fails with ClassCastException
     * at the caller, not here.
     */
    public <T extends View> T findView(int viewId) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(viewId);
    }

    public <T extends View> T findView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

}
