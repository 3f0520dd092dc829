// Stand-in for MPAndroidChart (com.github.mikephil.charting): whether the chart draws its legend (labels with their colours).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
