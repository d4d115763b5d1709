/*
 * Robolectric tests that launch the activity and check that its start page renders beneath a
 * dialog. The tests check that a back press cannot dismiss the dialog and that its update button
 * starts a view intent on every tap. Helpers find the Compose root inside a view tree and flatten
 * its semantics tree into text/node pairs. Taps are simulated with synthetic touches at a node's
 * center. Each test gets a fresh activity from the property initializer.
 */
package com.garratix.meihuazhushou

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A getter rather than a stored value, so every access re-reads the most recently shown
     * dialog.
     */
    private val dialog get() = ShadowDialog.getLatestDialog()

    /**
     * Depth-first search that returns the view itself if it is a Compose root, otherwise the first
     * match among its children, or null if none exists.
     */
    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) }
        }

    /**
     * Pre-order walk of the whole subtree, with the node itself first.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)

    /**
     * Uses the unmerged tree so each node keeps its own text. A node with several text entries
     * yields one pair per entry, and nodes without text yield none.
     */
    private fun textNodes(window: View) = nodes(composeRoot(window)!!.semanticsOwner.unmergedRootSemanticsNode)
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text to node } }

    private fun texts(window: View) = textNodes(window).map { it.first }

    private fun tap(window: View, text: String) {
        // Throws if the text is absent. Root-relative bounds match the coordinate space of the
        // Compose view receiving the events.
        val center = textNodes(window).first { it.first == text }.second.boundsInRoot.center
        val view = composeRoot(window)!!.view
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point form a click.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, center.x, center.y, 0))
        }
        // Runs pending main-thread work so click handlers finish before the assertions.
        ShadowLooper.idleMainLooper()
    }

    private fun assertDialogShows() {
        assertTrue(dialog.isShowing)
        // Order-insensitive and tolerant of extra texts.
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("小林美化助手", MESSAGE, "去更新")))
    }

    @Test
    fun launchShowsStartPageUnderForceUpdateDialog() {
        assertEquals("小林美化助手", activity.getString(R.string.app_name))
        assertTrue(texts(activity.window.decorView).containsAll(listOf("小林美化助手", "v2.0", "为旧版 Android 设备准备的轻量启动页")))
        assertDialogShows()
    }

    @Test
    fun backPressDoesNotCloseDialog() {
        // Both halves of the key press are sent because back handling may act on either.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            dialog.window!!.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        ShadowLooper.idleMainLooper()
        assertDialogShows()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun updateButtonOpensUpdatePageOnEveryTap() {
        repeat(2) {
            tap(dialog.window!!.decorView, "去更新")
            // Pops the recorded start, so each tap must produce its own intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse("https://drive.uc.cn/s/0000000000000"), intent.data)
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            assertDialogShows()
        }
        // Confirms two taps started exactly two activities.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private companion object {
        const val MESSAGE = "此应用专为旧版 Android 打造，因此可能无法正常运行。请尝试检查更新或与开发者联系。"
    }
}
