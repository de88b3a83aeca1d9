/*
 * Shows a circle-and-dots burst in its own overlay window. The constructor inflates the layout and
 * builds window parameters anchored at the top-left, and getView and getParams hand both out.
 * updateCatSize and updateCatTransparent rescale and fade the two child views. play resets their
 * progress, runs three property animators together and hides both views when the set ends, so the
 * effect is visible only while a burst runs.
 */
package newlife.apps.catsfloating.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import newlife.apps.catsfloating.FloatingViewService;
import newlife.apps.catsfloating.R;
import newlife.apps.catsfloating.utils.Utils;

public class AnimationCatView {
	WindowManager.LayoutParams params;
	private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	private static final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
	/**
	 * The burst started by the latest play call, kept so the next call can cancel it.
	 */
	private AnimatorSet animatorSet;

	FloatingViewService mCatService;
	DotsView vDotsView;
	CircleView vCircle;

	View mFloatingView;

	public AnimationCatView(FloatingViewService cService) {
		this.mCatService = cService;
		// Not focusable, so key input goes to other windows; no layout limits, so the window may
		// extend past the screen edges; translucent, so the views can be drawn with alpha.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Utils.getType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;
		LayoutInflater inflater = LayoutInflater.from(mCatService);
		mFloatingView = inflater.inflate(R.layout.layout_animation, null);

		vDotsView = mFloatingView.findViewById(R.id.vDotsView);
		vCircle = mFloatingView.findViewById(R.id.vCircle);
	}

	public void updateCatSize(float size) {
		// Scales the base dimension in pixels by size and truncates it, e.g. a 90 px base with
		// size 1.25 gives 112.5, stored as 112.
		int sizeDotsView = (int) (mCatService.getResources()
				.getDimension(R.dimen.layout_width_animation_dot_view) * size);
		vDotsView.getLayoutParams().height = sizeDotsView;
		vDotsView.getLayoutParams().width = sizeDotsView;
		// Editing the layout params in place does not trigger a layout pass, so one is requested
		// explicitly.
		vDotsView.requestLayout();

		int sizeCircleView = (int) (mCatService.getResources()
				.getDimension(R.dimen.layout_width_animation_circle_view) * size);
		vCircle.getLayoutParams().height = sizeCircleView;
		vCircle.getLayoutParams().width = sizeCircleView;
		vCircle.requestLayout();

	}

	public void updateCatTransparent(float alpha) {
		vCircle.setAlpha(alpha);
		vDotsView.setAlpha(alpha);
	}

	public void play() {
		// Cancelling runs the old set's cancel and end callbacks, which zero the progress and set
		// both views GONE, so visibility and progress are set again afterwards.
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		vCircle.setVisibility(View.VISIBLE);
		vDotsView.setVisibility(View.VISIBLE);
		vCircle.setInnerCircleRadiusProgress(0);
		vCircle.setOuterCircleRadiusProgress(0);
		vDotsView.setCurrentProgress(0);

		animatorSet = new AnimatorSet();

		// Timeline: outer ring 0 to 250 ms, inner ring 200 to 400 ms, dots 50 to 950 ms, so the
		// whole set ends about 950 ms after start.
		ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(vCircle,
				CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
		outerCircleAnimator.setDuration(250);
		outerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
		ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(vCircle,
				CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
		innerCircleAnimator.setDuration(200);
		innerCircleAnimator.setStartDelay(200);
		innerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
		ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(vDotsView,
				DotsView.DOTS_PROGRESS, 0, 1f);
		dotsAnimator.setDuration(900);
		dotsAnimator.setStartDelay(50);
		dotsAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

		animatorSet.playTogether(outerCircleAnimator, innerCircleAnimator,
				dotsAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				// Reached only through cancel; zeroing here keeps a cut-off burst from leaving a
				// partial frame.
				vCircle.setInnerCircleRadiusProgress(0);
				vCircle.setOuterCircleRadiusProgress(0);
				vDotsView.setCurrentProgress(0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs after both normal completion and cancellation, hiding the views until the
				// next play.
				vCircle.setVisibility(View.GONE);
				vDotsView.setVisibility(View.GONE);
				super.onAnimationEnd(animation);
			}
		});
		animatorSet.start();
	}

	public View getView() {
		return mFloatingView;
	}

	public WindowManager.LayoutParams getParams() {
		return params;
	}
}
