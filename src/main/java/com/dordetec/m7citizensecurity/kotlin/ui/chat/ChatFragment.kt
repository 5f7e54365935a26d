/*
 * Shows a chat screen. The Fragment inflates a layout that holds a ComposeView and fills it with a
 * Compose scaffold whose top bar, bottom bar and message list all get the same ChatViewModel.
 * onStart asks the view model to set up MQTT and subscribe. onCreate collects its uiState only
 * while the fragment is at least STARTED. Messages go from viewModel.messageList into
 * Conversation, which scrolls when the count changes, then ConversationColumn stacks them at the
 * bottom, and ConversationMessage draws each one as a bubble placed by isSent. The preview builds
 * its own ChatViewModel and fills it with sample messages.
 */
package com.dordetec.m7citizensecurity.kotlin.ui.chat

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dordetec.m7citizensecurity.R
import com.dordetec.m7citizensecurity.kotlin.ui.chat.components.ChatBottomAppBar
import com.dordetec.m7citizensecurity.kotlin.ui.chat.components.ChatTopAppBar
import com.dordetec.m7citizensecurity.kotlin.ui.theme.MainTheme
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import kotlin.time.Clock

class ChatFragment : Fragment() {
    /**
     * viewModels scopes this instance to the fragment, so it survives configuration changes; the
     * composables below get it as a parameter rather than looking it up themselves.
     */
    private val viewModel by viewModels<ChatViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the fragment drops below STARTED and
            // starts it again on the next start, so uiState is not collected in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    when (uiState) {
                        ChatUiState.Loading -> {
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        // The inflated layout must contain a ComposeView with this id, or the lookup yields null
        // and the next call fails.
        val composeView = view.findViewById<ComposeView>(R.id.compose_chat)

        // Ties the composition to the fragment's view lifecycle rather than the fragment's own, so
        // a recreated view gets a fresh composition.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )

        composeView.setContent {
            // The title strings are fixed literals, and activity is passed as nullable because it
            // is null while the fragment is detached.
            ChatComposable("Lugar cuyo nombre no quiero acordarme",
                "Don Quijote de la Mancha",
                activity,
                viewModel,
                )
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so each return to the foreground calls it again.
        viewModel.initMqttAndSubscribeToTopic(requireContext())
    }


    @Composable
    fun ChatComposable(corporation: String, name: String, parentActivity: Activity?, viewModel: ChatViewModel) {
        MainTheme {
            Scaffold(
                topBar = {
                    ChatTopAppBar(corporation, name, parentActivity)
                },
                bottomBar = {
                    ChatBottomAppBar(viewModel)
                    }
            ) { innerPadding ->
                Conversation(innerPadding, viewModel)
            }
        }
    }

    @Composable
    fun Conversation(innerPadding: PaddingValues, viewModel: ChatViewModel) {
        val listState = rememberLazyListState()
        // remember keeps the list reference from the first composition, so the view model adding
        // to that same list is what changes the size key below.
        val messageList = remember { viewModel.messageList }
        // Scroll to the last message whenever the number of messages changes
        LaunchedEffect(messageList.size) {
            val layoutInfo = listState.layoutInfo
            // An effect that runs before any item is laid out finds no visible item and does not
            // scroll. With 5 messages laid out, totalItemsCount is 5 and the list scrolls to index
            // 4.
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem?.let {
                val lastIndex = layoutInfo.totalItemsCount - 1
                if (lastIndex >= 0) {
                    listState.animateScrollToItem(lastIndex)
                }


            }
        }

        ConversationColumn(innerPadding, listState, messageList)
    }

    @Composable
    fun ConversationColumn(paddingValues: PaddingValues, listState: LazyListState,
                           messagesList: List<ChatMessage>) {
        // Padding is applied before fillMaxSize so the list stays clear of the top and bottom
        // bars.
        val modifier = Modifier.padding(paddingValues).fillMaxSize()
        // spacedBy with Alignment.Bottom puts 8dp between bubbles and packs a short conversation
        // against the bottom bar rather than the top.
        LazyColumn(
            modifier = modifier,
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom)
        ) {
            // Emits one ConversationMessage per element, in list order.
            items(messagesList) { message ->
                ConversationMessage(message)
            }
        }
    }

    @Composable
    fun ConversationMessage(msg: ChatMessage) {
        // Formats the epoch-millisecond timestamp as 24-hour time in the default time zone, for
        // example 13:05, and builds a new formatter on each recomposition.
        val timeText = SimpleDateFormat("HH:mm").format(Date(msg.timestamp))
        val rowModifier = Modifier.fillMaxWidth().padding(start=8.dp, end=8.dp)
        // Sent messages sit on the right and received ones on the left.
        val messageHorizontalArrangement = if (msg.isSent) Arrangement.End else Arrangement.Start
        Row (
            modifier = rowModifier,
            horizontalArrangement = messageHorizontalArrangement,
            verticalAlignment = Alignment.Top
        ) {
            BoxWithConstraints {
                // maxWidth is the width the Row allows. On a 400dp screen the 8dp side paddings
                // leave 384dp, so a bubble is at most 288dp wide.
                val maxWidthModifier =
                    Modifier.widthIn(max = maxWidth * 0.75f)

                // Colour marks the direction: green for sent, cyan for received.
                Surface(
                    modifier = maxWidthModifier,
                    shape = MaterialTheme.shapes.medium,
                    color = if (msg.isSent) Color.Green else Color.Cyan,
                    shadowElevation = 1.dp,
                    ) {
                    // FlowRow lets the time wrap onto its own line under long text instead of
                    // squeezing it, and Arrangement.End pushes the time to the right of that line.
                    FlowRow(
                        modifier = Modifier.padding(8.dp),
                        horizontalArrangement = Arrangement.End) {
                        Text(
                            text = msg.text,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            modifier = Modifier.padding(start = 8.dp),
                            text = timeText,
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }

    @Preview(showBackground = true, group = "Full Chat")
    @Composable
    fun ChatComposablePreview() {
        // The view model is built directly rather than through viewModels, and onStart never runs
        // here, so no MQTT setup happens.
        val previewViewModel = ChatViewModel()
        previewViewModel.addMessageToList(ChatMessage("I am a preview message",
        Clock.System.now().toEpochMilliseconds()))
        previewViewModel.addMessageToList(ChatMessage("You too?",
        Clock.System.now().toEpochMilliseconds(), isSent = true
        ))
        previewViewModel.addMessageToList(ChatMessage("Yes",
        Clock.System.now().toEpochMilliseconds()
        ))
        previewViewModel.addMessageToList(ChatMessage("I know it!",
            Clock.System.now().toEpochMilliseconds(), isSent = true
        ))
        // The long message tests the 75% width cap and the wrapping of the time below the text.
        previewViewModel.addMessageToList(ChatMessage("Testing text tooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo long",
            Clock.System.now().toEpochMilliseconds()
        ))
        previewViewModel.addMessageToList(ChatMessage("Oh, that was a long one",
            Clock.System.now().toEpochMilliseconds(), isSent = true
        ))
        // Passes null for the activity because a preview has no hosting activity.
        ChatComposable("Dordetec", "Compose Preview",
            null, previewViewModel)
    }
}
