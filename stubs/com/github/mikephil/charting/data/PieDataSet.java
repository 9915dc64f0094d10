// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data), which no
// registry here serves: the entries, their colours and the slice spacing the stand-in PieChart
// draws with.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(0xFF8CEAFF);
    private boolean drawIcons = true;
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
    }

    /** Slice i takes colour i (cycling). */
    public void setColors(List<Integer> colors) {
        // A null or empty list is ignored and the given list is copied; MPAndroidChart stores the
        // list it is given as it is.
        if (colors != null && !colors.isEmpty()) {
            this.colors = new ArrayList<>(colors);
        }
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    /** In dp between slices. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /** Kept; the stand-in has no highlight. */
    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
