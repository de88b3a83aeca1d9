/*
 * A pink cat that alternates between drink mode, in which it walks sideways across the screen, and
 * gift mode, in which it stands still. The base tick loop calls play on each tick and changeMode
 * after its tick limit. A tap calls clickView, which also toggles the mode and adds a pop-in scale
 * animation. Each mode shows a looping frame animation set as the image's background, and the
 * colors and ids in colorAnimation are handed out through getColorAnimation.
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

public class PinkCats extends CatBaseView {

    /**
     * ARGB colors packed into colorAnimation below; they are declared before it, so they are
     * already set when it is built.
     */
    int COLOR_DOT_VIEW_1 = 0xffD81B60;
    int COLOR_DOT_VIEW_2 = 0xffEC407A;
    int COLOR_DOT_VIEW_3 = 0xffFF4081;
    int COLOR_DOT_VIEW_4 = 0xffF50057;
    int START_COLOR = 0xffFF4081;
    int END_COLOR = 0xffC51162;

    private ValueCats colorAnimation = new ValueCats(COLOR_DOT_VIEW_1, COLOR_DOT_VIEW_2, COLOR_DOT_VIEW_3, COLOR_DOT_VIEW_4, START_COLOR, END_COLOR, R.id.cat_pink, R.drawable.ic_cat_pink, R.drawable.ic_cat_select_pink);
    private AnimatorSet animatorSet;
    private static final int MODE_DRINK = 0;
    private static final int MODE_GIFT = 1;
    /**
     * Pixels moved per tick: -2 walks left and 2 walks right, about 33 px a second at the 60 ms
     * tick.
     */
    private int stepNumber = -2;
    private int currentMode = MODE_DRINK;

    public PinkCats(FloatingViewService catService) {
        super(catService);
    }

    @Override
    public void init() {
        // Runs during the base constructor, before this class's field initializers, which then set
        // currentMode to the same value again.
        currentMode = MODE_DRINK;
        catView.setBackgroundResource(R.drawable.animation_cat_pink_drink);
        ((AnimationDrawable) catView.getBackground()).start();
    }

    public ValueCats getColorAnimation() {
        return colorAnimation;
    }

    @Override
    public void play() {
        switch (currentMode) {
            case MODE_DRINK:
                paramsCat.x += stepNumber;

                // Once the cat is fully outside the screen, it respawns at a random height on a
                // random side, facing the way it will walk; the spawn x sits exactly on a bound,
                // which the strict comparisons do not treat as outside, so it walks in on the next
                // tick.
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
            case MODE_GIFT:
                // Gift mode stands still, while the tick counter keeps running toward the next
                // switch.
                break;
        }
    }

    @Override
    void changeMode() {
        switch (currentMode) {
            case MODE_DRINK:
                // Only the switch into gift mode parks the cat near the right edge; back in drink
                // mode it walks on from there in its previous direction.
                resetView();
                currentMode = MODE_GIFT;
                catView.setBackgroundResource(R.drawable.animation_cat_pink_gift);
                break;
            case MODE_GIFT:
                currentMode = MODE_DRINK;
                catView.setBackgroundResource(R.drawable.animation_cat_pink_drink);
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
        // Also stops the scale-back that ACTION_UP started, so it cannot fight the pop-in.
        catView.animate().cancel();
        catView.setScaleX(0);
        catView.setScaleY(0);

        // Toggles like changeMode but skips resetView, so a tapped cat switches modes where it
        // stands.
        switch (currentMode) {
            case MODE_DRINK:
                currentMode = MODE_GIFT;
                catView.setBackgroundResource(R.drawable.animation_cat_pink_gift);
                break;
            case MODE_GIFT:
                currentMode = MODE_DRINK;
                catView.setBackgroundResource(R.drawable.animation_cat_pink_drink);
                break;
        }
        ((AnimationDrawable) catView.getBackground()).start();

        animatorSet = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(catView, ImageView.SCALE_Y, 0.2f, 1f);
        scaleYAnimator.setDuration(350);
        // After a 250 ms delay, the cat grows from 0.2 to full size over 350 ms, overshooting
        // first.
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
