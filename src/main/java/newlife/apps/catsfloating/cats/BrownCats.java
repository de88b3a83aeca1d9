/*
 * Keeps a brown cat still in banjo mode and walks it horizontally in knead mode, respawning it at
 * a screen edge once it leaves. Switching modes swaps the frame animation. Entering knead posts
 * updateUI to handlerUpdateUI after 200 ms, and leaving removes it. clickView does the same switch
 * plus a scale pop and the mAnimationView burst.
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

public class BrownCats extends CatBaseView {
	private static final int MODE_KNEAD = 1;
	private static final int MODE_BANJO = 0;
	private AnimatorSet animatorSet;

	/**
	 * Full-alpha ARGB colours handed to ValueCats with this cat's id and drawables.
	 */
	int COLOR_DOT_VIEW_1 = 0xFF263238;
	int COLOR_DOT_VIEW_2 = 0xFF546E7A;
	int COLOR_DOT_VIEW_3 = 0xFF455A64;
	int COLOR_DOT_VIEW_4 = 0xFF37474F;

	int START_COLOR = 0xFF455A64;
	int END_COLOR = 0xFF263238;

	private ValueCats colorAnimation = new ValueCats(COLOR_DOT_VIEW_1,
			COLOR_DOT_VIEW_2, COLOR_DOT_VIEW_3, COLOR_DOT_VIEW_4, START_COLOR,
			END_COLOR, R.id.cat_brown, R.drawable.ic_cat_brown,
			R.drawable.ic_cat_select_brown);
	/**
	 * Horizontal pixels per play call: -2 heading left, 2 heading right.
	 */
	private int stepNumber = -2;
	private int currentMode = MODE_BANJO;

	public BrownCats(FloatingViewService cService) {
		super(cService);
	}

	@Override
	public void init() {
		// Starts in banjo mode, where play does nothing, and posts no updateUI.
		currentMode = MODE_BANJO;

		catView.setBackgroundResource(R.drawable.animation_cat_brown_banjo);
		((AnimationDrawable) catView.getBackground()).start();
	}

	@Override
	public ValueCats getColorAnimation() {
		return colorAnimation;
	}

	@Override
	public void play() {

		// In banjo mode the call returns without moving the cat or touching the window.
		if (currentMode == MODE_KNEAD) {

			paramsCat.x += stepNumber;
			// Only x changes in this branch. Re-entry from the right uses rotation 0, from the
			// left rotation 180, each with y from r.nextInt(maxHeight).
			if ((paramsCat.x < -catView.getWidth())
					|| (paramsCat.x > maxWidthScreen)
					|| (paramsCat.y < -catView.getHeight())
					|| (paramsCat.y > heightScreen)) {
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

		}
	}

	@Override
	void changeMode() {
		switch (currentMode) {
		case MODE_KNEAD:
			// Only changeMode calls resetView when leaving knead; clickView skips it.
			resetView();
			currentMode = MODE_BANJO;
			handlerUpdateUI.removeCallbacks(updateUI);
			catView.setBackgroundResource(R.drawable.animation_cat_brown_banjo);
			break;
		case MODE_BANJO:
			currentMode = MODE_KNEAD;
			catView.setBackgroundResource(R.drawable.animation_cat_brown_knead);
			handlerUpdateUI.postDelayed(updateUI, 200);

			break;
		}
		((AnimationDrawable) catView.getBackground()).start();

		// The window is updated here in both modes, unlike play, which updates it only while
		// kneading.
		mWindowManager.updateViewLayout(mFloatingView, paramsCat);
		updateAnimation();

	}

	@Override
	public void clickView() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		catView.animate().cancel();
		// Collapsed before the frames change and held at 0 until the 250 ms delayed scale-up from
		// 0.2 overshoots to full size.
		catView.setScaleX(0);
		catView.setScaleY(0);
		switch (currentMode) {
		case MODE_KNEAD:
			currentMode = MODE_BANJO;
			handlerUpdateUI.removeCallbacks(updateUI);
			catView.setBackgroundResource(R.drawable.animation_cat_brown_banjo);
			break;
		case MODE_BANJO:
			currentMode = MODE_KNEAD;
			catView.setBackgroundResource(R.drawable.animation_cat_brown_knead);
			handlerUpdateUI.postDelayed(updateUI, 200);

			break;
		}
		((AnimationDrawable) catView.getBackground()).start();
		animatorSet = new AnimatorSet();

		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(catView,
				ImageView.SCALE_Y, 0.2f, 1f);
		scaleYAnimator.setDuration(350);
		scaleYAnimator.setStartDelay(250);
		scaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(catView,
				ImageView.SCALE_X, 0.2f, 1f);
		scaleXAnimator.setDuration(350);
		scaleXAnimator.setStartDelay(250);
		scaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
		animatorSet.playTogether(scaleYAnimator, scaleXAnimator);

		// The burst is separate from animatorSet and is not cancelled with it.
		mAnimationView.play();

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				// Restores full scale if a newer click cancels this pop.
				catView.setScaleX(1.0f);
				catView.setScaleY(1.0f);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animatorSet.start();
	}
}
