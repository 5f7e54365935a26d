package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.kotlin.ChatActivity;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatMessage;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatViewModel;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the app's launcher activity under Robolectric, the host's part only. It creates
 * and resumes ActividadPpal, runs its looper, grants what a user would grant, prints what the
 * screen shows, and reads one bridge call a line from standard input, as a page would make it:
 * {@code storeLangAndLoadNextScreen(2)}. {@code quit} or the end of input stops it. The app's back end
 * is the stand-in in stubs/backend, started first, with the video server (video push) and the chat's
 * broker and peer. {@code link page.html}
 * taps one of the page's links; a screen the app opens (the chat) shows instead of the page until
 * {@code back}, and in the chat a line is a message to send.
 */
@RunWith(AppRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        BackendStub backend = new BackendStub();
        ActivityController<ActividadPpal> app = start();
        ChatTest.startBrokerAndPeer();
        Process video = ScreensAndToolsTest.servidorVideo(new StringBuffer());
        ActivityController<? extends Activity> screen = null;
        show(app.get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                if (screen != null && line.equals("back")) {
                    screen.pause().stop().destroy();
                    screen = null;
                } else if (screen == null && line.startsWith("link ")) {
                    follow(app.get(), line.substring(5).trim());
                } else if (screen != null && screen.get() instanceof ChatActivity && !line.matches("\\w+\\(.*\\)")) {
                    say((ChatActivity) screen.get(), line);
                } else {
                    call(app.get(), line);
                }
                Intent next = shadowOf(app.get()).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.get().getPackageName())) {
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                    idle(app.get());
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            if (screen == null) show(app.get());
            else showScreen(screen.get());
        }
        if (screen != null) screen.pause().stop().destroy();
        app.pause().stop().destroy();
        ChatTest.stopBrokerAndPeer();
        video.destroy();
        backend.stop();
    }

    private static String followed, followedFrom;

    /** A tap on one of the page's links: the app's WebViewClient decides, as in the WebView. */
    private static void follow(ActividadPpal activity, String href) {
        String url = href.contains(":") ? href : Constantes.PREFIJO_FILE + href;
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
        if (!shadowOf(activity.wv).getWebViewClient().shouldOverrideUrlLoading(activity.wv, request)) {
            activity.wv.loadUrl(url);
            followed = url;
            followedFrom = ActividadPpal.preUrlactual;
        }
        idle(activity);
    }

    /** Another of the app's screens: its name and, for the chat, its messages ({@code back} closes it). */
    static void showScreen(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " (back closes it)");
        if (activity instanceof ChatActivity) {
            for (ChatMessage m : chatOf((ChatActivity) activity).getMessageList()) {
                System.out.println((m.isSent() ? "  me:   " : "  peer: ") + m.getText());
            }
            System.out.println("  (type a message to send it)");
        }
    }

    private static ChatViewModel chatOf(ChatActivity chat) {
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.chatActContainer);
        return new ViewModelProvider(fragment).get(ChatViewModel.class);
    }

    /** Sends a line in the chat as its Send button does, and waits a moment for the peer's reply. */
    private static void say(ChatActivity chat, String text) throws InterruptedException {
        ChatViewModel viewModel = chatOf(chat);
        int before = viewModel.getMessageList().size();
        viewModel.publishMessage(new ChatMessage(text, System.currentTimeMillis(), true));
        for (int i = 0; i < 100 && viewModel.getMessageList().size() < before + 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates, starts and resumes the launcher activity, with Firebase set up as the device would. */
    static ActivityController<ActividadPpal> start() {
        Application application = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(application);
        // A new device's folders: FileProvider keeps the roots it first read in a static cache
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Background tasks (screen loading) run as they are started, so each step ends settled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ActividadPpal> app = Robolectric.buildActivity(ActividadPpal.class).setup();
        idle(app.get());
        return app;
    }

    private static Object answered;

    /** Runs the main looper, answering each permission request as a user who allows it. */
    static void idle(ActividadPpal activity) {
        shadowOf(Looper.getMainLooper()).idle();
        var request = shadowOf(activity).getLastRequestedPermission();
        while (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getLastRequestedPermission();
        }
    }

    /** An app already configured (Spanish, the city given, profile 0) with its permissions granted. */
    static SharedPreferences configurada(int ciudad) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Permissions.getRequiredPermissions());
        SharedPreferences prefs = application.getSharedPreferences("ActividadPpal", 0);
        prefs.edit().putInt("ididioma_predefinido", 2).putInt("frontal_predefinido", ciudad)
                .putInt("perfil_predefinido", 0).commit();
        return prefs;
    }

    /** Runs the main looper (where Volley and the pages answer) until the condition holds. */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        for (long fin = System.currentTimeMillis() + 60_000; !condicion.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > fin) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Makes one bridge call, written as the page writes it, on the WebView's "Android" object. */
    static Object call(ActividadPpal activity, String line) throws Exception {
        Matcher m = Pattern.compile("(\\w+)\\((.*)\\)").matcher(line);
        if (!m.matches()) throw new IllegalArgumentException("write a call: name(arg, ...)");
        List<String> args = new ArrayList<>();
        Matcher a = Pattern.compile("\\s*('([^']*)'|\"([^\"]*)\"|[^,]+)\\s*(,|$)").matcher(m.group(2));
        while (!m.group(2).isBlank() && a.find() && a.end() > a.start()) {
            args.add(a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(1).trim());
        }
        Object bridge = shadowOf(activity.wv).getJavascriptInterface("Android");
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(m.group(1)) || method.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                String v = args.get(i);
                values[i] = types[i] == int.class ? Integer.parseInt(v) : types[i] == boolean.class ? Boolean.parseBoolean(v)
                        : types[i] == long.class ? Long.parseLong(v) : types[i] == double.class ? Double.parseDouble(v) : v;
            }
            Object result = method.invoke(bridge, values);
            idle(activity);
            if (method.getReturnType() != void.class) System.out.println("= " + result);
            return result;
        }
        throw new NoSuchMethodException(m.group(1) + " with " + args.size() + " arguments");
    }

    /** Prints the page the WebView shows, the open dialog, the last toast and the notifications. */
    static void show(ActividadPpal activity) throws Exception {
        WebView wv = activity.wv;
        String url = followed != null && ActividadPpal.preUrlactual.equals(followedFrom) ? followed : ActividadPpal.preUrlactual;
        var data = shadowOf(wv).getLastLoadDataWithBaseURL();
        System.out.println("page: " + url);
        String html = null;
        if (url != null && url.startsWith(Constantes.PREFIJO_FILE)) {
            try (InputStream page = activity.getAssets().open(url.substring(Constantes.PREFIJO_FILE.length()))) {
                html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else if (data != null) {
            html = data.data;
        }
        if (html != null) System.out.println("  " + pageText(html));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** The page's visible text and the bridge calls its controls make. */
    static String pageText(String html) {
        String body = html.replaceAll("(?s)<script.*?</script>|<style.*?</style>|<head.*?</head>", " ");
        List<String> calls = new ArrayList<>();
        Matcher l = Pattern.compile("href=\"([^\"#]+)\"").matcher(body);
        while (l.find()) calls.add("link " + l.group(1));
        Matcher c = Pattern.compile("Android\\.(\\w+\\([^)]*\\))").matcher(body);
        while (c.find()) calls.add(c.group(1));
        String text = body.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return text + (calls.isEmpty() ? "" : "\n  calls: " + String.join("; ", calls));
    }
}
