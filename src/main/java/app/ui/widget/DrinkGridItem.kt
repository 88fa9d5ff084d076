/*
 * A ConstraintLayout cell for a drink grid that inflates its own child layout and shows one of
 * several looks by switching child visibility, background drawable and clickability. drinkState
 * and coinState hold the last state set through these methods. Construction reads styled
 * attributes for text, text colour and an optional layout name, then inflates; onFinishInflate
 * then applies the colour and sets the text. setDrinkCoinShaking reads the coin reward from remote
 * config, and setGuideDrunkState reads drink and coin counts from user prefs to decide whether the
 * cup animation plays or pauses.
 */
package app.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import app.ad.key.RemoteRewardConfig
import app.startup.RemoteConfigManager
import com.airbnb.lottie.LottieAnimationView
import com.cyc.walker.R
import userdata.UserPrefs
import app.drink.state.DrinkState
import vu.opl.ys.wn.vx.drink.CoinState
import step.counter.smart.walk.android.R as AppR

@SuppressLint("CustomViewStyleable")
class DrinkGridItem(context: Context, set: AttributeSet? = null) :
    ConstraintLayout(context, set, 0) {
    /**
     * Filled from the styled attribute in init, then replaced in onFinishInflate.
     */
    private var itemText: String? = null
    /**
     * Filled from the styled attribute; when present it colours both item_text and
     * drink_item_text.
     */
    private var colorStateList: ColorStateList? = null
    var drinkState: DrinkState =
        DrinkState.HAD_NOT_DRUNK

    var coinState: CoinState =
        CoinState.COIN_HIDE

    /**
     * Hides every coin view and the guide text and sets the had-drink background; drinkState and
     * clickability are left as they were.
     */
    fun setDrinkCoinHide() {
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
        hideCoin()
        coinState = CoinState.COIN_HIDE
        findViewById<TextView>(R.id.drink_guide_text).visibility =
            GONE
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
        this.background = AppCompatResources.getDrawable(
            context,
            AppR.drawable.bg_item_had_drink
        )
    }

    /**
     * Shows the animated coin instead of the static image, makes the cell clickable and prints the
     * reward amount as its text.
     */
    fun setDrinkCoinShaking() {
        showCoin()
        coinState = CoinState.COIN_SHAKING
        findViewById<LottieAnimationView>(R.id.drink_coin_anim).visibility = VISIBLE
        findViewById<ImageView>(R.id.drink_item_img).visibility = GONE
        findViewById<LottieAnimationView>(R.id.drink_cup_anim).visibility = GONE
        findViewById<TextView>(R.id.drink_guide_text).visibility = GONE
        findViewById<TextView>(R.id.drink_item_text).visibility = VISIBLE
        isClickable = true
        // The cast throws ClassCastException if getOrCreateConfig returns another type for this
        // argument.
        val coinReward = (RemoteConfigManager.getOrCreateConfig(
            2
        ) as RemoteRewardConfig).drinkWaterCoinReward
        findViewById<TextView>(R.id.drink_item_text).text = coinReward.toString()
    }

    /**
     * showCoin turns the text on, but it is hidden again below, so only the static image shows on
     * the coin background; clickability is left unchanged.
     */
    fun setDrinkCoinShow() {
        showCoin()
        findViewById<LottieAnimationView>(R.id.drink_coin_anim).visibility = GONE
        findViewById<ImageView>(R.id.drink_item_img).visibility = VISIBLE
        findViewById<LottieAnimationView>(R.id.drink_cup_anim).visibility = GONE
        coinState = CoinState.COIN_SHOW
        this.background = AppCompatResources.getDrawable(
            context,
            AppR.drawable.bg_drink_coin
        )
        findViewById<TextView>(R.id.drink_guide_text).visibility = GONE
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
    }


    /**
     * Only starts playback; the cup animation is made visible by setGuideDrunkState.
     */
    fun playDrinkGuideAnim() {
        findViewById<LottieAnimationView>(R.id.drink_cup_anim).playAnimation()
    }

    /**
     * Hides three views, while showCoin shows only two, so callers set drink_coin_anim themselves.
     */
    private fun hideCoin() {
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
        findViewById<ImageView>(R.id.drink_item_img).visibility = GONE
        findViewById<LottieAnimationView>(R.id.drink_coin_anim).visibility = GONE
    }

    private fun showCoin() {
        findViewById<TextView>(R.id.drink_item_text).visibility = VISIBLE
        findViewById<ImageView>(R.id.drink_item_img).visibility = VISIBLE
    }

    /**
     * Shows the cup animation and the guide text on the empty-cup background and makes the cell
     * clickable.
     */
    fun setGuideDrunkState() {
        hideCoin()
        drinkState = DrinkState.GUIDE_TO_DRINK
        isClickable = true
        findViewById<LottieAnimationView>(R.id.drink_coin_anim).setVisibility(GONE)
        findViewById<ImageView>(R.id.drink_item_img).setVisibility(GONE)
        findViewById<LottieAnimationView>(R.id.drink_cup_anim).visibility = VISIBLE
        findViewById<TextView>(R.id.drink_item_text).setVisibility(GONE)
        findViewById<TextView>(R.id.drink_guide_text).visibility =
            VISIBLE
        background = AppCompatResources.getDrawable(
            context,
            AppR.drawable.bg_drink_cup_null
        )
        // Both counts read as 0 when the key is missing.
        val store = UserPrefs.store
        val userDrink =
            store.get<Int>("key_drink_had_drink_count", 0)
        // With 3 drinks and 1 coin collected, the cup animation pauses; with 0 drinks, or with the
        // coins caught up, it plays.
        val coinFinish =
            store.get<Int>("key_drink_coin_finish_count", 0)
        // The cup animation is paused while fewer coins were collected than drinks were taken.
        if (coinFinish < userDrink && userDrink != 0) findViewById<LottieAnimationView>(R.id.drink_cup_anim).pauseAnimation() else findViewById<LottieAnimationView>(
            R.id.drink_cup_anim
        ).playAnimation()
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
    }

    /**
     * A finished cell: not clickable, every child view hidden and the had-drink background;
     * coinState is left unchanged.
     */
    fun setHadDrunkState() {
        drinkState = DrinkState.HAD_DRUNK
        isClickable = false
        findViewById<LottieAnimationView>(R.id.drink_coin_anim).visibility = GONE
        findViewById<ImageView>(R.id.drink_item_img).visibility = GONE
        findViewById<LottieAnimationView>(R.id.drink_cup_anim).visibility = GONE
        hideCoin()
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
        background = AppCompatResources.getDrawable(
            context,
            AppR.drawable.bg_item_had_drink
        )
        findViewById<TextView>(R.id.drink_item_text).visibility = GONE
    }

    /**
     * The default look: not clickable, with coin, cup and guide views hidden on the not-drunk
     * background.
     */
    fun setNotDrunkState() {
        drinkState = DrinkState.HAD_NOT_DRUNK
        isClickable = false
        findViewById<LottieAnimationView>(R.id.drink_coin_anim).visibility = GONE
        findViewById<ImageView>(R.id.drink_item_img).visibility = GONE
        findViewById<LottieAnimationView>(R.id.drink_cup_anim).visibility = GONE
        findViewById<TextView>(R.id.drink_guide_text).visibility =
            GONE
        hideCoin()
        background = AppCompatResources.getDrawable(
            context,
            AppR.drawable.bg_item_not_drink
        )
    }

    /**
     * Called once the layout inflated in init is in place, so the child views can be found here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<TextView>(R.id.drink_item_text).text = itemText
        if (colorStateList != null) {
            // colorStateList is a mutable property, so Kotlin will not smart-cast it after the
            // null check and the explicit cast is needed.
            findViewById<TextView>(R.id.item_text).setTextColor(colorStateList as ColorStateList)
            findViewById<TextView>(R.id.drink_item_text).setTextColor(colorStateList as ColorStateList)
        }
        // The attribute text set above is replaced here by the default_thousand string.
        val string = context.getString(AppR.string.default_thousand)
        setItemText(string)
    }

    /**
     * Keeps the text in itemText and shows it in drink_item_text at once.
     */
    private fun setItemText(param: String?) {
        itemText = param
        findViewById<TextView>(R.id.drink_item_text).text = itemText
    }

    /**
     * Runs after the property initializers above, so the itemText and colorStateList read here are
     * kept for onFinishInflate.
     */
    init {
        // Default style attribute and resource are both 0, so only values given in the XML
        // attribute set, including any style it names, are read.
        val ta = context.obtainStyledAttributes(
            set, R.styleable._DrinkGridItem, 0, 0
        )
        if (ta.hasValue(R.styleable._DrinkGridItem_drink_item_1_text)) itemText =
            ta.getString(R.styleable._DrinkGridItem_drink_item_1_text)
        if (ta.hasValue(R.styleable._DrinkGridItem_drink_item_2_color)) colorStateList =
            ta.getColorStateList(R.styleable._DrinkGridItem_drink_item_2_color)
        // An optional layout name that replaces the default item layout.
        val layoutResName = ta.getString(R.styleable._DrinkGridItem_drink_item_0_layout)
        // All values are copied out before the TypedArray is recycled, since it must not be read
        // afterwards.
        ta.recycle()
        var layoutResId = AppR.layout.drink_grid_item
        if (!TextUtils.isEmpty(layoutResName)) {
            // getIdentifier returns 0 when the package has no layout by that name, and then the
            // default layout is kept.
            val resId: Int = context.resources.getIdentifier(
                layoutResName,
                "layout",
                context.packageName
            )
            if (resId != 0) layoutResId = resId
        }
        // attachToRoot is true, so the inflated views become children of this layout and every
        // findViewById above finds them.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true)
    }
}
