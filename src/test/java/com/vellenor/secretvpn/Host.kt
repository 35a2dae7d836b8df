package com.vellenor.secretvpn

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.core.OpenVPNService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowValueAnimator
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * The system's part in the tests: permission answers, binding and starting the app's service,
 * and time passing while the app's worker threads run.
 */
object Host {
    val app: SecretVPN get() = RuntimeEnvironment.getApplication() as SecretVPN

    /** Runs the main looper until the condition holds, letting the app's threads work meanwhile. */
    fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits until the analytics module's start-up read of the advertising id is done. */
    fun waitForAdvertisingId() = waitUntil {
        SharedPrefsHelper.getValue<Int>("com.valsalor.analyticsmodule.AD_ID_CONTROLLER", 0) == 1 ||
            !(AnalyticsManager::class.java.getDeclaredField("advertisingId").apply { isAccessible = true }.get(null) as String?).isNullOrEmpty()
    }

    fun agreePrivacy() = SharedPrefsHelper.putValue("privacy_policy_agreed", true, true)

    /** VPN permission already given, and the app's service created as the system would on bind. */
    fun grantVpnAndHostService(): OpenVPNService {
        ShadowVpnService.setPrepareResult(null)
        val service = Robolectric.buildService(OpenVPNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNService::class.java), service.onBind(Intent()))
        return service
    }

    /** Starts the service with the start intent the app asked for, as the system would. */
    fun startRequestedService(service: OpenVPNService) {
        var intent: Intent? = shadowOf(app).nextStartedService
        while (intent != null && intent.getSerializableExtra("com.vellenor.secretvpn.PROFILE_EXTRA") == null)
            intent = shadowOf(app).nextStartedService
        service.onStartCommand(intent!!, 0, 1)
    }

    /** A finger tap at the middle of the view. */
    fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(100)
    }

    /** Frames come as the clock moves, as on a device (by default the host runs them at once). */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().also { idle(100) }
    }
}

/**
 * Robolectric cuts an infinite animation to one repeat; the app's crossfade ends itself, so the
 * tests that run it keep the count the app sets (@Config(shadows = [InfiniteAnimator::class])).
 */
@Implements(ValueAnimator::class)
class InfiniteAnimator : ShadowValueAnimator() {
    @RealObject
    private lateinit var animator: ValueAnimator

    @Implementation
    override fun setRepeatCount(count: Int) = reflector(Direct::class.java, animator).setRepeatCount(count)

    @ForType(ValueAnimator::class)
    interface Direct {
        @org.robolectric.util.reflector.Direct
        fun setRepeatCount(count: Int)
    }
}
