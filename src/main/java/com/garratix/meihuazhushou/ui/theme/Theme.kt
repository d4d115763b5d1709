/*
 * Wraps the given composable content in the default Material 3 theme.
 */
package com.garratix.meihuazhushou.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun GarraTixMeiHuaZhuShouTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
