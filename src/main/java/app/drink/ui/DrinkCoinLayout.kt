/*
 * Shows a grid of cups in which each DrinkGridItem child's index is its cup number and each drunk
 * cup can hold a coin to collect. A tap on the cup in the guide state saves a DrinkRecord, bumps
 * the drink counter in UserPrefs and moves the guide and coins forward. A later tap on a shaking
 * coin opens an EnvelopeRewardDialog whose close callback hides that coin and bumps the
 * collected-coin counter. While attached, each drink count from DrinkRecordViewModel rebuilds the
 * cups, then the coins are rebuilt from the two UserPrefs counters.
 */
package app.drink.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.GridLayout
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ad.key.RemoteRewardConfig
import app.ad.scene.BoostType
import vu.opl.ys.wn.vx.drink.CoinState
import app.drink.data.DrinkRecord
import vu.opl.ys.wn.vx.drink.DrinkFragment
import app.drink.state.DrinkState
import app.hydration.record.ui.viewmodel.DrinkRecordViewModel
import app.ui.widget.DrinkGridItem
import events.DrinkCupChangeEvent
import userdata.UserPrefs
import androidx.lifecycle.Observer
import app.home.DrinkRecordViewModelProvider
import app.reward.dialog2.EnvelopeRewardDialog
import app.startup.RemoteConfigManager
import org.greenrobot.eventbus.EventBus

