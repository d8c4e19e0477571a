/*
 * Carries a DIY theme to the save screen: the base theme, a tracking map, a comma list of unlocked
 * types and three candidate backgrounds.
 */
package com.quaberia.diy.theme.complete.model

import android.graphics.Bitmap
import com.bralerix.model.CustomTheme2

class DiyCompleteTheme(
    val theme: CustomTheme2?,
    val track: Map<String, String>? = null,
    val unlockedTypes: String? = null,
    val adjustImageBitmap: Bitmap? = null,
    val imageBitmap: Bitmap? = null,
    val defaultImageBitmap: Bitmap? = null,
)
