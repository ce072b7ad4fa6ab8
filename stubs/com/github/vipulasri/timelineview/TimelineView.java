// A small stand-in for the TimelineView library (com.github.vipulasri.timelineview), written from
// this app's calls only: the view types TaskAdapter and LabelAdapter ask for and initLine.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round marker in the middle of a list row, with a line up to the row above and one down to the
 * row below where those rows exist.
 */
public class TimelineView extends View {
    public static final int TYPE_MIDDLE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_LAST = 2;
    public static final int TYPE_ONLY = 3;

    private static final int LINE_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);
    private static final int MARKER_COLOR = Color.rgb(0x3F, 0x51, 0xB5);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private boolean drawTopLine = true;
    private boolean drawBottomLine = true;

    public TimelineView(Context context) {
        super(context);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2 * density);
        markerPaint.setColor(MARKER_COLOR);
    }

    /**
     * Returns {@link #TYPE_ONLY} for a single row, otherwise {@link #TYPE_FIRST},
     * {@link #TYPE_LAST} or {@link #TYPE_MIDDLE} by position.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return TYPE_ONLY;
        } else if (position == 0) {
            return TYPE_FIRST;
        } else if (position == totalSize - 1) {
            return TYPE_LAST;
        } else {
            return TYPE_MIDDLE;
        }
    }

    /**
     * Chooses the line segments for a row of the given type.
     */
    public void initLine(int viewType) {
        drawTopLine = viewType == TYPE_MIDDLE || viewType == TYPE_LAST;
        drawBottomLine = viewType == TYPE_MIDDLE || viewType == TYPE_FIRST;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Math.ceil(24 * density);
        setMeasuredDimension(
                resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2;
        float centerY = getHeight() / 2f;
        float radius = Math.max(0, Math.min(8 * density, Math.min(right - left, getHeight()) / 2));
        if (drawTopLine) {
            canvas.drawLine(centerX, 0, centerX, centerY - radius, linePaint);
        }
        if (drawBottomLine) {
            canvas.drawLine(centerX, centerY + radius, centerX, getHeight(), linePaint);
        }
        canvas.drawCircle(centerX, centerY, radius, markerPaint);
    }
}
