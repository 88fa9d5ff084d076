/*
 * Feeds install sources into SourceTracker through the buy-channel Setting, then checks the user
 * mode and which fragment MainTabsViewModel puts first. setSource reports an AppsFlyer-sourced
 * facebook channel with the given type and category. Each test idles the main looper first, so
 * work posted at startup has run before anything is checked.
 */
package tracking

import android.os.Looper
import app.withdraw.dialog.MainTabsViewModel
import com.cs.bd.buychannel.Setting
import core.SourceListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import source.SourceCategory
import source.SourceRecord
import source.SourceType
import userdata.UserPrefs

/** The install source decides the user mode and with it the home tab. */
@RunWith(RobolectricTestRunner::class)
class SourceTrackerTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** UserPrefs' store outlives one test's application: no share flag before or after a test. */
    @Before
    @After
    fun notShared() {
        UserPrefs.store.put("key_is_app_from_share", false).applyChanges()
    }

    /**
     * The first fragment bean is the home tab: app.home.organic.HomeFragment for organic users,
     * and app.home.HomeFragment for bought or shared ones.
     */
    private fun homeTab() = MainTabsViewModel().fragmentBeans.value!![0].fragment

    private fun setSource(type: SourceType, category: SourceCategory) {
        // Only type and category vary. The campaign, adset and ad names and the empty BuyParams
        // stay fixed.
        Setting.get.setBuyChannel(
            "facebook", Setting.ChannelSource.FROM_APPSFLYER, type, category,
            "campaign", "adset", "ad", null, false, Setting.BuyParams(), null
        )
    }

    @Test
    fun organicInstallGetsTheOrganicHome() {
        idle()
        assertTrue(SourceTracker.isSourceIdentified())
        assertFalse(SourceTracker.isBuyUserOrShare())
        assertTrue(homeTab() is app.home.organic.HomeFragment)
    }

    @Test
    fun boughtInstallReplacesOrganicAndGetsTheRewardHome() {
        idle()
        setSource(SourceType.USER_BUY, SourceCategory.FB_AUTO)

        // A listener registered after the source is known still hears it.
        var heard: SourceRecord? = null
        SourceTracker.registerCallback(object : SourceListener {
            override fun onSourceError(errorMessage: String) {}
            override fun onSourceBean(bean: SourceRecord) {
                heard = bean
            }
        })
        idle()

        assertTrue(heard!!.isBuyUser())
        assertTrue(SourceTracker.isBuyUserOrShare())
        // A USER_BUY source with the FB_AUTO category is expected to give source code 2.
        assertEquals(2, SourceTracker.getSourceCode())
        assertTrue(homeTab() is app.home.HomeFragment)
    }

    @Test
    fun laterOrganicOrMixedSourcesDoNotOverwriteABuy() {
        idle()
        setSource(SourceType.USER_BUY, SourceCategory.FB_NOT_AUTO)
        setSource(SourceType.ORGANIC, SourceCategory.ORGANIC)
        setSource(SourceType.WITH_COUNT, SourceCategory.WITH_COUNT_NOT_ORGANIC)
        assertTrue(SourceTracker.isBuyUserOrShare())
        // Code 3 belongs to the FB_NOT_AUTO buy, which shows that the organic and WITH_COUNT
        // reports after it were ignored.
        assertEquals(3, SourceTracker.getSourceCode())
    }

    @Test
    fun sharedInstallCountsAsRewardUserWhileOrganic() {
        idle()
        UserPrefs.store.put("key_is_app_from_share", true).applyChanges()
        assertTrue(SourceTracker.isBuyUserOrShare())
        assertTrue(homeTab() is app.home.HomeFragment)
    }
}
