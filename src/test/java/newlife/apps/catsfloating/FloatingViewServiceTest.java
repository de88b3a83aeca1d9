/*
 * Checks the floating service from outside: the settings switch starting and stopping it, the
 * foreground notification's cat and settings icons, and screen off and on broadcasts that remove
 * both windows and bring them back five seconds later. Windows are read from the window manager's
 * list, so each check asks whether a given view is still attached.
 */
package newlife.apps.catsfloating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import newlife.apps.catsfloating.cats.BlackCats;
import newlife.apps.catsfloating.cats.CatBaseView;
import newlife.apps.catsfloating.cats.YellowCats;

import java.util.Collections;

import org.junit.Test;

public class FloatingViewServiceTest extends CatsAppTest {

    /**
     * The notification's RemoteViews are inflated into real views so their click handlers can run
     * through performClick.
     */
    private View notificationPanel() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.contentView.apply(app, null);
    }

    private View burst() {
        return service.getAnimationView().getView();
    }

    /**
     * Both the cat window and the burst window must be attached, and the cat's x must fall within
     * 600 ms, so it is walking leftwards.
     */
    private void assertBothWindowsShowAWalkingCat() {
        assertTrue(windows().contains(cat().getView()));
        assertTrue(windows().contains(burst()));
        int x = cat().getParams().x;
        idleFor(600);
        assertTrue(cat().getParams().x < x);
    }

    @Test
    public void switchOnRunsTheServiceInTheForegroundWithBothWindowsAndAWalkingCat() {
        switchOn();

        assertSame(service, activity.mCatsService);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.layout_notification, notification.contentView.getLayoutId());
        assertTrue(cat() instanceof YellowCats);
        assertBothWindowsShowAWalkingCat();
    }

    @Test
    public void reopeningTheScreenWhileTheServiceRunsShowsTheSwitchOnAndBindsWithoutRestarting() {
        switchOn();
        // Listing the service as running makes the second screen treat it as already started.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatingViewService.class);
        shadowOf(app.getSystemService(ActivityManager.class))
                .setServices(Collections.singletonList(running));

        SettingsActivity again = open(new Intent(app, SettingsActivity.class));

        assertTrue(again.mEnableSwitch.isChecked());
        assertSame(service, again.mCatsService);
        // No started intent carries an action, so the reopened screen sent the service no command.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertNull(started.getAction());
        }
    }

    @Test
    public void switchOffStopsTheServiceAndRemovesBothWindows() {
        switchOn();
        View catWindow = cat().getView();

        activity.mEnableSwitch.setChecked(false);
        // Unchecking the switch starts another intent for the service, which runStartedService
        // delivers as the system would.
        runStartedService();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(windows().contains(catWindow));
        assertFalse(windows().contains(burst()));
    }

    @Test
    public void notificationCatSwapsTheCatAndTheSelectedIcon() {
        switchOn();
        View oldCat = cat().getView();

        // The click starts an intent for the service; it is delivered and then given 1000 ms for
        // the swap to settle.
        notificationPanel().findViewById(R.id.cat_black).performClick();
        runStartedService();
        idleFor(1000);

        assertTrue(cat() instanceof BlackCats);
        assertFalse(windows().contains(oldCat));
        assertTrue(windows().contains(cat().getView()));
        View panel = notificationPanel();
        // The picked cat's icon shows its selected drawable and the yellow icon goes back to its
        // plain one.
        assertEquals(R.drawable.ic_cat_select_black,
                resId(((ImageView) panel.findViewById(R.id.cat_black)).getDrawable()));
        assertEquals(R.drawable.ic_cat_yellow,
                resId(((ImageView) panel.findViewById(R.id.cat_yellow)).getDrawable()));
    }

    @Test
    public void notificationSettingsIconOpensTheSettingsScreen() {
        switchOn();

        notificationPanel().findViewById(R.id.iv_settings).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    private void screen(boolean on) {
        shadowOf(service.getSystemService(PowerManager.class)).setIsScreenOn(on);
        // The screen is off before its broadcast comes, so the walk has stopped by then.
        idleFor(CatBaseView.TIME_UPDATE_UI);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        // Runs the work that the broadcast's receiver queued on the main looper.
        idleFor(0);
    }

    @Test
    public void screenOffRemovesBothWindowsAndScreenOnPutsThemBackFiveSecondsLater() {
        switchOn();

        screen(false);
        assertFalse(windows().contains(cat().getView()));
        assertFalse(windows().contains(burst()));

        screen(true);
        // At 4900 ms after screen on the cat window is still absent; at 5000 it and the burst are
        // back and the cat walks.
        idleFor(4900);
        assertFalse(windows().contains(cat().getView()));
        idleFor(100);
        assertBothWindowsShowAWalkingCat();
    }

    @Test
    public void aCatPickedOrTheScreenOffAgainBeforeTheWindowsReturnWaitsForTheNextScreenOn() {
        switchOn();
        View oldCat = cat().getView();
        screen(false);
        screen(true);
        service.updateCat(new BlackCats(service));
        idleFor(1000);
        // Turning the screen off inside the wait drops the pending return: 5000 ms later the burst
        // is still absent.
        screen(false);
        idleFor(5000);
        assertFalse(windows().contains(burst()));

        // The next screen on brings back the cat picked during the earlier wait, five seconds
        // later, with the yellow cat's old window gone.
        screen(true);
        idleFor(5000);
        assertTrue(cat() instanceof BlackCats);
        assertFalse(windows().contains(oldCat));
        assertTrue(windows().contains(cat().getView()));
        assertTrue(windows().contains(burst()));

        // Stopped before the windows come back, the service leaves none behind.
        screen(false);
        screen(true);
        activity.mEnableSwitch.setChecked(false);
        runStartedService();
        // Destroying the service inside the five-second wait must leave no cat window behind when
        // that wait runs out.
        serviceController.destroy();
        idleFor(5000);
        assertFalse(windows().contains(cat().getView()));
    }
}
