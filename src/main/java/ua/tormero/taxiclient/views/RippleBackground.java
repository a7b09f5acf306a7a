/*
 * Draws expanding, fading circles behind a RelativeLayout's children. One infinite, linear
 * ValueAnimator from 0 to 1 only triggers redraws, and onDraw turns its current fraction into
 * phase-shifted circles. The animationRunning flag, set by the start and stop methods, decides
 * whether onDraw paints anything.
 */
package ua.tormero.taxiclient.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import ua.tormero.taxiclient.R;

/**
 * Draws circles that grow from the centre and fade out, behind its children, while the ripple
 * animation runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private boolean animationRunning;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips its own onDraw by default, so without this no circle would ever be
        // painted.
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each tick only forces a redraw; onDraw reads the fraction from the animator
                // itself.
                invalidate();
            }
        });
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    public void startRippleAnimation() {
        animationRunning = true;
        animator.start();
    }

    public void stopRippleAnimation() {
        animationRunning = false;
        animator.cancel();
        // A cancelled animator sends no more updates, so this one redraw, with the flag now false,
        // is what clears the last circles.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animationRunning) {
            return;
        }
        // Circles are centred and grow at most to the edge of the shorter side, e.g. a 400x600
        // view gives a radius of 200.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // With the animator at 0.5, the three circles sit at fractions 0.5, 0.83 and 0.17 (1.17
        // wrapped by % 1).
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The circles are spread evenly over one cycle, so a new one starts every third of it.
            float fraction = (animator.getAnimatedFraction() + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha falls from 128 at the centre to 0 at full size, replacing the colour's own
            // alpha; fraction 0.25 gives alpha 96 and a quarter of maxRadius.
            paint.setAlpha((int) (128 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
