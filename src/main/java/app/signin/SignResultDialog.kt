/*
 * Dialog that reports the coins earned and the state of seven daily sign-in slots. onCreate first
 * optionally attaches a native ad, then fills in the coin text, the close button and the slots
 * from SignInManager's record and signed-day count. When AdConfig.isSigninNative() is true, the ad
 * request waits for the container's first layout so that its measured width can be passed. The
 * request is also tied to the fragment's view lifecycle owner and to the given scene.
 */
package app.signin

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.config.AdConfig
import app.dialog.base.BaseDialog
import app.startup.RemoteConfigManager
import app.ui.sign.SignItemView

import com.cyc.walker.R

import logging.Logger

import app.signin.SignInManager

import kaye.anz.bi.qd.fe.BaseFragment

/**
 * fragment.requireActivity() runs during construction, so the fragment must already be attached;
 * coinNum defaults to 0 when not given.
 */
class SignResultDialog(private val fragment: BaseFragment, private val coinNum: Long = 0, private val scene: BoostType) :
  BaseDialog<SignResultDialog>(fragment.requireActivity(), SignResultDialog::class.java.name) {
  override fun getContentLayout(): Int {
    return step.counter.smart.walk.android.R.layout.sign_result_dialog
  }

  override fun onCreate() {
    super.onCreate()
    setBackPressEnable(true)
    // The `as` cast throws ClassCastException if the config returned for key 0 is not an AdConfig.
    val adConfig = (RemoteConfigManager.getOrCreateConfig(0) as AdConfig)
    if (adConfig.isSigninNative()) {
      val adContainer = contentView.findViewById<FrameLayout>(R.id.ad_container)
      // Load the native ad once the container is laid out, so its width is known.
      adContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          v: View?, left: Int, top: Int, right: Int, bottom: Int,
          oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
          // Posting defers the ad call until after the current layout pass, when the container
          // width read below has been set.
          contentView.post {
            AdLauncher.showContainerAd(
              this@SignResultDialog.activity,
              fragment.viewLifecycleOwner,
              AdLauncher.getNativeAdKey(AdSplashType.OTHER_NATIVE),
              contentView.findViewById<FrameLayout>(R.id.ad_container),
              null,
              null,
              contentView.findViewById<FrameLayout>(R.id.ad_container).width,
              scene,
              null
            )
          }
          // Removing the listener in its first callback means later layout changes request no
          // further ads.
          adContainer.removeOnLayoutChangeListener(this)
        }
      })
    }
    contentView.findViewById<TextView>(R.id.tv_coin_num).text =
      fragment.getString(step.counter.smart.walk.android.R.string.sign_coin_num, coinNum)
    contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
      dismiss()
    }
    val signData= SignInManager.signRecord
    Logger.log(TAG, "signdata $signData  $coinNum")
    // Slot i gets count >= i as its second flag; with count 3, slots 0 to 3 get true and slots 4
    // to 6 get false, and slot 0 gets true for any non-negative count.
    val count = SignInManager.getSignedDays()
    contentView.findViewById<SignItemView>(R.id.sign_item0).setSignedIn(
      signData.isDay0Signed,
      count >= 0
    )
    contentView.findViewById<SignItemView>(R.id.sign_item1).setSignedIn(
      signData.isDay1Signed,
      count >= 1
    )
    contentView.findViewById<SignItemView>(R.id.sign_item2).setSignedIn(
      signData.isDay2Signed,
      count >= 2
    )
    contentView.findViewById<SignItemView>(R.id.sign_item3).setSignedIn(
      signData.isDay3Signed,
      count >= 3
    )
    contentView.findViewById<SignItemView>(R.id.sign_item4).setSignedIn(
      signData.isDay4Signed,
      count >= 4
    )
    contentView.findViewById<SignItemView>(R.id.sign_item5).setSignedIn(
      signData.isDay5Signed,
      count >= 5
    )
    contentView.findViewById<SignItemView>(R.id.sign_item6).setSignedIn(
      signData.isDay6Signed,
      count >= 6
    )
  }

  companion object {
    private const val TAG = "GnSzuucWepvJVB"
  }
}
