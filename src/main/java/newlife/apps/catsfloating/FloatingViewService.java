/*
 * Shows a floating cat as two overlay windows, an animation view and the current cat view, added
 * through the window manager, and keeps them alive as a sticky foreground service with a custom
 * notification whose buttons send intents back to this service. onCreate must run first: it
 * registers the screen receiver, builds both views and creates the RemoteViews that
 * createNotification and updateCat later edit. onStartCommand dispatches on the intent action:
 * start posts the notification and begins the cat's UI loop, colour actions swap the cat after a
 * one-second delay, and stop removes the windows and ends the service. The screen receiver removes
 * the windows on screen off and re-adds them five seconds after screen on.
 */
package newlife.apps.catsfloating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import newlife.apps.catsfloating.animation.AnimationCatView;
import newlife.apps.catsfloating.cats.BlackCats;
import newlife.apps.catsfloating.cats.BrownCats;
import newlife.apps.catsfloating.cats.CatBaseView;
import newlife.apps.catsfloating.cats.PinkCats;
import newlife.apps.catsfloating.cats.WhiteCats;
import newlife.apps.catsfloating.cats.YellowCats;
import newlife.apps.catsfloating.utils.Constants;

public class FloatingViewService extends Service {

    private static final String LOG_TAG = "FloatingViewService";
    private final IBinder mBinder = new LocalBinder();
    /**
     * Static, so code outside the service can reach the cat now shown; each updateCat swap
     * replaces it.
     */
    public static CatBaseView mCurrentCatView;
    private WindowManager mWindowManager;
    /**
     * Shared notification layout: createNotification wires its buttons, and updateCat changes its
     * icons and redraws through builder.
     */
    RemoteViews contentView;
    /**
     * Assigned only in createNotification, which runs on the start action; updateCat rebuilds the
     * notification from it.
     */
    NotificationCompat.Builder builder;
    Notification notification;
    /**
     * Created with the service so onCreate can register it and onDestroy can unregister it and
     * drop its pending re-adds.
     */
    CatBroadCastReceiver mScreenStateReceiver = new CatBroadCastReceiver();
    private AnimationCatView mAnimationView;
    NotificationManager mNotificationManager;
    SharedPreferences mSettingsPref;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //init BroadCast ReceiverS
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStateReceiver, screenStateFilter);
        //init cat views
        mAnimationView = new AnimationCatView(this);
        mCurrentCatView = new YellowCats(this);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Both windows take the cat's layout params, so the animation overlay starts at the cat's
        // position; the screen-on re-add uses the same order and params.
        mWindowManager.addView(mAnimationView.getView(), mCurrentCatView.getParams());
        mWindowManager.addView(mCurrentCatView.getView(), mCurrentCatView.getParams());
        contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
        mSettingsPref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public AnimationCatView getAnimationView() {
        return mAnimationView;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 0 is also the value when the key is absent; with 0 the brown, pink and white actions
        // open the settings screen instead of switching, while yellow and black always switch.
        int billAccepted = mSettingsPref.getInt("settings_bill", 0);
        // An empty action matches no constant, so a null intent (the system restarting a sticky
        // service) only reaches the panel-closing step; a null action is handled because each
        // equals is called on the constant.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        if (Constants.ACTION.START_FOREGROUND_ACTION.equals(action)) {
            Log.i(LOG_TAG, "Received Start Foreground Intent ");
            // The same ID is passed to notify() in updateCat, so that switching
            // cats redraws this same foreground notification.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, createNotification());
            // Starts the cat's periodic update 10 ms later; the same post follows every re-add in
            // updateCat and the screen receiver.
            mCurrentCatView.handlerUpdateUI.postDelayed(mCurrentCatView.updateUI, 10);
        } else if (Constants.ACTION.CAT_YELLOW.equals(action)) {
            updateCat(new YellowCats(FloatingViewService.this));
            Log.i(LOG_TAG, "Clicked CAT_YELLOW");
        } else if (Constants.ACTION.CAT_BLACK.equals(action)) {
            updateCat(new BlackCats(FloatingViewService.this));
            Log.i(LOG_TAG, "Clicked CAT_BLACK");
        } else if (Constants.ACTION.CAT_BROWN.equals(action)) {
            if(billAccepted == 0){
                startSettingsBill();
            }else {
                updateCat(new BrownCats(FloatingViewService.this));
            }
            Log.i(LOG_TAG, "Clicked CAT_BROWN");
        } else if (Constants.ACTION.CAT_PINK.equals(action)) {
            if(billAccepted == 0){
                startSettingsBill();
            }else {
                updateCat(new PinkCats(FloatingViewService.this));
            }
            Log.i(LOG_TAG, "Clicked CAT_PINK");
        } else if (Constants.ACTION.CAT_WHITE.equals(action)) {
            if(billAccepted == 0){
                startSettingsBill();
            }else {
                updateCat(new WhiteCats(FloatingViewService.this));
            }
            Log.i(LOG_TAG, "Clicked CAT_WHITE");
        } else if (Constants.ACTION.STOP_FOREGROUND_ACTION.equals(action)) {
            // Notification goes first, then the windows, then the service stops; onDestroy then
            // unregisters the screen receiver.
            stopForeground(true);
            dismissViews();
            stopSelf();
        }
        //hide Notification Panel
        try{
            // Sent after every action, colour clicks included, so the shade collapses and the cat
            // is visible; a failure is only logged.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
        }catch (Exception ex){
            Log.i(LOG_TAG,"Do not hide Notification Panel");
        }
        // START_STICKY makes the system restart the service after it is killed, with a null intent
        // handled by the empty-action default.
        return START_STICKY;
    }


    /**
     * Both views get the same scale so the animation overlay keeps matching the cat; the
     * transparency method below does the same.
     */
    public void updateCatSize(float scale) {
        mCurrentCatView.updateCatSize(scale);
        mAnimationView.updateCatSize(scale);
    }

    public void updateCatTransparent(float alpha) {
        mCurrentCatView.updateCatTransparent(alpha);
        mAnimationView.updateCatTransparent(alpha);
    }

    /**
     * The Handler binds to the calling thread's looper, the main thread when called from
     * onStartCommand. One second later it stops the old cat's sound, restores its unselected icon,
     * detaches it, moves the new cat to the same spot, marks it selected, redraws the notification
     * under the foreground ID, then inits and re-attaches it. Two quick clicks post two runnables
     * that run in order, the second starting from the cat the first installed.
     */
    public void updateCat(final CatBaseView nextCat) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mCurrentCatView.initSound(false);
                //unselect current cat in notification
                contentView.setImageViewResource(mCurrentCatView.getColorAnimation().idImageView, mCurrentCatView.getColorAnimation().idImageDrawable);
                mCurrentCatView.dismissViews();
                // While the screen is off or its windows wait to come back, the cat is only
                // swapped, and the screen-on re-add shows the new one.
                boolean shown = mCurrentCatView.getView().getParent() != null;
                if (shown) {
                    mWindowManager.removeView(mCurrentCatView.getView());
                }
                // Copied before mCurrentCatView is reassigned; for example an old cat at x=120,
                // y=300 makes the new cat appear at 120, 300.
                nextCat.getParams().x = mCurrentCatView.getParams().x;
                nextCat.getParams().y = mCurrentCatView.getParams().y;
                mCurrentCatView = nextCat;
                // The animation view is reused across every cat; only play is called on it here.
                mAnimationView.play();
                contentView.setImageViewResource(mCurrentCatView.getColorAnimation().idImageView, mCurrentCatView.getColorAnimation().idImageDrawableSelect);
                mNotificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, builder.build());
                // init runs before the window is added, and the update loop is posted only when
                // the window was attached; otherwise the screen-on runnable posts it.
                mCurrentCatView.init();
                if (shown) {
                    mWindowManager.addView(mCurrentCatView.getView(), mCurrentCatView.getParams());
                    mCurrentCatView.handlerUpdateUI.postDelayed(mCurrentCatView.updateUI, 10);
                }
            }
        }, 1000);


    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service instance from the
         * binder.
         */
        FloatingViewService getService() {
            // Return this instance so clients can call public methods
            return FloatingViewService.this;
        }
    }

    /**
     * Used by the stop action. removeView throws on a view that is not attached, as after screen
     * off; the catch lets stopForeground's follow-up stopSelf still run, though a throw on the
     * first removal skips the second.
     */
    private void dismissViews() {
        try {
            mCurrentCatView.dismissViews();
            mWindowManager.removeView(mAnimationView.getView());
            mWindowManager.removeView(mCurrentCatView.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Notification createNotification() {
        String CHANNEL_ID = "my_channel_01";
        CharSequence name = "my_channel";
        String description = "This is my channel";
        // Channels are required from API 26; creating one with an existing ID again on each start
        // action keeps the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(channel);
        }
        //Notification panel
        Intent settingsIntent = new Intent(FloatingViewService.this, SettingsActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every PendingIntent here uses request code 0; they stay distinct because their intents
        // differ by target class or action, which PendingIntent matching compares.
        PendingIntent intentSettings = PendingIntent.getActivity(FloatingViewService.this,
                0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.iv_settings, intentSettings);
        //black
        Intent blackCatIntent = new Intent(FloatingViewService.this, FloatingViewService.class);
        blackCatIntent.setAction(Constants.ACTION.CAT_BLACK);
        PendingIntent intentCatBlack = PendingIntent.getService(FloatingViewService.this,
                0, blackCatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cat_black, intentCatBlack);
        //yellow
        Intent yellowCatIntent = new Intent(FloatingViewService.this, FloatingViewService.class);
        yellowCatIntent.setAction(Constants.ACTION.CAT_YELLOW);
        PendingIntent intentCatYellow = PendingIntent.getService(FloatingViewService.this,
                0, yellowCatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cat_yellow, intentCatYellow);
        //pink
        Intent pinkCatIntent = new Intent(FloatingViewService.this, FloatingViewService.class);
        pinkCatIntent.setAction(Constants.ACTION.CAT_PINK);
        PendingIntent pPinkCatIntent = PendingIntent.getService(FloatingViewService.this,
                0, pinkCatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cat_pink, pPinkCatIntent);
        //white
        Intent whiteCatIntent = new Intent(FloatingViewService.this, FloatingViewService.class);
        whiteCatIntent.setAction(Constants.ACTION.CAT_WHITE);
        PendingIntent pWhiteCatIntent = PendingIntent.getService(FloatingViewService.this,
                0, whiteCatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cat_white, pWhiteCatIntent);
        //brown
        Intent brownCatIntent = new Intent(FloatingViewService.this, FloatingViewService.class);
        brownCatIntent.setAction(Constants.ACTION.CAT_BROWN);
        PendingIntent pBrownCatIntent = PendingIntent.getService(FloatingViewService.this,
                0, brownCatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cat_brown, pBrownCatIntent);
        builder = new NotificationCompat.Builder(FloatingViewService.this, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Ongoing and not auto-cancelled, so the control panel cannot be swiped away while the
        // service runs.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setContent(contentView);
        notification = builder.build();

        return notification;
    }

    /**
     * Launched from a service, so FLAG_ACTIVITY_NEW_TASK is required; the ADD_BILL_ACTION action
     * separates this launch from the panel's settings button, whose intent carries no action.
     */
    public void startSettingsBill() {
        Intent settingsIntent = new Intent(FloatingViewService.this, SettingsActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.setAction(Constants.ACTION.ADD_BILL_ACTION);
        startActivity(settingsIntent);
    }

    public class CatBroadCastReceiver extends BroadcastReceiver {
        /**
         * Holds the pending screen-on re-add, so screen off and onDestroy can cancel it with
         * removeCallbacksAndMessages(null).
         */
        Handler handlerDelay = new Handler();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off removes both windows and screen on re-adds them. Adding a view that is
            // still attached throws, so these events must alternate. Screen off also drops a
            // re-add still waiting, and then the windows are already gone.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                handlerDelay.removeCallbacksAndMessages(null);
                // Only the cat view's parent is checked; the animation view is removed along with
                // it.
                if (mCurrentCatView.getView().getParent() != null) {
                    mWindowManager.removeView(mAnimationView.getView());
                    mWindowManager.removeView(mCurrentCatView.getView());
                }
                // Runs whether or not the windows were removed.
                mCurrentCatView.resetView();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // For example, screen on at 0 s re-adds at 5 s; a screen off at 3 s cancels it, so
                // no window is added while the screen is dark.
                handlerDelay.postDelayed(new Runnable() {
                    public void run() {
                        mWindowManager.addView(mAnimationView.getView(), mCurrentCatView.getParams());
                        mWindowManager.addView(mCurrentCatView.getView(), mCurrentCatView.getParams());
                        mCurrentCatView.handlerUpdateUI.postDelayed(mCurrentCatView.updateUI, 10);
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. A re-add still waiting is dropped.
        unregisterReceiver(mScreenStateReceiver);
        // Cleared after unregistering so no queued re-add runs once the service is gone.
        mScreenStateReceiver.handlerDelay.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
