// Stand-in for MPAndroidChart's chart description (com.github.mikephil.charting.components),
// which no registry here serves: only the enabled flag.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    /** Whether the description label would be drawn (the stand-in never draws it). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
