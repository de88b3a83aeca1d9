/*
 * Keeps one floating cat image in its own overlay window and drives it with handler loops on the
 * constructing thread's looper. The constructor sizes the cat, wires touch handling and builds
 * three runnables: updateUI ticks every 60 ms and calls the subclass's play, or changeMode once
 * enough ticks have passed; runKeepMove samples the window position while a finger is down;
 * runKeepMoveUI glides the cat after a drag, using those samples. Subclasses supply init, play,
 * changeMode and clickView. updateAnimation keeps a separate animation window aligned up and to
 * the left of the cat.
 */
package newlife.apps.catsfloating.cats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import java.util.Random;

import newlife.apps.catsfloating.FloatingViewService;
import newlife.apps.catsfloating.R;
import newlife.apps.catsfloating.SettingsActivity;
import newlife.apps.catsfloating.animation.AnimationCatView;
import newlife.apps.catsfloating.utils.Utils;

public abstract class CatBaseView {

    FloatingViewService mCatService;
    PowerManager pm;
    MediaPlayer mediaPlayer;
    /**
     * Screen size in real pixels, including system bar areas; the two max bounds are recomputed
     * whenever the cat is resized.
     */
    int widthScreen, heightScreen, maxWidthScreen, maxHeight;
    /**
     * Period in milliseconds of both the tick loop and the position sampling.
     */
    public static final int TIME_UPDATE_UI = 60;
    /**
     * Counted in ticks, not milliseconds: at 60 ms per tick the mode switches on the 2001st tick,
     * roughly two minutes.
     */
    public static final int TIME_CHANGE_MODE = 2000;
    public Handler handlerUpdateUI = new Handler();
    Handler handlerKeepMove = new Handler();
    /**
     * Glide step counter for runKeepMoveUI, set back to 0 whenever a glide ends.
     */
    int timeKeepMove = 0;
    /**
     * The two latest position samples, one tick apart; their difference is the drag speed that the
     * glide reuses.
     */
    Point oldViewPosition = new Point(100, 100), newViewPosition = new Point(100, 100);

    public Runnable updateUI, runKeepMove, runKeepMoveUI;
    public Random r = new Random();
    public int timeCountChangeMode = 0;
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    WindowManager mWindowManager;
    View mFloatingView;
    WindowManager.LayoutParams paramsCat, paramsAnimation;
    ImageView catView;
    /**
     * Pixel offset by which the animation window sits up and to the left of the cat; it scales
     * with the cat size.
     */
    public int sizeOffAnimation;
    AnimationCatView mAnimationView;
    SharedPreferences mSettingsPref;

