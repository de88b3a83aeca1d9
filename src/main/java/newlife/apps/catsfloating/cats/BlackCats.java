/*
 * Moves a black cat across its overlay window, either walking horizontally or flying with vertical
 * drift. Each play call advances paramsCat by the current steps and respawns the cat at a screen
 * edge once it is fully off screen. It then pushes the position to the window manager and calls
 * updateAnimation. changeMode and clickView share the mode toggle and swap the frame animation;
 * clickView also shrinks the cat, pops it back with an overshoot and starts the mAnimationView
 * burst.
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

public class BlackCats extends CatBaseView {
	private static final int MODE_FLY = 0;
	private static final int MODE_MOVE = 1;
	private AnimatorSet animatorSet;

	private int COLOR_DOT_VIEW_1 = 0x616161;
	private int COLOR_DOT_VIEW_2 = 0x424242;
	private int COLOR_DOT_VIEW_3 = 0x212121;
	private int COLOR_DOT_VIEW_4 = 0x000000;

	private int START_COLOR = 0x212121;
	private int END_COLOR = 0x616161;

	private ValueCats colorAnimation = new ValueCats(COLOR_DOT_VIEW_1,
			COLOR_DOT_VIEW_2, COLOR_DOT_VIEW_3, COLOR_DOT_VIEW_4, START_COLOR,
			END_COLOR, R.id.cat_black, R.drawable.ic_cat_black,
			R.drawable.ic_cat_select_black);
	/**
	 * Pixels moved per play call; negative values move left or up.
	 */
	private int stepNumberX = -2;
	private int stepNumberY = -2;
	private int currentMode = MODE_MOVE;

	public BlackCats(FloatingViewService cService) {
		super(cService);
	}

	@Override
	public void init() {
		// Resets to walking so the mode matches the drawable set next; the cast needs that
		// drawable to be an AnimationDrawable.
		currentMode = MODE_MOVE;
		catView.setBackgroundResource(R.drawable.animation_cat_black_move);
		((AnimationDrawable) catView.getBackground()).start();
	}

	@Override
	public ValueCats getColorAnimation() {
		return colorAnimation;
	}

	@Override
	public void play() {
		if (currentMode == MODE_FLY) {
			paramsCat.x += stepNumberX;
			// Vertical move is stepNumberY times r.nextInt(4); with stepNumberY -1 and a result of
			// 3, y decreases by 3.
			paramsCat.y += stepNumberY * r.nextInt(4);
			// Off screen means fully past the left or top edge, by the view's width or height, or
			// beyond maxWidthScreen or heightScreen.
			if ((paramsCat.x < -catView.getWidth())
					|| (paramsCat.x > maxWidthScreen)
					|| (paramsCat.y < -catView.getHeight())
					|| (paramsCat.y > heightScreen)) {
				// One branch re-enters at the right edge heading left and mirrored, the other just
				// off the left edge heading right; both take a new y from r.nextInt(maxHeight) and
				// a new vertical direction of one step.
				if (r.nextBoolean()) {
					catView.setRotationY(180);
					stepNumberX = -2;
					paramsCat.x = maxWidthScreen;
					paramsCat.y = r.nextInt(maxHeight);
				} else {
					paramsCat.x = -catView.getWidth();
					paramsCat.y = r.nextInt(maxHeight);
					catView.setRotationY(0);
					stepNumberX = 2;
				}
				stepNumberY = r.nextBoolean() ? -1 : 1;
			}
		} else {
			// Walking changes only x. It uses rotation 0 when heading left and 180 when heading
			// right, the reverse of flying.
			paramsCat.x += stepNumberX;
			if ((paramsCat.x < -catView.getWidth())
					|| (paramsCat.x > maxWidthScreen)) {
				if (r.nextBoolean()) {
					catView.setRotationY(0);
					stepNumberX = -2;
					paramsCat.x = maxWidthScreen;
					paramsCat.y = r.nextInt(maxHeight);
				} else {
					paramsCat.x = -catView.getWidth();
					paramsCat.y = r.nextInt(maxHeight);
					catView.setRotationY(180);
					stepNumberX = 2;
				}
			}
		}
		mWindowManager.updateViewLayout(mFloatingView, paramsCat);
		updateAnimation();
	}

	@Override
	void changeMode() {
		switch (currentMode) {
		case MODE_FLY:
			currentMode = MODE_MOVE;
			catView.setBackgroundResource(R.drawable.animation_cat_black_move);
			break;
		case MODE_MOVE:
			currentMode = MODE_FLY;
			catView.setBackgroundResource(R.drawable.animation_cat_black_fly);
			break;
		}
		((AnimationDrawable) catView.getBackground()).start();
	}

	@Override
	public void clickView() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		catView.animate().cancel();
		// The cat is collapsed before its frames change and stays at 0 until the scale-up starts
		// after 250 ms at 0.2 and overshoots to full size over 350 ms.
		catView.setScaleX(0);
		catView.setScaleY(0);
		switch (currentMode) {
		case MODE_FLY:
			currentMode = MODE_MOVE;
			catView.setBackgroundResource(R.drawable.animation_cat_black_move);
			break;
		case MODE_MOVE:
			currentMode = MODE_FLY;
			catView.setBackgroundResource(R.drawable.animation_cat_black_fly);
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

		// The burst runs alongside the pop but is not part of animatorSet.
		mAnimationView.play();

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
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
