/*
 * Color helpers that swap a color's alpha or paint a drawable resource in one color.
 */
package colors

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff

object ColorUtil {
    /**
     * Keeps the RGB bits and replaces alpha, e.g. alpha 0x80 on 0xFF112233 gives 0x80112233; only
     * alpha's low 8 bits survive the shift.
     */
    fun withAlpha(alpha: Int, color: Int) = (color and 0xFFFFFF) or (alpha shl 24)

    fun tintedBitmap(resources: Resources, resId: Int, color: Int): Bitmap =
        BitmapFactory.decodeResource(resources, resId).copy(Bitmap.Config.ARGB_8888, true).apply {
            Canvas(this).drawColor(color, PorterDuff.Mode.SRC_IN)
        }
}