    public CatBaseView(FloatingViewService catService) {
        this.mCatService = catService;
        mSettingsPref = PreferenceManager.getDefaultSharedPreferences(catService);
        pm = (PowerManager) catService.getSystemService(Context.POWER_SERVICE);

        mWindowManager = (WindowManager) mCatService.getSystemService(Context.WINDOW_SERVICE);

        // Not focusable, so key input keeps going to other windows; no layout limits, so the cat
        // can be placed partly off screen, as the walking code requires.
        paramsCat = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Utils.getType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        paramsCat.gravity = Gravity.TOP | Gravity.LEFT;
        paramsCat.x = 0;
        paramsCat.y = 100;

        Point size = new Point();
        mWindowManager.getDefaultDisplay().getRealSize(size);
        widthScreen = size.x;
        heightScreen = size.y;

        //Inflate the floating view layout we created
        mFloatingView = LayoutInflater.from(mCatService).inflate(R.layout.layout_floating_widget, null);
        catView = mFloatingView.findViewById(R.id.collapsed_iv);
        // Must follow the inflate and lookup above, because it resizes catView and sets the bounds
        // that play and the glide read.
        updateCatSize(1.0f);

        mAnimationView = mCatService.getAnimationView();
        paramsAnimation = mAnimationView.getParams();

        // Window positions are absolute, so raw screen coordinates are used; view-relative ones
        // would shift as the window itself moves.
        catView.setOnTouchListener(new View.OnTouchListener() {
            private float initialTouchX, initialTouchY;
            private int initialX, initialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = paramsCat.x;
                        initialY = paramsCat.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        catView.animate().scaleX(0.7f).scaleY(0.7f).setDuration(150).setInterpolator(DECELERATE_INTERPOLATOR);
                        // Starts a new, randomly chosen looping sound that lasts for the whole
                        // press; the release either unloops it or stops it.
                        initSound(true);
                        // Sampling starts at the press, so a drag already has velocity data when
                        // it is released.
                        handlerKeepMove.post(runKeepMove);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap or a drag release alike ends the position sampling.
                        handlerKeepMove.removeCallbacks(runKeepMove);
                        catView.animate().scaleX(1f).scaleY(1f).setInterpolator(DECELERATE_INTERPOLATOR);
                        // Finger travel over the whole press; paramsCat has already followed it
                        // through ACTION_MOVE.
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);

                        //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                        //So that is click event.
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            // Unlooping lets the current sound finish once instead of cutting it
                            // off.
                            mediaPlayer.setLooping(false);
                            updateAnimation();
                            clickView();
                        } else {
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(0);
                            // The glide reuses the last two samples, and sampling was just
                            // removed, so they stay fixed and the glide moves at constant speed.
                            handlerKeepMove.post(runKeepMoveUI);
                        }
                        break;
                    // Stops sampling and sound like a drag release, but starts neither a glide nor
                    // a click.
                    case MotionEvent.ACTION_CANCEL:
                        handlerKeepMove.removeCallbacks(runKeepMove);
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(0);
                        catView.animate().scaleX(1f).scaleY(1f).setInterpolator(DECELERATE_INTERPOLATOR);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets the start position by the finger travel: starting at (0, 100)
                        // and moving 30 right and 20 up gives (30, 80).
                        paramsCat.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsCat.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, paramsCat);
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        });

        updateUI = new Runnable() {
            @Override
            public void run() {
                // One count per run; because the counter resets after changeMode, play is skipped
                // on the tick that switches modes.
                timeCountChangeMode++;
                if (timeCountChangeMode > TIME_CHANGE_MODE) {
                    changeMode();
                    timeCountChangeMode = 0;
                } else {
                    play();
                }
                // The loop is not rescheduled while the screen is off, so it stays stopped until
                // updateUI is posted again. A start that a mode change posted meanwhile is
                // dropped, so only one loop runs.
                if (pm.isScreenOn()) {
                    handlerUpdateUI.removeCallbacks(this);
                    handlerUpdateUI.postDelayed(this, TIME_UPDATE_UI);
                }
            }
        };
        runKeepMove = new Runnable() {
            @Override
            public void run() {
                // Shifts the previous sample out before taking the new one, so after two runs the
                // points are 60 ms apart; the loop also stops when the screen is off.
                oldViewPosition.x = newViewPosition.x;
                oldViewPosition.y = newViewPosition.y;
                newViewPosition.x = paramsCat.x;
                newViewPosition.y = paramsCat.y;
                if (pm.isScreenOn()) {
                    handlerKeepMove.postDelayed(this, TIME_UPDATE_UI);
                }
            }
        };
        runKeepMoveUI = new Runnable() {
            @Override
            public void run() {
                // Runs 1 to 29 each move the cat, and the 30th run ends the glide.
                timeKeepMove++;
                if (timeKeepMove < 30) {
                    Point velocity = new Point(newViewPosition.x - oldViewPosition.x, newViewPosition.y - oldViewPosition.y);
                    if (paramsCat.x >= 0 && paramsCat.x <= widthScreen - catView.getWidth() && paramsCat.y >= 0 && paramsCat.y <= maxHeight) {
                        // Integer division by 12: a move of 120 px right in the last interval
                        // gives 10 px per 10 ms step, up to 290 px in all, and a move under 12 px
                        // gives no motion on that axis.
                        paramsCat.x += velocity.x / 12;
                        paramsCat.y += velocity.y / 12;
                        mWindowManager.updateViewLayout(mFloatingView, paramsCat);
                        handlerKeepMove.postDelayed(this, 10);
                    } else {
                        timeKeepMove = 0;
                        updateAnimation();
                    }
                } else {
                    timeKeepMove = 0;
                    updateAnimation();
                }
            }
        };
        // Runs from the constructor, before a subclass's own field initializers, so init must not
        // read subclass fields, and any subclass field it sets is then overwritten by that field's
        // initializer.
        init();
    }
    /**
     * With an offset of 40 and the cat at (200, 300), the animation window goes to (160, 260);
     * callers run this after each cat move so the two windows stay together.
     */
    public void updateAnimation() {
        paramsAnimation.x = paramsCat.x - sizeOffAnimation;
        paramsAnimation.y = paramsCat.y - sizeOffAnimation;
        mWindowManager.updateViewLayout(mAnimationView.getView(), paramsAnimation);
    }
    /**
     * Stops the tick, sampling and glide runnables; both windows stay attached.
     */
    public void dismissViews() {
        handlerKeepMove.removeCallbacks(runKeepMoveUI);
        handlerKeepMove.removeCallbacks(runKeepMove);
        handlerUpdateUI.removeCallbacks(updateUI);
    }
    /**
     * Parks the cat two cat widths in from the right edge, for example x 780 on a 1080 px screen
     * with a 150 px cat; it only edits the params, so the caller must push them with
     * updateViewLayout.
     */
    public void resetView() {
        paramsCat.x = widthScreen - catView.getWidth() * 2;
        paramsCat.y = 100;
    }
    public abstract void init();
    public abstract ValueCats getColorAnimation();
    abstract void play();
    abstract void changeMode();
    abstract void clickView();

    public View getView() {
        return mFloatingView;
    }
    public WindowManager.LayoutParams getParams() {
        return paramsCat;
    }

    /**
     * prepare runs synchronously, and any failure along the way is printed and swallowed.
     */
    public void initSound(boolean loop) {
        try {
            // The last touch's player is released before a new one is made.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = mCatService.getAssets().openFd("sound_cat_" + r.nextInt(4) + ".mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(loop);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            updateSound();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCatSize(float scale) {
        // The dimension is in pixels, so a scale of 1.5 on a 100 px size gives 150.
        int sizeCatView = (int) (mCatService.getResources().getDimension(R.dimen.layout_width_cat_view) * scale);
        catView.getLayoutParams().height = sizeCatView;
        catView.getLayoutParams().width = sizeCatView;
        catView.requestLayout();
        // Right-edge bound past which the walking cat is fully off screen: 1230 for a 1080 px wide
        // screen and a 150 px cat.
        maxWidthScreen = widthScreen + sizeCatView;
        // Largest top y that keeps the whole cat on screen, for example 1920 - 150 = 1770; it is
        // also the exclusive bound for random spawn heights.
        maxHeight = heightScreen - sizeCatView;
        sizeOffAnimation = (int) (mCatService.getResources().getDimension(R.dimen.layout_width_animation_view_off_set) * scale);
    }

    public void updateCatTransparent(float alpha) {
        catView.setAlpha(alpha);
    }

    public void updateSound() {
        // Needs mediaPlayer to exist; initSound calls this between prepare and start, so each new
        // sound begins at the saved level, or at full volume if nothing is saved.
        int volume = mSettingsPref.getInt(SettingsActivity.SETTINGS_VOLUME, SettingsActivity.MAX_VOLUME);
        // Logarithmic curve for settings 0 to 50: 0 gives silence, 25 gives about 0.17, and 50
        // gives full volume.
        float log1 = (float) (Math.log(SettingsActivity.MAX_VOLUME + 1 - volume)
                / Math.log(SettingsActivity.MAX_VOLUME + 1));
        mediaPlayer.setVolume(1 - log1, 1 - log1);
    }
}
