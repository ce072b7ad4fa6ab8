// A small stand-in for the RoundKornerLayouts library (com.jcminarro.roundkornerlayout), written
// from this app's calls only: a RelativeLayout whose background and children have rounded corners.
package com.jcminarro.roundkornerlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout clipped to a rounded rectangle with a fixed 8dp corner radius. The outline
 * clips (and shapes the elevation shadow) on hardware-accelerated canvases; software canvases get
 * a clip path instead.
 */
public class RoundKornerRelativeLayout extends RelativeLayout {
    private static final float RADIUS_DP = 8;

    private final Path clipPath = new Path();
    private float radius;

    public RoundKornerRelativeLayout(Context context) {
        super(context);
        init();
    }

    public RoundKornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        // draw() must run even without a background so the software clip covers the children.
        setWillNotDraw(false);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas.isHardwareAccelerated()) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
