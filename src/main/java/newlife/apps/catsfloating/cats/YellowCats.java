/*
 * Runs the yellow cat sprite in the floating overlay, cycling it through the MODE_MOVE, MODE_LOVE
 * and MODE_SLEEP states held in currentMode. In MODE_MOVE each play() call shifts the cat's window
 * layout sideways by stepNumber and respawns it at a screen edge once it leaves the screen.
 * changeMode() and clickView() both advance move → love → sleep → move, swapping the frame
 * animation. Leaving move cancels pending updateUI posts on handlerUpdateUI, and returning to move
 * posts it again. clickView() also replays a scale-up pop.
 */
package newlife.apps.catsfloating.cats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import newlife.apps.catsfloating.FloatingViewService;
import newlife.apps.catsfloating.R;

public class YellowCats extends CatBaseView {
    private static final int MODE_SLEEP = 0;
    private static final int MODE_LOVE = 1;
    private static final int MODE_MOVE = 2;
    private AnimatorSet animatorSet;
    int COLOR_DOT_VIEW_1 = 0xFFFFC107;
    int COLOR_DOT_VIEW_2 = 0xFFFF9800;
    int COLOR_DOT_VIEW_3 = 0xFFFF5722;
    int COLOR_DOT_VIEW_4 = 0xFFF44336;
    int START_COLOR = 0xFFFF5722;
    int END_COLOR = 0xFFFFC107;
    /**
     * Declared after the color fields on purpose: instance initializers run in textual order, so
     * moving this above them would pass zeros to ValueCats.
     */
    private ValueCats colorAnimation = new ValueCats(COLOR_DOT_VIEW_1, COLOR_DOT_VIEW_2, COLOR_DOT_VIEW_3,
            COLOR_DOT_VIEW_4, START_COLOR, END_COLOR, R.id.cat_yellow, R.drawable.ic_cat_yellow,
            R.drawable.ic_cat_select_yellow);
    /**
     * Pixels added to paramsCat.x per play() call. Negative walks left, positive walks right, and
     * the value is set again on every respawn.
     */
    private int stepNumber = -2;
    private int currentMode = MODE_MOVE;

    public YellowCats(FloatingViewService service) {
        super(service);
    }

    @Override
    public void init() {
        currentMode = MODE_MOVE;
        catView.setBackgroundResource(R.drawable.animation_cat_yellow_move);
        ((AnimationDrawable) catView.getBackground()).start();
    }

    @Override
    public ValueCats getColorAnimation() {
        return colorAnimation;
    }

    @Override
    public void play() {
        // In MODE_LOVE and MODE_SLEEP this method leaves the position and layout untouched.
        if (currentMode == MODE_MOVE) {
            paramsCat.x = paramsCat.x + stepNumber;

            // Example: a 100 px wide cat walking left goes from x = -100 to -102, passes -width,
            // and reappears at an edge on a new row below maxHeight.
            if (paramsCat.x < -catView.getWidth() || paramsCat.x > maxWidthScreen || paramsCat.y < -catView.getHeight() || paramsCat.y > heightScreen) {
                if (r.nextBoolean()) {
                    catView.setRotationY(0);
                    stepNumber = -2;
                    // Spawning exactly on the bound means the next step (maxWidthScreen - 2) stays
                    // in range and does not retrigger the respawn at once.
                    paramsCat.x = maxWidthScreen;
                    paramsCat.y = r.nextInt(maxHeight);
                } else {
                    paramsCat.x = -catView.getWidth();
                    paramsCat.y = r.nextInt(maxHeight);
                    // The sprite is mirrored while it walks right and unmirrored at 54 for
                    // leftward walking.
                    catView.setRotationY(180);
                    stepNumber = 2;
                }
            }

            // The layout is pushed on every tick, not only on respawn, so the window follows each
            // 2 px step.
            mWindowManager.updateViewLayout(mFloatingView, paramsCat);
            updateAnimation();
        }
    }

    @Override
    void changeMode() {
        // Same cycle as clickView(), but resetView() runs when leaving move or love. There is no
        // pop animation, and the layout is refreshed at the end.
        switch (currentMode) {
            case MODE_MOVE:
                resetView();
                currentMode = MODE_LOVE;
                handlerUpdateUI.removeCallbacks(updateUI);
                catView.setBackgroundResource(R.drawable.animation_cat_yellow_meal);
                break;
            case MODE_SLEEP:
                currentMode = MODE_MOVE;
                catView.setBackgroundResource(R.drawable.animation_cat_yellow_move);
                // Moving resumes 200 ms after the state switch, by posting updateUI again.
                handlerUpdateUI.postDelayed(updateUI, 200);
                break;
            case MODE_LOVE:
                resetView();
                currentMode = MODE_SLEEP;
                handlerUpdateUI.removeCallbacks(updateUI);
                catView.setBackgroundResource(R.drawable.animation_cat_yellow_sleep);
                break;
        }
        ((AnimationDrawable) catView.getBackground()).start();
        mWindowManager.updateViewLayout(mFloatingView, paramsCat);
        updateAnimation();
    }

    @Override
    public void clickView() {

        // The old set is cancelled before the scale is zeroed. Its cancel listener sets scale 1,
        // so zeroing afterwards keeps the new pop starting from nothing.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        catView.animate().cancel();
        catView.setScaleX(0);
        catView.setScaleY(0);
        switch (currentMode) {
            case MODE_MOVE:
                currentMode = MODE_LOVE;
                handlerUpdateUI.removeCallbacks(updateUI);
                catView.setBackgroundResource(R.drawable.animation_cat_yellow_meal);
                break;
            case MODE_SLEEP:
                currentMode = MODE_MOVE;
                catView.setBackgroundResource(R.drawable.animation_cat_yellow_move);
                handlerUpdateUI.postDelayed(updateUI, 200);
                break;
            case MODE_LOVE:
                currentMode = MODE_SLEEP;
                handlerUpdateUI.removeCallbacks(updateUI);
                catView.setBackgroundResource(R.drawable.animation_cat_yellow_sleep);
                break;
        }
        ((AnimationDrawable) catView.getBackground()).start();
        // A fresh set on each click. The cat stays at scale 0 for 250 ms, then grows from 0.2 to 1
        // over 350 ms with overshoot.
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(catView, ImageView.SCALE_Y, 0.2f, 1f);
        scaleYAnimator.setDuration(350);
        scaleYAnimator.setStartDelay(250);
        scaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(catView, ImageView.SCALE_X, 0.2f, 1f);
        scaleXAnimator.setDuration(350);
        scaleXAnimator.setStartDelay(250);
        scaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
        animatorSet.playTogether(scaleYAnimator, scaleXAnimator);
        mAnimationView.play();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A pop cut short by another click still leaves the cat at full size.
                catView.setScaleX(1);
                catView.setScaleY(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }
}
