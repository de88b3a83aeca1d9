/*
 * Checks the settings screen's controls once the cat runs: the size, transparency and sound
 * sliders act on the cat and the burst and save under their SETTINGS_ keys, cat icons pick cats,
 * share and rate open other apps, and ads show except on the purchase path. It also covers the
 * switch off, where controls only show the guide, and the switch on before the service has
 * started.
 */
package newlife.apps.catsfloating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import newlife.apps.catsfloating.cats.BlackCats;
import newlife.apps.catsfloating.cats.CatBaseView;
import newlife.apps.catsfloating.utils.Constants;

import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SettingsActivityTest extends CatsAppTest {
    /**
     * The text that sharing sends and the page that rating falls back to when the market link has
     * no handler.
     */
    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=newlife.apps.catsfloating";

    private View burstView(int id) {
        return service.getAnimationView().getView().findViewById(id);
    }

    @Test
    public void sizeSliderResizesTheCatAndTheBurstAndIsSaved() {
        switchOn();

        activity.mSbSizeView.setProgress(10);

        // Size 10 makes the cat 120 px wide, the dots view twice that at 240 and the circle 150
        // high, and 10 is saved.
        assertEquals(120, catView().getLayoutParams().width);
        assertEquals(240, burstView(R.id.vDotsView).getLayoutParams().width);
        assertEquals(150, burstView(R.id.vCircle).getLayoutParams().height);
        assertEquals(10, prefs.getInt(SettingsActivity.SETTINGS_SIZE, -1));
        // The burst window stays centred on the cat at the new size.
        idleFor(CatBaseView.TIME_UPDATE_UI);
        // Centring a 240 wide burst on a 120 wide cat means cat x + 60 = burst x + 120, an offset
        // of 60 once the next tick moves the windows.
        assertEquals(60, cat().getParams().x - service.getAnimationView().getParams().x);
    }

    @Test
    public void transparencySliderFadesTheCatAndTheBurstAndIsSaved() {
        switchOn();

        activity.mSbTransparentView.setProgress(40);

        // Progress 40 of 100 becomes alpha 0.4 on the cat and on both burst views.
        assertEquals(0.4f, catView().getAlpha(), 0.001f);
        assertEquals(0.4f, burstView(R.id.vDotsView).getAlpha(), 0.001f);
        assertEquals(0.4f, burstView(R.id.vCircle).getAlpha(), 0.001f);
        assertEquals(40, prefs.getInt(SettingsActivity.SETTINGS_TRANSPARENT, -1));
    }

    @Test
    public void soundSliderAndIconSetAndMuteTheVolumeThatTheCatPlaysAt() {
        switchOn();

        activity.mSbSoundView.setProgress(0);
        assertEquals(0, prefs.getInt(SettingsActivity.SETTINGS_VOLUME, -1));
        assertEquals(R.drawable.ic_volume_off, resId(activity.mIvSound.getDrawable()));

        // A click on the icon at volume 0 restores MAX_VOLUME on the slider and in the
        // preferences; a second click mutes again.
        activity.mIvSound.performClick();
        assertEquals(SettingsActivity.MAX_VOLUME, prefs.getInt(SettingsActivity.SETTINGS_VOLUME, -1));
        assertEquals(SettingsActivity.MAX_VOLUME, activity.mSbSoundView.getProgress());
        assertEquals(R.drawable.ic_volume_up, resId(activity.mIvSound.getDrawable()));

        activity.mIvSound.performClick();
        assertEquals(0, prefs.getInt(SettingsActivity.SETTINGS_VOLUME, -1));
        assertEquals(R.drawable.ic_volume_off, resId(activity.mIvSound.getDrawable()));

        activity.mSbSoundView.setProgress(25);
        // Expected volume for progress 25: 1 minus ln 26 over ln 51, about 0.171; the final touch
        // checks that MAX_VOLUME plays at 1.
        float volume = (float) (1 - Math.log(26) / Math.log(51));
        // Each of the four sounds opens and plays at that volume.
        for (int sound = 0; sound < 4; sound++) {
            final int chosen = sound;
            // A Random whose nextInt always returns chosen makes the touch-down pick sound number
            // chosen, whatever the bound.
            cat().r = new Random() {
                @Override
                public int nextInt(int bound) {
                    return chosen;
                }
            };
            touch(catView(), MotionEvent.ACTION_DOWN, 10, 10);
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            assertEquals(volume, player.getLeftVolume(), 0.001f);
            if (sound > 0) {
                // The last touch's player is released when the next touch makes its own.
                assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
            }
            // A cancel ends the touch without a release, so each loop starts from a fresh press.
            touch(catView(), MotionEvent.ACTION_CANCEL, 10, 10);
        }
        activity.mSbSoundView.setProgress(SettingsActivity.MAX_VOLUME);
        touch(catView(), MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1f, players.get(players.size() - 1).getLeftVolume(), 0.001f);
    }

    @Test
    public void controlsUsedBeforeTheServiceAnswersTheSwitchKeepTheScreenRunning() {
        // The switch starts the service intent, but it is never run, so the screen has no service
        // yet; the size is still saved and the black cat stays unselected without the screen
        // failing.
        activity.mEnableSwitch.setChecked(true);

        activity.mSbSizeView.setProgress(10);
        activity.mIvCatBlack.performClick();

        assertEquals(10, prefs.getInt(SettingsActivity.SETTINGS_SIZE, -1));
        assertEquals(R.drawable.ic_cat_black, resId(activity.mIvCatBlack.getDrawable()));
    }

    @Test
    public void withTheSwitchOffControlsShowTheGuideAndChangeNothing() {
        // With the switch off, moving a slider shows the guide dialog and saves nothing.
        activity.mSbSizeView.setProgress(8);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        assertEquals("Use Guide", shadowOf(guide).getTitle());
        guide.dismiss();

        // The cat and sound clicks show the same guide again, save neither size nor volume, and
        // leave the black icon plain.
        activity.mIvCatBlack.performClick();
        activity.mIvSound.performClick();

        assertTrue(guide.isShowing());
        assertFalse(prefs.contains(SettingsActivity.SETTINGS_SIZE));
        assertFalse(prefs.contains(SettingsActivity.SETTINGS_VOLUME));
        assertEquals(R.drawable.ic_cat_black, resId(activity.mIvCatBlack.getDrawable()));
    }

    @Test
    public void aFreeCatIsPickedAtOnce() {
        switchOn();

        // A free cat's icon turns selected at once, the yellow icon goes plain, and within 1000 ms
        // the black cat's window is attached.
        activity.mIvCatBlack.performClick();
        assertEquals(R.drawable.ic_cat_select_black, resId(activity.mIvCatBlack.getDrawable()));
        assertEquals(R.drawable.ic_cat_yellow, resId(activity.mIvCatYellow.getDrawable()));
        idleFor(1000);

        assertTrue(cat() instanceof BlackCats);
        assertTrue(windows().contains(cat().getView()));
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        // Share needs no running cat: it wraps an ACTION_SEND carrying the store page text in a
        // chooser.
        activity.mTvShare.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketOrTheWebPageWhenNoStoreAnswers() {
        // With checkActivities on, Robolectric fails any start whose intent no activity resolves,
        // so only registered intents can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=newlife.apps.catsfloating"));
        answer(web);

        // Only the web page resolves, so the market start fails and the screen falls back to the
        // web page.
        activity.mTvRate.performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        answer(market);
        // Once the market link resolves too, the same click opens it instead.
        activity.mTvRate.performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    private void answer(Intent intent) {
        // A ResolveInfo with a package and class name is enough for the package manager to report
        // the intent as handled.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void adsShowTheBannerAndTheInterstitialFiveSecondsLaterButNotOnTheBillPath() {
        // On a normal open the banner shows and the interstitial is loaded; it stops reporting
        // loaded at the 5000 ms mark, not at 4900.
        assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
        assertTrue(activity.mInterstitialAd.isLoaded());
        idleFor(4900);
        assertTrue(activity.mInterstitialAd.isLoaded());
        idleFor(100);
        assertFalse(activity.mInterstitialAd.isLoaded());

        // Opened with ADD_BILL_ACTION, the screen hides the banner and never creates the
        // interstitial.
        SettingsActivity bill = open(new Intent(app, SettingsActivity.class)
                .setAction(Constants.ACTION.ADD_BILL_ACTION));
        assertEquals(View.GONE, bill.mAdView.getVisibility());
        assertNull(bill.mInterstitialAd);
    }
}
