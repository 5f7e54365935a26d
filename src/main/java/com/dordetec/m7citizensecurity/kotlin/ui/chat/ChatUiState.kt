/*
 * Screen states for the chat view; Loading is the only one and is also the view model's starting
 * value.
 */
package com.dordetec.m7citizensecurity.kotlin.ui.chat

sealed class ChatUiState {
    object Loading : ChatUiState()
}
