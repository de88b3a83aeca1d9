/*
 * Runs the settings screen that starts, stops and tunes a floating cat overlay run by
 * FloatingViewService. On API 23 and later, onCreate first sends the user to the overlay
 * permission screen, and initializeView runs only once that permission is held, either at once or
 * from onActivityResult. The enable switch starts or stops the service and binds to it. The bound
 * reference is then used by the seek bars and cat buttons to push size, transparency and cat
 * changes live. Each setting is also saved through one shared preferences editor, and most
 * controls show a guide dialog while the switch is off.
 */
package newlife.apps.catsfloating;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import newlife.apps.catsfloating.cats.BlackCats;
import newlife.apps.catsfloating.cats.BrownCats;
import newlife.apps.catsfloating.cats.PinkCats;
import newlife.apps.catsfloating.cats.WhiteCats;
import newlife.apps.catsfloating.cats.YellowCats;
import newlife.apps.catsfloating.utils.BillAppManage;
import newlife.apps.catsfloating.utils.Constants;

/**
 * One onProgressChanged callback serves all three seek bars and tells them apart by view id.
 */
public class SettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Preference keys under which the raw seek bar progress values are stored.
     */
    public static final String SETTINGS_SIZE = "settings_size";
    public static final String SETTINGS_TRANSPARENT = "settings_transparent";
    public static final String SETTINGS_VOLUME = "settings_volume";
    /**
     * Serves as the sound bar's maximum and as the value restored when the speaker icon turns
     * sound back on.
     */
    public static final int MAX_VOLUME = 50;
    /**
     * Request codes matched in onActivityResult to tell the permission screen's result from the
     * billing result.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private static final int CODE_BILL_IN_APP = 1711;
    @BindView(R.id.switch_enable) Switch mEnableSwitch;
    @BindView(R.id.sb_settings_size) SeekBar mSbSizeView;
    @BindView(R.id.sb_settings_transparent) SeekBar mSbTransparentView;
    @BindView(R.id.sb_settings_sound) SeekBar mSbSoundView;
    @BindView(R.id.bt_settings_sound) ImageView mIvSound;
    @BindView(R.id.tv_settings_share) TextView mTvShare;
    @BindView(R.id.tv_settings_rate) TextView mTvRate;
    @BindView(R.id.cat_yellow_info) ImageView mIvCatYellow;
    @BindView(R.id.cat_black_info) ImageView mIvCatBlack;
    @BindView(R.id.cat_pink_info) ImageView mIvCatPink;
    @BindView(R.id.cat_white_info) ImageView mIvCatWhite;
    @BindView(R.id.cat_brown_info) ImageView mIvCatBrown;
    @BindView(R.id.adView) AdView mAdView;
    /**
     * Set in onServiceConnected and cleared when the switch turns off, so it is null until a bind
     * answers and every use checks it.
     */
    FloatingViewService mCatsService;
    SharedPreferences mSettingsPref;
    /**
     * One editor shared by all handlers; each change is written with commit(), which writes
     * synchronously.
     */
    SharedPreferences.Editor mEditorPref;
    /**
     * Built once in initializeView and reused by showPopup.
     */
    AlertDialog alertDialog;
    BillAppManage mBillAppManage;
    InterstitialAd mInterstitialAd;
    /**
     * Keeps the service object from the local binder so this activity can call it directly.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FloatingViewService.LocalBinder binder = (FloatingViewService.LocalBinder) service;
            mCatsService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so initializeView can restore the stored positions.
        mSettingsPref = PreferenceManager.getDefaultSharedPreferences(this);
        mEditorPref = mSettingsPref.edit();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.switch_layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        setContentView(R.layout.activity_main);
        // Before API 23 the overlay permission comes with installation, so views are set up at
        // once. Otherwise setup waits for the result of the system permission screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
            } else {
                initializeView();
            }
        } else {
            initializeView();
        }
    }

    /**
     * Binds the views and wires every control. It needs setContentView to have run first and runs
     * only while the overlay permission is available.
     */
    private void initializeView() {
        ButterKnife.bind(this);
        // A service still running from an earlier session shows the switch as on and is bound
        // again to regain its reference. The listener is attached only after this, so setChecked
        // here sends no second start.
        if (isMyServiceRunning(FloatingViewService.class)) {
            mEnableSwitch.setChecked(true);
            Intent intent = new Intent(SettingsActivity.this, FloatingViewService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starting keeps the service alive apart from the binding, and binding with the
                // same intent delivers the reference through mConnection.
                if (isChecked) {
                    Intent intent = new Intent(SettingsActivity.this, FloatingViewService.class);
                    intent.setAction(Constants.ACTION.START_FOREGROUND_ACTION);
                    startService(intent);
                    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                } else {
                    unBindService();
                    // The stopped service is not used again; the next switch on binds anew.
                    mCatsService = null;
                    Intent intent = new Intent(SettingsActivity.this, FloatingViewService.class);
                    // Stopping is requested as an action on a start intent.
                    intent.setAction(Constants.ACTION.STOP_FOREGROUND_ACTION);
                    startService(intent);
                }
            }
        });
        // Defaults when nothing is stored are size 5, transparency 100 and full volume.
        int size = mSettingsPref.getInt(SETTINGS_SIZE, 5);
        mSbSizeView.setProgress(size);
        int transparent = mSettingsPref.getInt(SETTINGS_TRANSPARENT, 100);
        mSbTransparentView.setProgress(transparent);
        int volume = mSettingsPref.getInt(SETTINGS_VOLUME, MAX_VOLUME);
        // A SeekBar's default maximum is 100, so a stored volume of at most 50 survives being set
        // before setMax.
        mSbSoundView.setProgress(volume);
        mSbSoundView.setMax(MAX_VOLUME);
        if (volume > 0) {
            mIvSound.setImageResource(R.drawable.ic_volume_up);
        } else {
            mIvSound.setImageResource(R.drawable.ic_volume_off);
        }
        // The speaker icon toggles sound between 0 and MAX_VOLUME, or shows the guide while the
        // switch is off.
        mIvSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEnableSwitch.isChecked()) {
                    showPopup();
                } else {
                    int volume = mSettingsPref.getInt(SETTINGS_VOLUME, MAX_VOLUME);
                    if (volume > 0) {
                        mIvSound.setImageResource(R.drawable.ic_volume_off);
                        mEditorPref.putInt(SETTINGS_VOLUME, 0);
                        // setProgress also fires onProgressChanged, which writes the same value
                        // and icon again.
                        mSbSoundView.setProgress(0);
                    } else {
                        mIvSound.setImageResource(R.drawable.ic_volume_up);
                        mEditorPref.putInt(SETTINGS_VOLUME, MAX_VOLUME);
                        mSbSoundView.setProgress(MAX_VOLUME);
                    }
                    mEditorPref.commit();
                }
            }
        });

        // These are attached only after the stored values are restored, so the setProgress calls
        // above trigger no popups or writes.
        mSbSizeView.setOnSeekBarChangeListener(this);
        mSbTransparentView.setOnSeekBarChangeListener(this);
        mSbSoundView.setOnSeekBarChangeListener(this);

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Use Guide");
        alertDialog.setMessage("You need to turn ON Switch to use this function.");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mBillAppManage = new BillAppManage(this);
        // Launched with the billing action, the purchase flow starts after 500 ms and no ads are
        // requested.
        if (Constants.ACTION.ADD_BILL_ACTION.equals(getIntent().getAction())) {
            Handler delay = new Handler();
            delay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBillAppManage.requestBill(SettingsActivity.this);
                }
            }, 500);
        } else {
            addAd();
        }

    }

    /**
     * Runs for user and programmatic changes alike, because fromUser is not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the switch is off, the bar still moves, but nothing is saved or sent and the guide
        // opens.
        if (!mEnableSwitch.isChecked()) {
            showPopup();
        } else {
            switch (seekBar.getId()) {
                case R.id.sb_settings_size:
                    int maxSize = 10;
                    // Maps progress to a scale. For example, 0 gives (0 + 5) / 10 = 0.5, 5 gives
                    // 1.0 and 10 gives 1.5.
                    float size = (progress + maxSize / 2f) / maxSize;
                    // Until the service has answered the binding, the value is only saved.
                    if (mCatsService != null) {
                        mCatsService.updateCatSize(size);
                    }
                    // The raw progress is stored, not the computed scale, so restoring only needs
                    // setProgress.
                    mEditorPref.putInt(SETTINGS_SIZE, progress);
                    break;
                case R.id.sb_settings_transparent:
                    int maxTransparent = 100;
                    // Progress 100 gives full opacity 1.0, and 40 gives 0.4.
                    float transparent = progress / (float) maxTransparent;
                    if (mCatsService != null) {
                        mCatsService.updateCatTransparent(transparent);
                    }
                    mEditorPref.putInt(SETTINGS_TRANSPARENT, progress);
                    break;
                case R.id.sb_settings_sound:
                    // Sound is only stored and shown by the icon. Nothing is sent to the service
                    // here.
                    if (progress == 0) {
                        mIvSound.setImageResource(R.drawable.ic_volume_off);
                    } else {
                        mIvSound.setImageResource(R.drawable.ic_volume_up);
                    }
                    mEditorPref.putInt(SETTINGS_VOLUME, progress);
                    break;
            }
            // One commit covers whichever case ran.
            mEditorPref.commit();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //region View Actions
    public void selectCat(View view) {
        // Cats can be chosen only while the switch is on.
        if (!mEnableSwitch.isChecked()) {
            showPopup();
        } else {
            int id = view.getId();
            // A stored 0 under settings_bill, also the default, locks the pink, white and brown
            // cats and starts the purchase flow instead.
            int isAcceptedBill = mSettingsPref.getInt("settings_bill", 0);
            if (id == R.id.cat_pink_info || id == R.id.cat_white_info
                    || id == R.id.cat_brown_info) {
                if (isAcceptedBill == 0) {
                    mBillAppManage.requestBill(this);
                    return;
                }
            }
            // Until the service has answered the binding, a tap on a cat does nothing.
            if (mCatsService == null) {
                return;
            }
            // All buttons are reset first so that only the chosen cat shows its selected image.
            resetButtonCats();
            switch (id) {
                case R.id.cat_yellow_info:
                    // Each cat object receives the service instance and replaces the current cat
                    // in the service.
                    mCatsService.updateCat(new YellowCats(mCatsService));
                    mIvCatYellow.setImageResource(R.drawable.ic_cat_select_yellow);
                    break;
                case R.id.cat_black_info:
                    mCatsService.updateCat(new BlackCats(mCatsService));
                    mIvCatBlack.setImageResource(R.drawable.ic_cat_select_black);
                    break;
                case R.id.cat_pink_info:
                    mCatsService.updateCat(new PinkCats(mCatsService));
                    mIvCatPink.setImageResource(R.drawable.ic_cat_select_pink);
                    break;
                case R.id.cat_white_info:
                    mCatsService.updateCat(new WhiteCats(mCatsService));
                    mIvCatWhite.setImageResource(R.drawable.ic_cat_select_white);
                    break;
                case R.id.cat_brown_info:
                    mCatsService.updateCat(new BrownCats(mCatsService));
                    mIvCatBrown.setImageResource(R.drawable.ic_cat_select_brown);
                    break;
            }
        }
    }

    public void resetButtonCats() {
        mIvCatYellow.setImageResource(R.drawable.ic_cat_yellow);
        mIvCatBlack.setImageResource(R.drawable.ic_cat_black);
        mIvCatPink.setImageResource(R.drawable.ic_cat_pink);
        mIvCatWhite.setImageResource(R.drawable.ic_cat_white);
        mIvCatBrown.setImageResource(R.drawable.ic_cat_brown);
    }

    /**
     * Shares the app's store page as plain text through a chooser. Any failure is ignored.
     */
    public void actionShare(View view) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSubject = "Cat Floating";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, storeLink);
            startActivity(Intent.createChooser(sharingIntent, "Share via..."));
        } catch (Exception e) {

        }
    }

    /**
     * Tries the store app's market scheme first. With no app to handle it,
     * ActivityNotFoundException falls back to the web page.
     */
    public void actionRate(View view) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        }

    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used. The permission is checked again, and setup either continues or
        // the screen closes.
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                initializeView();
            } else { //Permission is not available
                Toast.makeText(this,
                        "Draw over other app permission not available. Closing the application",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == CODE_BILL_IN_APP) {
            // The billing result is only logged.
            Log.d("THANG", "onActivityResult In-app Billing");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks for the class name among the services reported as running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The check keeps repeated calls from reopening a dialog that is already up.
     */
    public void showPopup() {
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the binding whenever the screen leaves view.
        unBindService();
    }

    @Override
    protected void onDestroy() {
        // Not created when the overlay permission was refused
        if (mBillAppManage != null) {
            mBillAppManage.destroy();
        }
        super.onDestroy();
    }

    /**
     * unbindService throws when nothing is bound. Swallowing it lets this run whether or not a
     * bind happened.
     */
    private void unBindService() {
        try {
            unbindService(mConnection);
        } catch (Exception e) {

        }
    }

    //region Google AdMob
    public void addAd() {
        // Requests the banner ad. It becomes visible only once the interstitial has loaded.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(SettingsActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner shows and the interstitial is scheduled only after the interstitial
                // load succeeds.
                mAdView.setVisibility(View.VISIBLE);
                displayInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        // Avoids a second request while one is pending or an ad is already loaded.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(adRequestBuilder.build());
        }
    }

    /**
     * Shows a loaded interstitial 5 seconds later. If nothing has loaded, nothing happens.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            Handler delay = new Handler();
            delay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, 5000);
        }
    }
    //endregion
}
