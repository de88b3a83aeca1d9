/*
 * A white cat that alternates between love mode, in which it walks sideways across the screen, and
 * groom mode, in which it stands still. The base tick loop calls play on each tick and changeMode
 * after its tick limit, and a tap calls clickView, which toggles the mode and plays a pop-in scale
 * animation. Unlike the pink cat, entering groom mode removes pending ticks, and leaving it posts
 * a tick after 200 ms, so the mode switch also affects whether the loop keeps running.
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

public class WhiteCats extends CatBaseView {

    int COLOR_DOT_VIEW_1 = 0xff607D8B;
    int COLOR_DOT_VIEW_2 = 0xffB0BEC5;
    int COLOR_DOT_VIEW_3 = 0xff90A4AE;
    int COLOR_DOT_VIEW_4 = 0xff78909C;
    int START_COLOR = 0xff90A4AE;
    int END_COLOR = 0xff607D8B;

    private ValueCats colorAnimation = new ValueCats(COLOR_DOT_VIEW_1, COLOR_DOT_VIEW_2, COLOR_DOT_VIEW_3, COLOR_DOT_VIEW_4, START_COLOR, END_COLOR,R.id.cat_white, R.drawable.ic_cat_white, R.drawable.ic_cat_select_white);
    private AnimatorSet animatorSet;
    private static final int MODE_LOVE = 0;
    private static final int MODE_GROOM = 1;
    /**
     * Pixels per tick; the sign is the walking direction and changes only on a respawn.
     */
    private int stepNumber = -2;
    private int currentMode = MODE_LOVE;

    public WhiteCats(FloatingViewService catService) {
        super(catService);
    }

    @Override
    public void init() {
        // Runs during the base constructor, before this class's field initializers.
        currentMode = MODE_LOVE;
        catView.setBackgroundResource(R.drawable.animation_cat_white_love);
        ((AnimationDrawable) catView.getBackground()).start();
    }

    @Override
    public ValueCats getColorAnimation() {
        return colorAnimation;
    }

    @Override
    public void play() {
        switch (currentMode) {
            case MODE_LOVE:
                paramsCat.x += stepNumber;
                // Once the cat is fully off screen, it respawns at a random height on the left or
                // right, mirrored when heading right; the spawn x lies on a bound, so the next
                // tick moves it inward instead of respawning it again.
                if (paramsCat.x < -catView.getWidth() || paramsCat.x > maxWidthScreen || paramsCat.y < -catView.getHeight() || paramsCat.y > heightScreen) {
                    if (r.nextBoolean()) {
                        catView.setRotationY(0);
                        stepNumber = -2;
                        paramsCat.x = maxWidthScreen;
                        paramsCat.y = r.nextInt(maxHeight);
                    } else {
                        paramsCat.x = -catView.getWidth();
                        paramsCat.y = r.nextInt(maxHeight);
                        catView.setRotationY(180);
                        stepNumber = 2;
                    }
                }
                mWindowManager.updateViewLayout(mFloatingView, paramsCat);
                updateAnimation();
                break;
            case MODE_GROOM:
                // Groom mode leaves the cat still.
                break;
        }
    }

    @Override
    void changeMode() {
        switch (currentMode) {
            case MODE_LOVE:
                resetView();
                currentMode = MODE_GROOM;
                // When reached through the timer, this runs inside the tick itself, and the tick
                // reschedules afterwards, so the loop keeps going in groom mode.
                handlerUpdateUI.removeCallbacks(updateUI);
                catView.setBackgroundResource(R.drawable.animation_cat_white_groom);
                break;
            case MODE_GROOM:
                currentMode = MODE_LOVE;
                catView.setBackgroundResource(R.drawable.animation_cat_white_love);
                // Restarts the loop if a tap had stopped it; if a tick is already pending, the
                // first of the two to run removes the other.
                handlerUpdateUI.postDelayed(updateUI, 200);
                break;
        }
        ((AnimationDrawable) catView.getBackground()).start();
        mWindowManager.updateViewLayout(mFloatingView, paramsCat);
        updateAnimation();
    }

    @Override
    public void clickView() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // Stops the scale-back started on release before hiding the cat at scale 0.
        catView.animate().cancel();
        catView.setScaleX(0);
        catView.setScaleY(0);

        switch (currentMode) {
            case MODE_LOVE:
                currentMode = MODE_GROOM;
                // From a tap, this removes any pending tick, so play and the mode timer stay
                // halted in groom mode until a tap posts the loop again below.
                handlerUpdateUI.removeCallbacks(updateUI);
                catView.setBackgroundResource(R.drawable.animation_cat_white_groom);
                break;
            case MODE_GROOM:
                currentMode = MODE_LOVE;
                catView.setBackgroundResource(R.drawable.animation_cat_white_love);
                handlerUpdateUI.postDelayed(updateUI, 200);
                break;
        }
        ((AnimationDrawable) catView.getBackground()).start();

        // Pop-in: after a 250 ms delay, the cat grows from 0.2 to full size over 350 ms with an
        // overshoot.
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
