package newlife.apps.catsfloating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import newlife.apps.catsfloating.cats.CatBaseView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Opens the settings screen with overlays granted and switches the cat on with the screen's own
 * switch. Robolectric does not run services by itself, so the intent that the screen started is
 * run through the service here, and the service's binder is handed to the screen's bindService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CatsAppTest {
    protected Application app;
    protected SharedPreferences prefs;
    protected SettingsActivity activity;
    protected ServiceController<FloatingViewService> serviceController;
    protected FloatingViewService service;
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void openSettings() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = open(new Intent(app, SettingsActivity.class));
    }

    protected SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    protected void switchOn() {
        serviceController = Robolectric.buildService(FloatingViewService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatingViewService.class), service.onBind(null));
        activity.mEnableSwitch.setChecked(true);
        runStartedService();
        // Robolectric lists the bindService intent as started too; the system only binds it.
        shadowOf(app).clearStartedServices();
    }

    /** Runs the next intent that was started for the service, as the system would. */
    protected void runStartedService() {
        serviceController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idleFor(0);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static CatBaseView cat() {
        return FloatingViewService.mCurrentCatView;
    }

    protected static ImageView catView() {
        return cat().getView().findViewById(R.id.collapsed_iv);
    }

    protected List<View> windows() {
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    protected static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
