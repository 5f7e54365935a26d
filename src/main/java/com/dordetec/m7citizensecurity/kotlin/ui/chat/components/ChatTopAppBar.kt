/*
 * Draws the top bar of a chat screen: a small corporation line above a larger name line, with a
 * back arrow that finishes the given activity. ChatTopAppBar takes only plain strings and an
 * optional activity, and the preview calls it with sample text.
 */
package com.dordetec.m7citizensecurity.kotlin.ui.chat.components

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dordetec.m7citizensecurity.R

@Composable
fun ChatTopAppBar(
    corporation: String,
    name: String,
    parentActivity: Activity? = null
) {
    // The bar uses primaryContainer for its background and primary for the title text, and its
    // pinned scroll behavior keeps it from collapsing when content scrolls.
    TopAppBar(
        title = {
            Column {
                // The corporation is drawn first in the smaller titleSmall style, so it reads as a
                // caption above the name.
                Text(
                    text = corporation,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = name,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = { parentActivity?.finish() }) {
                Icon(
                    painter = painterResource(R.drawable.ic_arrow_back),
                    contentDescription = "Localized description"
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            titleContentColor = MaterialTheme.colorScheme.primary
        ),
        scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    )
}

@DevicePreviews
@Composable
fun ChatTopAppBarPreview() {
    // No parentActivity is passed, so the null-safe call in the back button's onClick skips
    // finish() and tapping the arrow does nothing.
    ChatTopAppBar(
        corporation = "Lugar cuyo nombre no quiero acordarme",
        name = "Don Quijote de la Mancha"
    )
}
