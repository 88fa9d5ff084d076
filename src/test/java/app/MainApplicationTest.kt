/*
 * Startup is checked the way the manifest drives it: the application object is MainApplication
 * with a StepApplication delegate whose chain initialises the network layer and the install
 * source, the delegate is chosen by process name, and the launcher intent resolves to
 * MainActivity, which starts without finishing.
 */
package app

import android.content.Intent
import android.os.Looper
import app.ad.listener.ProcessApplication
import app.home.MainActivity
import app.startup.StepApplication
import network.NetworkInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import thinking.tracking.AppDelegateFactory
import tracking.SourceTracker

/** The app starts from its manifest: MainApplication, StepApplication's chain, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun mainProcessRunsStepApplicationAndItsSdkChain() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Idling runs any initialisation posted to the main looper before the flags are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(app.appImpl is StepApplication)
        // initSdks -> NetworkInitializer.init(ctx): tracker, install source, ads, remote config.
        assertTrue(NetworkInitializer.isInitialized())
        assertTrue(SourceTracker.isSourceIdentified())
    }

    @Test
    fun onlyTheProcessNamedAfterThePackageIsMain() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(AppDelegateFactory.createAppDelegate(app, app.packageName) is StepApplication)
        // Any process name other than the package name itself, such as one with ":remote"
        // appended, gets ProcessApplication.
        assertTrue(AppDelegateFactory.createAppDelegate(app, app.packageName + ":remote") is ProcessApplication)
    }

    @Test
    fun launcherIntentOpensMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the manifest declares no launcher activity.
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.window.decorView)
        assertTrue(!activity.isFinishing)
    }
}
