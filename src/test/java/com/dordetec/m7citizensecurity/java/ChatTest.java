package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.kotlin.ChatActivity;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatFragment;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatMessage;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatViewModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.ChatResponder;

/**
 * The chat against the stand-in broker (stubs/chat/broker.sh, mosquitto) and the
 * stand-in peer (stubs.ChatResponder, which answers each message with its text reversed): opened
 * from the home page's bridge call, a message sent, the peer's reply received, a blank message
 * kept back. The broker and the peer start once for the class and stop after it.
 */
@RunWith(AppRunner.class)
public class ChatTest {

    private static Process broker;
    private static final StringBuffer brokerLog = new StringBuffer();
    private static ChatResponder responder;

    private ActivityController<ChatActivity> chat;

    /**
     * The broker, then the peer with the app's own broker settings (its string resources): once
     * for the class, before its first test, as the app's resources exist only once Robolectric
     * has made the application (not yet in @BeforeClass).
     */
    @Before
    public void startBrokerAndPeerOnce() throws Exception {
        startBrokerAndPeer();
    }

    /** Starts the broker and the peer unless they run already (the start uses it too). */
    static void startBrokerAndPeer() throws Exception {
        if (broker != null) return;
        // The stand-ins' certificate folder: the one whose trust store the JVM is pointed at.
        File stubs = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        broker = new ProcessBuilder("bash", "stubs/chat/broker.sh", stubs.getPath())
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(broker.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    brokerLog.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue("broker running:\n" + brokerLog, waitFor(() -> brokerLog.toString().contains(" running")));
        Context context = RuntimeEnvironment.getApplication();
        responder = new ChatResponder(context.getString(R.string.mqtt_host),
                Integer.parseInt(context.getString(R.string.mqtt_port)),
                context.getString(R.string.mqtt_user), context.getString(R.string.mqtt_password))
                .start("topic/+");
    }

    @AfterClass
    public static void stopBrokerAndPeer() throws Exception {
        if (responder != null) responder.stop();
        if (broker != null) {
            broker.destroy();
            broker.waitFor();
        }
    }

    @After
    public void closeChat() {
        if (chat != null) chat.pause().stop().destroy();
    }

    @Test
    public void theHomePageOpensTheChat() throws Exception {
        ActividadPpal app = AppLauncher.start().get();
        try (InputStream home = app.getAssets().open("index.html")) {
            assertTrue(AppLauncher.pageText(new String(home.readAllBytes(), StandardCharsets.UTF_8))
                    .contains("launchChatActivity()"));
        }
        AppLauncher.call(app, "launchChatActivity()");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());

        chat = Robolectric.buildActivity(ChatActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = chat.get().getSupportFragmentManager().findFragmentById(R.id.chatActContainer);
        assertTrue(fragment instanceof ChatFragment);
        ComposeView compose = fragment.requireView().findViewById(R.id.compose_chat);
        assertTrue(compose.getHasComposition());
        assertTrue(compose.getChildCount() > 0);
    }

    @Test
    public void aMessageShowsAsSent() throws Exception {
        ChatViewModel viewModel = openChat();
        int mark = brokerLog.length();
        viewModel.publishMessage(new ChatMessage("hola mundo", System.currentTimeMillis(), true));
        assertEquals(1, viewModel.getMessageList().size());
        assertEquals("hola mundo", viewModel.getMessageList().get(0).getText());
        assertTrue(viewModel.getMessageList().get(0).isSent());
        assertTrue(waitFor(() -> brokerLog.substring(mark).contains("Received PUBLISH")));
    }

    @Test
    public void theReplyShowsAsReceived() throws Exception {
        ChatViewModel viewModel = openChat();
        viewModel.publishMessage(new ChatMessage("buenas tardes", System.currentTimeMillis(), true));
        assertTrue("reply:\n" + brokerLog, waitFor(() -> viewModel.getMessageList().size() == 2));
        ChatMessage reply = viewModel.getMessageList().get(1);
        assertEquals("sedrat saneub", reply.getText());
        assertFalse(reply.isSent());
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        ChatViewModel viewModel = openChat();
        int mark = brokerLog.length();
        viewModel.publishMessage(new ChatMessage("   ", System.currentTimeMillis(), true));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewModel.getMessageList().isEmpty());
        assertFalse(brokerLog.substring(mark).contains("Received PUBLISH"));
    }

    /** Opens the chat and waits until its subscription to its topic is acknowledged. */
    private ChatViewModel openChat() throws Exception {
        int mark = brokerLog.length();
        chat = Robolectric.buildActivity(ChatActivity.class).setup();
        Fragment fragment = chat.get().getSupportFragmentManager().findFragmentById(R.id.chatActContainer);
        assertTrue("subscribed:\n" + brokerLog, waitFor(() -> brokerLog.substring(mark).contains("Sending SUBACK")));
        return new ViewModelProvider(fragment).get(ChatViewModel.class);
    }

    /** Runs the main looper until the condition holds (the broker's answers come on other threads). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
