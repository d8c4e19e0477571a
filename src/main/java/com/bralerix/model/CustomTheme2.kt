/*
 * Theme settings: name, background image path, and ARGB key fill and border colors.
 */
package com.bralerix.model

data class CustomTheme2(
    val name: String = "",
    val imagePath: String? = null,
    val keyColor: Int = 0x33FFFFFF,
    val keyBorderColor: Int = 0xFFFFFFFF.toInt(),
)
