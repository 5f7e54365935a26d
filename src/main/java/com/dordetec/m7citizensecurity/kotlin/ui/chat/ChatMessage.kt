/*
 * Holds one chat entry: its text, a millisecond epoch timestamp, and whether it was sent from this
 * device.
 */
package com.dordetec.m7citizensecurity.kotlin.ui.chat

data class ChatMessage(
    val text: String,
    val timestamp: Long,
    val isSent: Boolean = false
)