@RequiresApi(Build.VERSION_CODES.O)
class DrinkCoinLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs),
    View.OnClickListener {

    private val coinViews = SparseArray<DrinkGridItem>()
    /**
     * DrinkRecordViewModelProvider is the initializer, so the view model is only fetched on first
     * use of drinkViewModel.
     */
    private val drinkViewModelLazy = lazy(DrinkRecordViewModelProvider)

    private val drinkViewModel: DrinkRecordViewModel
        get() = drinkViewModelLazy.value

    /**
     * Applies the drink count each time the view model has loaded it.
     */
    private val recordCountObserver = Observer<Int> { drinkCount -> applyDrinkRecord(drinkCount) }

    /**
     * Set by the arming tap in showDrinkAd and cleared whenever updateDrinkStates records a drink,
     * so the first coin tap after a new drink only arms again.
     */
    var awaitingClick = false

    fun registerCoinViews() {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is DrinkGridItem) {
                view.setOnClickListener(this)
                coinViews.put(view.id, view)
            }
        }
    }

    fun showDrinkAd(i: Int) {
        // The first tap on a shaking coin only arms it; the next tap opens the reward dialog.
        if (!awaitingClick) {
            awaitingClick = true
            return
        }
        val view = getChildAt(i)
        if (view is DrinkGridItem && view.coinState == CoinState.COIN_SHAKING) {
            // The reward amount handed to the dialog is drinkWaterCoinReward from the remote
            // reward config.
            val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
            // findFragment throws if this view is not hosted in a fragment, and the cast needs
            // that fragment to be a DrinkFragment.
            EnvelopeRewardDialog(
                FragmentManager.findFragment<Fragment>(this) as DrinkFragment,
                config.drinkWaterCoinReward,
                BoostType.DRINK,
                "DrinkFragment",
                true
            ).onAdClosedCallBack {
                view.setDrinkCoinHide()
                UserPrefs.store.put(
                    "key_drink_coin_finish_count",
                    UserPrefs.store.get("key_drink_coin_finish_count", 0) + 1
                ).applyChanges()
                // The coin passes to the next cup only if that cup is already drunk; otherwise
                // updateDrinkStates starts it shaking once that cup is drunk.
                val nextCup = getChildAt(i + 1)
                if (nextCup is DrinkGridItem && nextCup.drinkState == DrinkState.HAD_DRUNK) {
                    nextCup.setDrinkCoinShaking()
                }
                EventBus.getDefault().post(DrinkCupChangeEvent())
                // When every drunk cup's coin has been collected, for example 3 drinks and 3
                // coins, cup i + 1 plays the guide animation.
                if (UserPrefs.store.get("key_drink_had_drink_count", 0) == UserPrefs.store.get("key_drink_coin_finish_count", 0)) {
                    val guideCup = getChildAt(i + 1)
                    if (guideCup is DrinkGridItem) {
                        guideCup.playDrinkGuideAnim()
                    }
                }
            }.show()
        }
    }

    /**
     * clickedId is a child index, not a view id. With clickedId 2 and 1 collected coin, cup 2
     * becomes drunk, cup 3 is guided, cups 1 and 2 show coins and cup 1 shakes; with 0 collected
     * coins, cup 0 shakes instead.
     */
    fun updateDrinkStates(clickedId: Int) {
        awaitingClick = false
        val coinCount = UserPrefs.store.get("key_drink_coin_finish_count", 0)
        val view = getChildAt(clickedId)
        if (view is DrinkGridItem) {
            view.setHadDrunkState()
        }
        val nextId = clickedId + 1
        val nextChild = getChildAt(nextId)
        if (nextChild is DrinkGridItem) {
            nextChild.setGuideDrunkState()
        }
        for (j in coinCount until nextId) {
            val shownCup = getChildAt(j)
            if (shownCup is DrinkGridItem) {
                shownCup.setDrinkCoinShow()
            }
        }
        if (coinCount == 0) {
            val firstCup = getChildAt(0)
            if (firstCup is DrinkGridItem) {
                firstCup.setDrinkCoinShaking()
            }
        } else {
            val nextCoinCup = getChildAt(coinCount)
            if (nextCoinCup is DrinkGridItem) {
                nextCoinCup.setDrinkCoinShaking()
            }
        }
    }

    /**
     * Returns early when every recorded drink already has its coin collected; the !! below throws
     * if drinkRecordCount has no value yet.
     */
    fun restoreDrinkStates() {
        val coinCount = UserPrefs.store.get("key_drink_coin_finish_count", 0)
        val recordCount = drinkViewModel.drinkRecordCount.value
        if (recordCount != null && coinCount == recordCount) {
            return
        }
        // The shaking and hiding steps run again after each coin is shown, so the last pass
        // decides: with 4 records and 2 coins, cups 0 and 1 end hidden, cup 2 shaking and cup 3
        // showing.
        for (i in 0 until recordCount!!) {
            val view = getChildAt(i)
            if (view is DrinkGridItem) {
                view.setDrinkCoinShow()
            }
            val firstCup = getChildAt(0)
            if (firstCup is DrinkGridItem) {
                if (firstCup.drinkState == DrinkState.HAD_DRUNK && coinCount == 0) {
                    firstCup.setDrinkCoinShaking()
                }
            }
            if (coinCount > 0) {
                val nextCoinCup = getChildAt(coinCount)
                if (nextCoinCup is DrinkGridItem) {
                    nextCoinCup.setDrinkCoinShaking()
                }
                for (j in 0 until coinCount) {
                    val collectedCup = getChildAt(j)
                    if (collectedCup is DrinkGridItem) {
                        collectedCup.setDrinkCoinHide()
                    }
                }
            }
        }
    }

    /**
     * Only clears the cups and asks for an update; they are rebuilt when drinkRecordCount delivers
     * a value to recordCountObserver.
     */
    fun syncDrinkRecord() {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is DrinkGridItem) {
                view.setNotDrunkState()
            }
        }
        drinkViewModel.updateDrinkRecord()
    }

    /**
     * Marks the first drinkCount cups as drunk and guides the next one, then restores the coins.
     */
    private fun applyDrinkRecord(drinkCount: Int) {
        // Clearing first stops cups past a smaller count from staying drunk.
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is DrinkGridItem) {
                view.setNotDrunkState()
            }
        }
        for (i in 0 until drinkCount) {
            val drunkCup = getChildAt(i)
            if (drunkCup is DrinkGridItem) {
                drunkCup.setHadDrunkState()
            }
        }
        val guideCup = getChildAt(drinkCount)
        if (guideCup is DrinkGridItem) {
            guideCup.setGuideDrunkState()
        }
        restoreDrinkStates()
    }

    /**
     * Cells are matched by view id, so they need distinct ids. A drink is recorded only while the
     * count is at most 9, and the !! throws if the count has not loaded.
     */
    override fun onClick(view: View?) {
        for (i in 0 until childCount) {
            val gridItem = getChildAt(i)
            if (gridItem is DrinkGridItem) {
                if (view != null && view.id == gridItem.getId() && gridItem.drinkState == DrinkState.GUIDE_TO_DRINK) {
                    val count = drinkViewModel.drinkRecordCount.value!!
                    if (count <= 9) {
                        drinkViewModel.saveRecords(DrinkRecord())
                        UserPrefs.store.put(
                            "key_drink_had_drink_count",
                            UserPrefs.store.get("key_drink_had_drink_count", 0) + 1
                        ).applyChanges()
                        updateDrinkStates(i)
                    }
                }
                if (view != null && view.id == gridItem.getId() && gridItem.coinState == CoinState.COIN_SHAKING) {
                    showDrinkAd(i)
                }
            }
        }
    }

    /**
     * The observer is not added until onAttachedToWindow, and LiveData then hands it the current
     * value, if there is one.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()
        registerCoinViews()
        syncDrinkRecord()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever has no lifecycle, so only the removeObserver in onDetachedFromWindow
        // stops updates to a detached view.
        drinkViewModel.drinkRecordCount.observeForever(recordCountObserver)
    }

    override fun onDetachedFromWindow() {
        drinkViewModel.drinkRecordCount.removeObserver(recordCountObserver)
        super.onDetachedFromWindow()
    }
}
