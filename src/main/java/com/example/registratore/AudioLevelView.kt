/*
 * Draws a green bar from the left edge whose width is the last level passed to updateAudioLevel,
 * as a percent of the view's width; each update clamps the level and asks for a redraw.
 */
package com.example.registratore

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

// Indicatore del livello audio: una barra piena per la quota (0-100) della larghezza
class AudioLevelView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var level = 0
    private val paint = Paint().apply { color = Color.rgb(46, 125, 50) }

    fun updateAudioLevel(level: Int) {
        this.level = level.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The integer product is divided as a float, so a width of 250 at level 33 gives a right
        // edge of 82.5 rather than 82.
        canvas.drawRect(0f, 0f, width * level / 100f, height.toFloat(), paint)
    }
}
