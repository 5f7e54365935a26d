/*
 * Hosts a ChatFragment in the chatActContainer view, after Funciones.setinsetsMargin is applied to
 * that container.
 */
package com.dordetec.m7citizensecurity.kotlin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dordetec.m7citizensecurity.R
import com.dordetec.m7citizensecurity.java.Funciones
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatFragment

class ChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        Funciones.setinsetsMargin(findViewById(R.id.chatActContainer))

        // Only on first creation: on recreation the fragment manager restores the existing
        // fragment, so replacing it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.chatActContainer, ChatFragment())
                .commitNow()
        }
    }
}
