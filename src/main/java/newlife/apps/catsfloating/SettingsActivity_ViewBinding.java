/*
 * Fills SettingsActivity's view fields by looking up each id under a root view and casting it to
 * the field's type. A missing view or wrong type fails with an error naming the field. unbind
 * nulls every field and can run only once per binding.
 */
package newlife.apps.catsfloating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The window's decor view is the search root, so views in the action bar's custom layout are
    // found as well as those in the content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup takes the id, a field description used in the error message, and the expected
    // class.
    target.mEnableSwitch = Utils.findRequiredViewAsType(source, R.id.switch_enable, "field 'mEnableSwitch'", Switch.class);
    target.mSbSizeView = Utils.findRequiredViewAsType(source, R.id.sb_settings_size, "field 'mSbSizeView'", SeekBar.class);
    target.mSbTransparentView = Utils.findRequiredViewAsType(source, R.id.sb_settings_transparent, "field 'mSbTransparentView'", SeekBar.class);
    target.mSbSoundView = Utils.findRequiredViewAsType(source, R.id.sb_settings_sound, "field 'mSbSoundView'", SeekBar.class);
    target.mIvSound = Utils.findRequiredViewAsType(source, R.id.bt_settings_sound, "field 'mIvSound'", ImageView.class);
    target.mTvShare = Utils.findRequiredViewAsType(source, R.id.tv_settings_share, "field 'mTvShare'", TextView.class);
    target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_settings_rate, "field 'mTvRate'", TextView.class);
    target.mIvCatYellow = Utils.findRequiredViewAsType(source, R.id.cat_yellow_info, "field 'mIvCatYellow'", ImageView.class);
    target.mIvCatBlack = Utils.findRequiredViewAsType(source, R.id.cat_black_info, "field 'mIvCatBlack'", ImageView.class);
    target.mIvCatPink = Utils.findRequiredViewAsType(source, R.id.cat_pink_info, "field 'mIvCatPink'", ImageView.class);
    target.mIvCatWhite = Utils.findRequiredViewAsType(source, R.id.cat_white_info, "field 'mIvCatWhite'", ImageView.class);
    target.mIvCatBrown = Utils.findRequiredViewAsType(source, R.id.cat_brown_info, "field 'mIvCatBrown'", ImageView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the activity.
    this.target = null;

    target.mEnableSwitch = null;
    target.mSbSizeView = null;
    target.mSbTransparentView = null;
    target.mSbSoundView = null;
    target.mIvSound = null;
    target.mTvShare = null;
    target.mTvRate = null;
    target.mIvCatYellow = null;
    target.mIvCatBlack = null;
    target.mIvCatPink = null;
    target.mIvCatWhite = null;
    target.mIvCatBrown = null;
    target.mAdView = null;
  }
}
