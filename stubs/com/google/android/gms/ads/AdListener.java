// Stand-in for the ad service's ad listener (see AdView here), for the app to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
