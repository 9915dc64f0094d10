// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), which no
// registry here serves: a View that draws its PieData as a ring of slices in the data set's
// colours, starting at the top, with the hole radius (percent) and the centre text; extra
// offsets are in dp. No touch handling, legend, labels or animation (it draws the final state).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private float holeRadius = 50f;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean usePercentValues, rotationEnabled = true, highlightPerTap = true, drawEntryLabels = true;
    private int animationMillis;
    private Easing.EasingOption easing;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        slicePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /** Hole radius in percent of the chart radius. */
    public void setHoleRadius(float percent) {
        // Clamped to 0–100 here; MPAndroidChart stores the given percent unchecked.
        this.holeRadius = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    /** Kept only; the chart is drawn in its final state. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        this.animationMillis = durationMillis;
        this.easing = option;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + offsetLeft * dp;
        float top = getPaddingTop() + offsetTop * dp;
        float w = getWidth() - getPaddingRight() - offsetRight * dp - left;
        float h = getHeight() - getPaddingBottom() - offsetBottom * dp - top;
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        float hole = radius * holeRadius / 100f;
        float ring = radius - hole;
        // The hole is left unpainted, because slices are stroked arcs along the middle of the
        // ring, whereas MPAndroidChart by default fills the hole white.
        drawSlices(canvas, cx, cy, radius, ring, dp);

        if (drawCenterText && centerText.length() > 0) {
            int textWidth = (int) Math.max(1f, hole > 0 ? hole * 1.6f : radius * 1.6f);
            StaticLayout layout = new StaticLayout(centerText, textPaint, textWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private void drawSlices(Canvas canvas, float cx, float cy, float radius, float ring, float dp) {
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || ring <= 0f) {
            return;
        }
        List<PieEntry> entries = set.getEntries();
        List<Integer> colors = set.getColors();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.max(0f, e.getValue());
        }
        if (total <= 0f) {
            return;
        }
        float mid = radius - ring / 2f;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        slicePaint.setStrokeWidth(ring);
        float gap = entries.size() > 1 ? (float) Math.toDegrees(set.getSliceSpace() * dp / mid) : 0f;
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.max(0f, entries.get(i).getValue()) / total;
            if (sweep > gap) {
                slicePaint.setColor(colors.get(i % colors.size()));
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, false, slicePaint);
            }
            angle += sweep;
        }
    }
}
