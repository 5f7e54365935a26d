/*
 * Keeps the draft message in state and, on Send, passes it to the view model as a message marked
 * sent and stamped with the current epoch milliseconds, then empties the field.
 */
package com.dordetec.m7citizensecurity.kotlin.ui.chat.components

import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatMessage
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatViewModel
import kotlin.time.Clock

/**
 * The text field and Send button under the conversation. Send publishes the text as a sent
 * message and clears the field.
 */
@Composable
fun ChatBottomAppBar(viewModel: ChatViewModel) {
    // rememberSaveable keeps the draft through configuration changes such as rotation.
    var text by rememberSaveable { mutableStateOf("") }
    BottomAppBar {
        TextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
        )
        // An empty field is published as an empty message; the field is cleared only after
        // publishMessage returns.
        Button(onClick = {
            viewModel.publishMessage(ChatMessage(text, Clock.System.now().toEpochMilliseconds(), isSent = true))
            text = ""
        }) {
            Text("Send")
        }
    }
}
