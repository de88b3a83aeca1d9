/*
 * Drives the yellow cat that switchOn starts, with touches sent straight to its image view and
 * with the main looper's clock, then checks its background drawable, scale, window position and
 * the burst's visibility. JUnit runs the base class's @Before before startTheCat, so the screen is
 * open when the cat is switched on, and catView and params are read only once that cat exists.
 */
package newlife.apps.catsfloating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import newlife.apps.catsfloating.animation.DotsView;
import newlife.apps.catsfloating.cats.BlackCats;
import newlife.apps.catsfloating.cats.BrownCats;
import newlife.apps.catsfloating.cats.CatBaseView;
import newlife.apps.catsfloating.cats.PinkCats;
import newlife.apps.catsfloating.cats.WhiteCats;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class CatPlayTest extends CatsAppTest {
    private ImageView catView;
    private WindowManager.LayoutParams params;

    @Before
    public void startTheCat() {
        switchOn();
        catView = catView();
        params = cat().getParams();
    }

    @Test
    public void aTapPlaysASoundAndSwitchesTheModeWithAPopAndTheBurst() {
        // The burst window's dots and circle, read before and after the pop.
        View burst = service.getAnimationView().getView();
        DotsView dots = burst.findViewById(R.id.vDotsView);
        View circle = burst.findViewById(R.id.vCircle);
        touch(catView, MotionEvent.ACTION_DOWN, 50, 50);
        // The create listener appends each new player to players, so the last entry is the one
        // this touch-down made.
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        // The release lands 2 px right and 1 px below the press, and the test still expects it to
        // count as a tap.
        touch(catView, MotionEvent.ACTION_UP, 52, 51);

        assertEquals(R.drawable.animation_cat_yellow_meal, resId(catView.getBackground()));
        // Right after the switch the cat's scale is 0; by the 1000 ms mark it is back to 1 and the
        // burst is gone.
        assertEquals(0f, catView.getScaleX(), 0f);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.VISIBLE, circle.getVisibility());
        // Twenty single tasks catch the dots animation part way, so its progress lies strictly
        // between 0 and 1.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        float progress = DotsView.DOTS_PROGRESS.get(dots);
        assertTrue(progress > 0 && progress < 1);
        idleFor(1000);
        assertEquals(1f, catView.getScaleX(), 0.01f);
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.GONE, circle.getVisibility());

        // The tap stopped the walk: meal mode stands still until the next tap.
        int x = params.x;
        // Six hundred milliseconds with x unchanged shows that meal mode does not walk.
        idleFor(600);
        assertEquals(x, params.x);
        tap(catView);
        assertEquals(R.drawable.animation_cat_yellow_sleep, resId(catView.getBackground()));
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
    }

    @Test
    public void eachOtherCatStartsInItsModeAndATapSwitchesToItsOtherMode() {
        CatBaseView[] cats = {new BlackCats(service), new BrownCats(service),
                new PinkCats(service), new WhiteCats(service)};
        // Row i holds cat i's starting drawable and the one a tap switches to; a second tap brings
        // back the first.
        int[][] modes = {
                {R.drawable.animation_cat_black_move, R.drawable.animation_cat_black_fly},
                {R.drawable.animation_cat_brown_banjo, R.drawable.animation_cat_brown_knead},
                {R.drawable.animation_cat_pink_drink, R.drawable.animation_cat_pink_gift},
                {R.drawable.animation_cat_white_love, R.drawable.animation_cat_white_groom}};
        for (int i = 0; i < cats.length; i++) {
            service.updateCat(cats[i]);
            // The new cat has its own view, so catView() is read again once the swap has had 1000
            // ms to settle.
            idleFor(1000);
            ImageView view = catView();
            assertEquals(modes[i][0], resId(view.getBackground()));
            tap(view);
            assertEquals(modes[i][1], resId(view.getBackground()));
            tap(view);
            assertEquals(modes[i][0], resId(view.getBackground()));
        }
    }

    @Test
    public void aDragMovesTheCatAndItsReleaseFlingsItOn() {
        // A tap before the drag leaves no position sampling running beside the drag's own.
        tap(catView);
        idleFor(1000);
        params.x = 20;
        params.y = 100;
        touch(catView, MotionEvent.ACTION_DOWN, 100, 100);
        idleFor(0);
        touch(catView, MotionEvent.ACTION_MOVE, 160, 160);
        // The 60 px move on each axis is added to the position at the press: 20 + 60 = 80 and 100
        // + 60 = 160.
        assertEquals(80, params.x);
        assertEquals(160, params.y);

        // One tick of position sampling runs between the move and the release.
        idleFor(CatBaseView.TIME_UPDATE_UI);
        touch(catView, MotionEvent.ACTION_UP, 160, 160);
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        // After a release that ends a drag, the latest player is expected not to be playing.
        assertFalse(sound.isReallyPlaying());
        idleFor(400);

        // Four hundred milliseconds after the release the cat has gone more than 100 px further on
        // each axis, in the drag's direction.
        assertTrue(params.x > 180);
        assertTrue(params.y > 260);
    }

    @Test
    public void theModeChangesByItselfOnceTheTickCountPassesItsLimit() {
        // With the counter at its limit, the next tick switches yellow to meal and resets the
        // counter to 0.
        cat().timeCountChangeMode = CatBaseView.TIME_CHANGE_MODE;
        idleFor(CatBaseView.TIME_UPDATE_UI);

        assertEquals(R.drawable.animation_cat_yellow_meal, resId(catView.getBackground()));
        assertEquals(0, cat().timeCountChangeMode);
    }

    @Test
    public void theBrownCatKneadsOneStepATickAfterItChangesModeByItself() {
        service.updateCat(new BrownCats(service));
        idleFor(1000);
        WindowManager.LayoutParams brown = cat().getParams();
        brown.x = 200;
        cat().timeCountChangeMode = CatBaseView.TIME_CHANGE_MODE;
        idleFor(CatBaseView.TIME_UPDATE_UI);
        assertEquals(R.drawable.animation_cat_brown_knead, resId(catView().getBackground()));

        idleFor(600);
        // One loop kneads at most one 2 px step a tick.
        int steps = (200 - brown.x) / 2;
        assertTrue(steps > 0 && steps <= 600 / CatBaseView.TIME_UPDATE_UI);
    }

    @Test
    public void walkingOffAnEdgeWrapsToAnEdge() {
        // An x of -1000 is far past the left edge, so the next tick must wrap the cat.
        params.x = -1000;
        idleFor(CatBaseView.TIME_UPDATE_UI);

        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        int width = catView.getWidth();
        // The cat comes back just off one side, either a full cat width past the right edge or at
        // minus its width, with y inside the screen.
        assertTrue(params.x == screen.widthPixels + width || params.x == -width);
        assertTrue(params.y >= 0 && params.y < screen.heightPixels - catView.getHeight());
    }
}

