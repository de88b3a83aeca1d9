/*
 * Starts the app the way a launcher would, from the package's launch intent, and answers the
 * overlay permission request that the first screen makes. Granted, the settings screen resumes
 * with its default slider values; refused, it finishes with a toast.
 */
package newlife.apps.catsfloating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: what the device's launcher does. It asks for this package's MAIN/LAUNCHER activity,
 * starts it, and the user answers the overlay permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the resolved intent, so no class is hard-wired
        // here.
        Class<? extends Activity> main =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launcher).setup().get();
    }

    private Intent overlayRequest(Activity activity) {
        // Takes the next activity started for a result and checks that it is the overlay settings
        // page; the returned intent is what the result is answered against.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        return request;
    }

    @Test
    public void launcherOpensTheSettingsScreenOnceOverlaysAreGranted() throws Exception {
        SettingsActivity activity = (SettingsActivity) launch();
        Intent request = overlayRequest(activity);

        // Overlays are granted before the result arrives, as they would be once the user allowed
        // them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        assertEquals(Stage.RESUMED,
                ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertNotNull(activity.mEnableSwitch);
        // With no saved preferences the size slider starts at 5 and the transparency slider at
        // 100.
        assertEquals(5, activity.mSbSizeView.getProgress());
        assertEquals(100, activity.mSbTransparentView.getProgress());
    }

    @Test
    public void refusedOverlayPermissionClosesTheScreenWithAToast() throws Exception {
        Activity activity = launch();
        // Nothing in this class grants overlays, so the cancelled result leaves the permission
        // missing.
        shadowOf(activity).receiveResult(overlayRequest(activity), Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals("Draw over other app permission not available. Closing the application",
                ShadowToast.getTextOfLatestToast());
    }
}
