// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), which no
// registry here serves: styling is kept in fields, nothing is drawn (the app draws its own
// legend rows), under the obfuscated names the app calls (a, b, c).
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;
    private boolean enabled = true;
    private boolean drawInside;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset = 3f;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** setEnabled. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** setYOffset. */
    public void a(float yOffset) {
        this.yOffset = yOffset;
    }

    /** setDrawInside. */
    public void b(boolean drawInside) {
        this.drawInside = drawInside;
    }

    /** setXEntrySpace. */
    public void b(float space) {
        this.xEntrySpace = space;
    }

    /** setYEntrySpace. */
    public void c(float space) {
        this.yEntrySpace = space;
    }
}
