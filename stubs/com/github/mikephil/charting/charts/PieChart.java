// Stands in for MPAndroidChart 2 (com.github.mikephil.charting.charts.PieChart): one slice per entry, and a legend line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private String description = "";
    private boolean holeTransparent, drawHole = true, rotationEnabled = true;
    private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private float centerX, centerY, touchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
        invalidate();
    }

    /** In percent of the pie's radius, as the two radii below. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Angle where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in shows the chart at once. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet() == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        float legendHeight = 24 * dp;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<Integer> colors = set.getColors();
        centerX = getWidth() / 2f;
        centerY = (getHeight() - legendHeight) / 2f;
        float radius = Math.min(centerX, centerY) - set.getSelectionShift();
        if (radius > 0) {
            float total = 0;
            for (Entry e : entries) {
                total += e.getVal();
            }
            RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            float angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = total > 0 ? 360f * entries.get(i).getVal() / total : 0;
                paint.setColor(colors.get(i % colors.size()));
                canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
                angle += sweep;
            }
            if (drawHole && transparentCircleRadius > holeRadius) {
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100, paint);
            }
            if (drawHole && holeRadius > 0 && !holeTransparent) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, radius * holeRadius / 100, paint);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(data.getValueTextSize() * dp);
            paint.setColor(data.getValueTextColor());
            float textRadius = drawHole && holeRadius > 0 ? radius * (1 + holeRadius / 100) / 2 : radius * 0.6f;
            angle = rotationAngle;
            for (Entry e : entries) {
                float sweep = total > 0 ? 360f * e.getVal() / total : 0;
                double middle = Math.toRadians(angle + sweep / 2);
                if (sweep > 0) {
                    // Values are always printed with one decimal here, whereas the library passes
                    // them through the data's value formatter.
                    canvas.drawText(String.format("%.1f", e.getVal()), centerX + textRadius * (float) Math.cos(middle),
                            centerY + textRadius * (float) Math.sin(middle) + paint.getTextSize() / 3, paint);
                }
                angle += sweep;
            }
        }
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float y = getHeight() - legendHeight / 2;
        if (!description.isEmpty()) {
            paint.setColor(Color.BLACK);
            canvas.drawText(description, getWidth() - 5 * dp - paint.measureText(description), y - legendHeight, paint);
        }
        // The legend is always drawn at the bottom right with square boxes, reading only the x
        // entry space. The library's Legend also has settings for position, form and visibility.
        List<String> labels = data.getXVals();
        float box = 8 * dp, width = 0;
        for (String label : labels) {
            width += box + 4 * dp + paint.measureText(label) + legend.getXEntrySpace() * dp;
        }
        float x = getWidth() - 5 * dp - width + legend.getXEntrySpace() * dp;
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint);
            x += box + 4 * dp;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(labels.get(i), x, y + paint.getTextSize() / 3, paint);
            x += paint.measureText(labels.get(i)) + legend.getXEntrySpace() * dp;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only rotation is handled here, whereas the library's touch handling also highlights the
        // tapped slice.
        if (!rotationEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotationAngle += angle - touchAngle;
            invalidate();
        }
        touchAngle = angle;
        return true;
    }
}
