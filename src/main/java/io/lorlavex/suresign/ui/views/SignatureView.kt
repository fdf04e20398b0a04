/*
 * Captures a finger-drawn signature on a white offscreen bitmap and returns a copy of it. Touch
 * events build a smoothed Path, which onDraw paints over the bitmap while the finger is down. When
 * the finger lifts, the path is drawn into the bitmap through offCanvas and then reset. Strokes
 * are kept only after onSizeChanged has run, because offCanvas stays null until then. hasInput
 * records whether anything was drawn and gates getSignatureBitmap and isEmpty; clear and a resize
 * repaint the bitmap white and reset it.
 */
package io.lorlavex.suresign.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 5f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val backgroundPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private var offBitmap: Bitmap? = null
    private var offCanvas: Canvas? = null
    private val currentPath = Path()
    private var lastX = 0f
    private var lastY = 0f
    private var hasInput = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        offBitmap?.recycle()
        // Each resize allocates a new white bitmap, so strokes committed at the old size are
        // discarded and the view counts as empty again.
        offBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        hasInput = false
        offCanvas = Canvas(offBitmap!!)
        // Fill with white background
        offCanvas?.drawRect(0f, 0f, w.toFloat(), h.toFloat(), backgroundPaint)
    }

    override fun onDraw(canvas: Canvas) {
        offBitmap?.let { bmp ->
            canvas.drawBitmap(bmp, 0f, 0f, null)
        }
        // Committed strokes come from offBitmap; only the stroke still in progress is drawn from
        // the path, on top of them.
        canvas.drawPath(currentPath, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture while the user is signing.
                parent?.requestDisallowInterceptTouchEvent(true)
                currentPath.moveTo(x, y)
                lastX = x
                lastY = y
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // Curves through the previous point to the midpoint between it and the new point.
                // For example, last (0,0) and new (10,20) ends the segment at (5,10), which
                // smooths jagged move events.
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
                hasInput = true
            }
            MotionEvent.ACTION_UP -> {
                currentPath.lineTo(x, y)
                // Commits the stroke into the bitmap so that it survives the path reset on the
                // next line.
                offCanvas?.drawPath(currentPath, strokePaint)
                currentPath.reset()
                // A tap with no movement still sets hasInput here, so it counts as input.
                hasInput = true
                parent?.requestDisallowInterceptTouchEvent(false)
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                currentPath.reset()
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        invalidate()
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /** Returns the signature as a Bitmap, or null if empty */
    fun getSignatureBitmap(): Bitmap? {
        if (!hasInput) return null
        // Returns an immutable copy, so later drawing or clearing does not change the bitmap the
        // caller holds.
        return offBitmap?.copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Clears the signature canvas */
    fun clear() {
        offBitmap?.let { bmp ->
            offCanvas?.drawRect(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat(), backgroundPaint)
        }
        currentPath.reset()
        hasInput = false
        invalidate()
    }

    /** Returns true if no drawing has been made */
    fun isEmpty(): Boolean = !hasInput
}
