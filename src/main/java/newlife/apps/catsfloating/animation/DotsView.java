/*
 * Draws eight dots in a ring around the view's centre, pushed outwards by a progress value that an
 * animator sets through DOTS_PROGRESS. Each set stores the value and invalidates, and onDraw
 * rebuilds the whole picture from it, so nothing is kept between frames.
 */
package newlife.apps.catsfloating.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/**
 * The burst's dots: a ring of dots that move out from the centre towards the edge as the progress
 * goes from 0 to 1, and fade out over the last part of it.
 */
public class DotsView extends View {
    private static final int DOTS_COUNT = 8;
    /**
     * Dot i takes COLORS[i % 4], so with eight dots each colour appears twice, on opposite dots i
     * and i + 4.
     */
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFFF44336};
    /**
     * Progress from which the dots fade out, reaching transparent at 1.
     */
    private static final float FADE_START = 0.7f;

    public static final Property<DotsView, Float> DOTS_PROGRESS =
            new Property<DotsView, Float>(Float.class, "dotsProgress") {
                @Override
                public Float get(DotsView view) {
                    return view.currentProgress;
                }

                @Override
                public void set(DotsView view, Float value) {
                    view.setCurrentProgress(value);
                }
            };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float dotRadius = maxRadius / 10f;
        // At progress 1 a dot's centre stops dotRadius short of maxRadius, so its edge just
        // reaches the shorter side: a 200 by 100 view gives maxRadius 50, dotRadius 5 and distance
        // 45.
        float distance = currentProgress * (maxRadius - dotRadius);
        int alpha = 255;
        if (currentProgress > FADE_START) {
            // At 0.85 this gives 255 × 0.15 / 0.3, about 127; at 1 it is 0, and Math.max keeps
            // progress past 1 from going negative.
            alpha = (int) (255 * Math.max(0f, 1f - currentProgress) / (1f - FADE_START));
        }
        for (int i = 0; i < DOTS_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOTS_COUNT;
            paint.setColor(COLORS[i % COLORS.length]);
            // setAlpha must follow setColor, since setColor also replaces the paint's alpha with
            // the colour's own.
            paint.setAlpha(alpha);
            canvas.drawCircle(getWidth() / 2f + (float) (distance * Math.cos(angle)),
                    getHeight() / 2f + (float) (distance * Math.sin(angle)), dotRadius, paint);
        }
    }
}
