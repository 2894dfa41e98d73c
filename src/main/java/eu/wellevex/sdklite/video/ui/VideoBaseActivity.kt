/*
 * Subclasses use both renderers once onCreate has run: fadeInAnimation reveals fullVideo,
 * onAgentConnected is an empty hook to override, and onError ends the screen with its result.
 */
package eu.wellevex.sdklite.video.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import org.webrtc.SurfaceViewRenderer

/**
 * A video screen built in code: the fullscreen renderer, faded in with the first frame, and a picture-in-picture
 * one in the top corner. An error ends it with RESULT_CANCELED, its code and its message.
 */
abstract class VideoBaseActivity : Activity() {

    /**
     * Assigned in onCreate, so a subclass must call super.onCreate before touching either
     * renderer.
     */
    lateinit var fullVideo: SurfaceViewRenderer
        private set
    lateinit var pipVideo: SurfaceViewRenderer
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        fullVideo = SurfaceViewRenderer(this).apply { alpha = 0f }
        // Nothing in this class makes it visible again.
        pipVideo = SurfaceViewRenderer(this).apply { visibility = android.view.View.GONE }
        val pipWidth = resources.displayMetrics.widthPixels / 4
        setContentView(FrameLayout(this).apply {
            addView(fullVideo, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            // The inset keeps a 3:4 portrait shape: a 1080-pixel-wide display gives 270 by 360.
            addView(pipVideo, FrameLayout.LayoutParams(pipWidth, pipWidth * 4 / 3, Gravity.TOP or Gravity.END))
        })
    }

    fun fadeInAnimation(onEnd: Runnable?) {
        // The animation starts by itself; an end action is attached only when onEnd is not null.
        fullVideo.animate().alpha(1f).setDuration(FADE_MS).apply { onEnd?.let { withEndAction(it) } }
    }

    /** The agent's video has arrived in the picture-in-picture view. */
    open fun onAgentConnected() {
    }

    open fun onError(code: String, message: String) {
        // finish() right after setResult delivers the code and message to the activity that
        // started this one.
        setResult(RESULT_CANCELED, Intent().putExtra(RESULT_ERROR_CODE, code).putExtra(RESULT_ERROR_MESSAGE, message))
        finish()
    }

    companion object {
        const val RESULT_ERROR_CODE = "eu.wellevex.sdk.videoid.RESULT_ERROR_CODE"
        const val RESULT_ERROR_MESSAGE = "eu.wellevex.sdk.videoid.RESULT_ERROR_MESSAGE"
        private const val FADE_MS = 300L
    }
}
