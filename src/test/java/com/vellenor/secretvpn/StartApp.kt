/*
 * Walks the app's start-up chain the way a launcher would and records where it ends. It resolves
 * the package's launch intent, builds and sets up that activity, and lets three seconds of
 * main-looper time pass. It then follows the next activity the app started, as long as that
 * activity belongs to this package. The last activity reached counts as the screen in front: its
 * visible texts are printed depth first, and its decor view is drawn into a bitmap and written as
 * a PNG.
 */
package com.vellenor.secretvpn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as the system would, under Robolectric as its host: resolves the launcher
 * activity, launches it, follows the activities it starts, then prints the screen in front and
 * saves it as target/screenshot.png. Not a test: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as SecretVPN
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var front: Activity? = null
        // Loops because each activity can start the next screen itself; an intent for another
        // package, or none, ends the walk.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            front = Robolectric.buildActivity(cls, intent).setup().get()
            // Three seconds of looper time let starts posted with a delay run before the check for
            // a newly started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        val root = front!!.window.decorView
        println("In front: " + front.javaClass.simpleName)
        texts(root).forEach { println("  " + it) }
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each size is kept at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun texts(view: View): List<String> = when {
        // Hidden or gone subtrees contribute nothing, and blank texts are dropped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
