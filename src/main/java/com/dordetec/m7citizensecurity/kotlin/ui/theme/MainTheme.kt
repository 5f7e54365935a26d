package com.dordetec.m7citizensecurity.kotlin.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's Material 3 theme for its Compose screens: the library's default colours, type and
 * shapes.
 */
@Composable
fun MainTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
