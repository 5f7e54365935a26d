package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.kotlin.ChatActivity;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatMessage;
import com.dordetec.m7citizensecurity.kotlin.ui.chat.ChatViewModel;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the app's launcher activity under Robolectric, the host's part only, doing for
 * the app what Android and the device would. It creates and resumes ActividadPpal, runs its
 * looper, the services the app starts, its alarms, and answers permission requests as a user who
 * allows them; it prints what the screen shows and reads one line at a time from standard input:
 * a bridge call as a page makes it ({@code storeLangAndLoadNextScreen(2)}), or one of
 * {@code link page.html}, {@code back}, {@code wait <seconds>}, {@code press <button>},
 * {@code tap <text>}, {@code push key=value ...}, {@code position <lat> <lon>}, {@code gps off|on},
 * {@code camera}, {@code pick}, {@code qr <text>}, {@code fingerprint}; {@code quit} or the end of
 * input stops it (see the README). Between lines the device goes on: the looper, the clock, the
 * GPS. The app's back end is the stand-in in stubs/backend, started first, with the video server
 * (video push) and the chat's broker and peer. A screen the app
 * opens shows instead of the page until it closes or {@code back}; in the chat a line is a
 * message to send.
 */
@RunWith(AppRunner.class)
@Config(shadows = {AppLauncher.PaginaConScripts.class, AppLauncher.PendingIntentDelDispositivo.class})
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    private static ActivityController<ActividadPpal> app;
    /** Another of the app's screens, on top of the main one. */
    private static ActivityController<? extends Activity> screen;
    /** What the app last handed to another app (the camera, the photo picker, the share sheet...). */
    private static Intent fuera;
    private static final Map<String, ServiceController<? extends Service>> servicios = new LinkedHashMap<>();
    private static final List<String> scripts = new ArrayList<>();
    private static int toasts, arranques;

    @Test
    public void session() throws Exception {
        BackendStub backend = new BackendStub();
        ShadowAlarmManager.setAutoSchedule(true);
        app = start();
        ChatTest.startBrokerAndPeer();
        Process video = ScreensAndToolsTest.servidorVideo(new StringBuffer());
        System.out.println("the device's gallery has " + galeria().toURI());
        settle();
        show();
        BlockingQueue<String> lineas = new LinkedBlockingQueue<>();
        Thread lector = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) lineas.add(line);
            } catch (IOException e) {
                System.out.println("! " + e);
            }
            lineas.add("quit");
        }, "stdin");
        lector.setDaemon(true);
        lector.start();
        for (String line; !(line = siguiente(lineas)).trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                step(line);
                // What the line handed to the main looper runs at once, as on a device
                settle();
                // A moment passes, as between a person's taps: network replies and posted tasks run
                esperarSegundos(1);
            } catch (Exception e) {
                Throwable causa = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + causa);
            }
            show();
            if (app.get().isFinishing()) {
                System.out.println("(the app has closed)");
                break;
            }
        }
        if (screen != null) screen.pause().stop().destroy();
        if (!app.get().isDestroyed()) app.pause().stop().destroy();
        ChatTest.stopBrokerAndPeer();
        video.destroy();
        backend.stop();
    }

    /** The next typed line; until it comes the device goes on as in wait: the main looper, the clock, the GPS. */
    private static String siguiente(BlockingQueue<String> lineas) throws InterruptedException {
        for (String line; ; ) {
            if ((line = lineas.poll(100, TimeUnit.MILLISECONDS)) != null) return line;
            try {
                paso();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    /** One typed line: a device action, or a bridge call on the page that shows. */
    private static void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        if (screen != null && screen.get() instanceof ChatActivity && !line.equals("back")) {
            say((ChatActivity) screen.get(), line);
            return;
        }
        switch (w[0]) {
            case "back":
                if (screen != null) {
                    // A screen that stays on the back key (the backoffice's web view) is left by holding it
                    int dialogos = dialogos().size();
                    screen.get().onBackPressed();
                    idle(screen.get());
                    if (!screen.get().isFinishing() && dialogos().size() == dialogos) {
                        screen.get().onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                } else {
                    app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                return;
            case "link": follow(app.get(), arg); return;
            case "wait": esperarSegundos(Double.parseDouble(arg)); return;
            case "press": pulsar(arg); return;
            case "tap": tocar(arg); return;
            case "push": push(arg); return;
            case "position": {
                String[] p = arg.split("\\s+");
                posicion(Double.parseDouble(p[0]), Double.parseDouble(p[1]), 0);
                return;
            }
            case "gps": ubicacion(arg.equals("on")); return;
            case "camera": camara(app.get(), fuera); fuera = null; return;
            case "pick": galeria(app.get(), fuera); fuera = null; return;
            case "qr":
                if (screen == null || !(screen.get() instanceof ActividadCamara)) throw new IllegalStateException("no camera screen is open");
                fotograma((ActividadCamara) screen.get(), arg);
                return;
            case "fingerprint": ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); return;
            default:
        }
        WebView propia = screen == null ? null : vistaWeb(screen.get().getWindow().getDecorView());
        if (propia != null) {
            invocar(shadowOf(propia).getJavascriptInterface("Android"), line, AppLauncher::settle);
        } else {
            call(app.get(), line);
        }
    }

    /** Android's part between lines: the looper, services, screens the app opens, and their results. */
    private static void settle() {
        for (int vuelta = 0; vuelta < 50; vuelta++) {
            idle(app.get());
            if (screen != null) idle(screen.get());
            boolean cambio = servicios();
            Application application = RuntimeEnvironment.getApplication();
            for (Intent i; (i = shadowOf(application).getNextStartedActivity()) != null; cambio = true) abrir(i);
            if (screen != null && screen.get().isFinishing()) {
                Activity cerrada = screen.get();
                screen.pause().stop().destroy();
                screen = null;
                shadowOf(app.get()).receiveResult(cerrada.getIntent(), shadowOf(cerrada).getResultCode(), shadowOf(cerrada).getResultIntent());
                cambio = true;
            }
            if (screen != null) paginaCargada(screen.get());
            if (!cambio) break;
        }
        if (screen != null && screen.get() instanceof ActividadCamara) {
            try {
                fotograma((ActividadCamara) screen.get(), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An activity the app (or one of its services) starts: its own screen, or another app's. */
    private static void abrir(Intent intent) {
        ComponentName c = intent.getComponent();
        String paquete = app.get().getPackageName();
        if (c != null && c.getPackageName().equals(paquete)) {
            if (screen != null) screen.pause().stop().destroy();
            screen = null;
            if (c.getClassName().equals(ActividadPpal.class.getName())) {
                app.newIntent(intent);
                return;
            }
            try {
                screen = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            fuera = intent;
            Intent dentro = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
            StringBuilder s = new StringBuilder("other app: ").append(dentro != intent ? "share sheet, " : "").append(dentro.getAction());
            if (dentro.getData() != null) s.append(' ').append(dentro.getData());
            if (dentro.getType() != null) s.append(" (").append(dentro.getType()).append(')');
            if (dentro.hasExtra(Intent.EXTRA_TEXT)) s.append("\n  text: ").append(dentro.getStringExtra(Intent.EXTRA_TEXT));
            Uri adjunto = dentro.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
            if (adjunto == null) adjunto = dentro.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            if (adjunto != null) s.append("\n  file: ").append(adjunto);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(dentro.getAction())) s.append("\n  (camera takes the photo)");
            if (MediaStore.ACTION_PICK_IMAGES.equals(dentro.getAction())) s.append("\n  (pick chooses a photo)");
            System.out.println(s);
        }
    }

    /** Services the app starts run; those it stops, or that stop themselves, end. Running ones show as running. */
    private static boolean servicios() {
        Application application = RuntimeEnvironment.getApplication();
        boolean cambio = false;
        for (Intent i; (i = shadowOf(application).getNextStartedService()) != null; cambio = true) {
            String nombre = i.getComponent().getClassName();
            ServiceController<? extends Service> s = servicios.get(nombre);
            try {
                if (s == null) servicios.put(nombre, s = Robolectric.buildService(Class.forName(nombre).asSubclass(Service.class), i).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            s.withIntent(i).startCommand(0, ++arranques);
        }
        for (Intent i; (i = shadowOf(application).getNextStoppedService()) != null; cambio = true) {
            ServiceController<? extends Service> s = servicios.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (var it = servicios.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> s = it.next();
            if (shadowOf(s.get()).isStoppedBySelf()) {
                s.destroy();
                it.remove();
                cambio = true;
            }
        }
        List<ActivityManager.RunningServiceInfo> corriendo = new ArrayList<>();
        for (String nombre : servicios.keySet()) {
            ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
            r.service = new ComponentName(application, nombre);
            corriendo.add(r);
        }
        shadowOf(application.getSystemService(ActivityManager.class)).setServices(corriendo);
        return cambio;
    }

    /** wait: real time passes while the main looper runs, Robolectric's clock (and the alarms) with it. */
    private static void esperarSegundos(double segundos) throws InterruptedException {
        for (long n = Math.round(segundos * 10); n > 0; n--) {
            Thread.sleep(100);
            paso();
        }
    }

    private static int pasos;

    /** A tenth of a second of the device: the main looper and Robolectric's clock; each second the GPS reports again. */
    private static void paso() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        if (sitio != null && ++pasos % 10 == 0) posicion(sitio[0], sitio[1], sitio[2]);
    }

    /** press: a button of the dialog that shows. */
    private static void pulsar(String texto) {
        for (Dialog d : dialogos()) {
            for (View v : vistas(d.getWindow().getDecorView())) {
                if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equalsIgnoreCase(texto)) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no dialog button \"" + texto + "\"");
    }

    /** tap: the notification action, the button in a notification's own view, or the notification with that text. */
    private static void tocar(String texto) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NotificationManager nm = application.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.actions != null) {
                for (Notification.Action a : n.actions) {
                    if (String.valueOf(a.title).equalsIgnoreCase(texto)) {
                        a.actionIntent.send();
                        return;
                    }
                }
            }
            if (n.contentView != null) {
                for (View v : vistas(n.contentView.apply(application, new FrameLayout(application)))) {
                    if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(texto) && v.hasOnClickListeners()) {
                        v.performClick();
                        return;
                    }
                }
            }
        }
        for (var sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (textos(n).toLowerCase().contains(texto.toLowerCase()) && n.contentIntent != null) {
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(sbn.getTag(), sbn.getId());
                return;
            }
        }
        throw new IllegalArgumentException("no notification \"" + texto + "\"");
    }

    /** push: a message as FCM delivers it ({@code key=value ...}). */
    private static void push(String datos) throws Exception {
        Map<String, String> valores = new LinkedHashMap<>();
        Matcher m = Pattern.compile("([\\w.]+)=('([^']*)'|\"([^\"]*)\"|\\S*)").matcher(datos);
        while (m.find()) valores.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(2));
        push(valores);
    }

    /** A push as FCM delivers it: to the app's messaging service, on a worker thread, while the main looper runs. */
    static void push(Map<String, String> datos) throws Exception {
        RemoteMessage mensaje = new RemoteMessage.Builder("m7@fcm.googleapis.com").setData(datos).build();
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        enHilo("Firebase-Messaging-Intent-Handle", () -> {
            fcm.onMessageReceived(mensaje);
            return null;
        });
    }

    /**
     * Runs the task on a thread of its own, as Android's threads (FCM's, the WebView's bridge) call
     * the app, while the main looper goes on: what the app posts runs after what it had queued.
     */
    private static <T> T enHilo(String nombre, Callable<T> tarea) throws Exception {
        FutureTask<T> hecho = new FutureTask<>(tarea);
        Thread t = new Thread(hecho, nombre);
        t.start();
        do {
            t.join(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (t.isAlive());
        try {
            return hecho.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
            throw (Error) e.getCause();
        }
    }

    /** Where the device is: its GPS reports it again every second of device time (see wait). */
    private static double[] sitio;

    /** The device's GPS gets a fix there, on every provider (the last known position too). */
    static void posicion(double lat, double lon, double alt) {
        sitio = new double[]{lat, lon, alt};
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String proveedor : lm.getAllProviders()) {
            Location l = new Location(proveedor);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAltitude(alt);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setLastKnownLocation(proveedor, l);
            if (lm.isProviderEnabled(proveedor)) shadowOf(lm).simulateLocation(l);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's location switched off or on, as Settings does: each provider disabled or enabled. */
    static void ubicacion(boolean activada) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String proveedor : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(proveedor, activada);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera app takes a photo into the file the app asked for (EXTRA_OUTPUT) and returns. */
    static void camara(ActividadPpal activity, Intent pedido) throws Exception {
        if (pedido == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.getAction())) throw new IllegalStateException("the camera is not open");
        Uri salida = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The app's FileProvider root "external_files" is the external storage
        File foto = new File(Environment.getExternalStorageDirectory(), salida.getPath().replaceFirst("^/external_files/", ""));
        try (OutputStream out = new FileOutputStream(foto)) {
            foto(Color.rgb(70, 110, 160)).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, null);
        idle(activity);
    }

    /** The photo picker returns the newest photo in the device's Pictures. */
    static void galeria(ActividadPpal activity, Intent pedido) throws Exception {
        if (pedido == null || !MediaStore.ACTION_PICK_IMAGES.equals(pedido.getAction())) throw new IllegalStateException("the photo picker is not open");
        File archivo = galeria();
        Uri uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/" + Math.abs(archivo.hashCode()));
        // MediaStore's provider: the photo's file and its bytes
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor fila = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                fila.addRow(new Object[]{archivo.getAbsolutePath()});
                return fila;
            }
            public String getType(Uri u) { return "image/jpeg"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String w, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
        });
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(archivo);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));
        idle(activity);
    }

    /** The newest photo in the device's Pictures: one it came with, if none was taken. */
    private static File galeria() throws Exception {
        File fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File elegida = null;
        for (File f : todos(fotos)) if (f.getName().endsWith(".jpg") && (elegida == null || f.lastModified() > elegida.lastModified())) elegida = f;
        if (elegida == null) {
            elegida = new File(fotos, "Camera/IMG_0001.jpg");
            elegida.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(elegida)) {
                foto(Color.rgb(90, 150, 80)).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return elegida;
    }

    private static Bitmap foto(int color) {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static List<File> todos(File carpeta) {
        List<File> lista = new ArrayList<>();
        File[] hijos = carpeta.listFiles();
        if (hijos != null) for (File f : hijos) if (f.isDirectory()) lista.addAll(todos(f)); else lista.add(f);
        return lista;
    }

    /** The camera screen's preview gets a frame (NV21): plain grey, or showing the text as a QR code. */
    static void fotograma(ActividadCamara pantalla, String qr) throws Exception {
        java.lang.reflect.Field campo = ActividadCamara.class.getDeclaredField("camera");
        campo.setAccessible(true);
        Camera camara = (Camera) campo.get(pantalla);
        if (camara == null) return;
        Camera.Size size = camara.getParameters().getPreviewSize();
        int ancho = size.width, alto = size.height;
        byte[] nv21 = new byte[ancho * alto * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        BitMatrix codigo = qr == null ? null : new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, Math.min(ancho, alto), Math.min(ancho, alto));
        for (int y = 0; codigo != null && y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                boolean negro = x < codigo.getWidth() && y < codigo.getHeight() && codigo.get(x, y);
                nv21[y * ancho + x] = (byte) (negro ? 16 : 235);
            }
        }
        shadowOf(camara).invokePreviewCallback(nv21);
    }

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
        if (!shadowOf(activity.wv).getWebViewClient().shouldOverrideUrlLoading(activity.wv, request)) activity.wv.loadUrl(url);
        idle(activity);
    }

    private static final Map<WebView, String> terminadas = new IdentityHashMap<>();

    /** A screen's own web view finishes loading the address it was given, as the WebView tells its client. */
    private static void paginaCargada(Activity activity) {
        WebView wv = vistaWeb(activity.getWindow().getDecorView());
        String url = wv == null ? null : shadowOf(wv).getLastLoadedUrl();
        if (url == null || url.startsWith("javascript:") || url.equals(terminadas.get(wv))) return;
        terminadas.put(wv, url);
        if (shadowOf(wv).getWebViewClient() != null) shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
    }

    private static WebView vistaWeb(View raiz) {
        for (View v : vistas(raiz)) if (v instanceof WebView) return (WebView) v;
        return null;
    }

    private static List<View> vistas(View raiz) {
        List<View> lista = new ArrayList<>(List.of(raiz));
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) lista.addAll(vistas(((ViewGroup) raiz).getChildAt(i)));
        }
        return lista;
    }

    private static List<Dialog> dialogos() {
        List<Dialog> abiertos = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) abiertos.add(0, d);
        return abiertos;
    }

    /** Another of the app's screens: its name, its page if it has a web view, and for the chat its messages. */
    static void showScreen(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " (back closes it)");
        WebView wv = vistaWeb(activity.getWindow().getDecorView());
        if (wv != null) System.out.println("  page: " + shadowOf(wv).getLastLoadedUrl() + "\n  (calls go to this page's bridge)");
        if (activity instanceof ChatActivity) {
            for (ChatMessage m : chatOf((ChatActivity) activity).getMessageList()) {
                System.out.println((m.isSent() ? "  me:   " : "  peer: ") + m.getText());
            }
            System.out.println("  (type a message to send it)");
        }
        if (activity instanceof ActividadCamara) System.out.println("  (the camera's preview: qr <text> shows it a QR code)");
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

    /**
     * Creates, starts and resumes the launcher activity, with Firebase set up as the device would,
     * on a device laid out as a phone: public Pictures inside the external storage, a fingerprint
     * or PIN set up, and its Keystore (stubs.AndroidKeystore).
     */
    static ActivityController<ActividadPpal> start() {
        dispositivo();
        ActivityController<ActividadPpal> app = Robolectric.buildActivity(ActividadPpal.class).setup();
        idle(app.get());
        return app;
    }

    /** The device before the app opens: Firebase set up, the folders, the fingerprint and the Keystore. */
    static void dispositivo() {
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
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((ShadowBiometricManager) Shadow.extract(application.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        stubs.AndroidKeystore.install();
        // Background tasks (screen loading) run as they are started, so each step ends settled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Runs the main looper, answering each permission request as a user who allows it: the system
     * dialog pauses the activity, which gets the answer and resumes.
     */
    static void idle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        var request = shadowOf(activity).getLastRequestedPermission();
        while (request != null && answered.add(request)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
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
        return invocar(shadowOf(activity.wv).getJavascriptInterface("Android"), line, () -> idle(activity));
    }

    private static Object invocar(Object bridge, String line, Runnable despues) throws Exception {
        Matcher m = Pattern.compile("(\\w+)\\((.*)\\)").matcher(line);
        if (!m.matches()) throw new IllegalArgumentException("write a call: name(arg, ...)");
        List<String> args = new ArrayList<>();
        Matcher a = Pattern.compile("\\s*('([^']*)'|\"([^\"]*)\"|[^,]+)\\s*(,|$)").matcher(m.group(2));
        while (!m.group(2).isBlank() && a.find() && a.end() > a.start()) {
            args.add(a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(1).trim());
        }
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(m.group(1)) || method.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                String v = args.get(i);
                values[i] = types[i] == int.class ? Integer.parseInt(v) : types[i] == boolean.class ? Boolean.parseBoolean(v)
                        : types[i] == long.class ? Long.parseLong(v) : types[i] == double.class ? Double.parseDouble(v) : v;
            }
            Object result = enHilo("JavaBridge", () -> method.invoke(bridge, values));
            despues.run();
            if (method.getReturnType() != void.class) System.out.println("= " + result);
            return result;
        }
        throw new NoSuchMethodException(m.group(1) + " with " + args.size() + " arguments");
    }

    /**
     * Prints what shows: the page or the app's other screen, the JavaScript the app ran on pages,
     * the open dialog with its buttons, a new toast and the notifications.
     */
    private static void show() throws Exception {
        if (screen == null) page(app.get());
        else showScreen(screen.get());
        synchronized (scripts) {
            for (String js : scripts) System.out.println("js: " + (js.length() > 300 ? js.substring(0, 300) + "…" : js));
            scripts.clear();
        }
        for (Dialog d : dialogos()) {
            List<String> botones = new ArrayList<>(), textos = new ArrayList<>();
            for (View v : vistas(d.getWindow().getDecorView())) {
                if (!(v instanceof TextView) || !v.isShown() || ((TextView) v).length() == 0) continue;
                (v instanceof Button ? botones : textos).add(((TextView) v).getText().toString());
            }
            System.out.println("dialog: " + String.join(" | ", textos) + (botones.isEmpty() ? "" : "\n  buttons: " + String.join(", ", botones)));
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        NotificationManager nm = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) System.out.println("notification: " + textos(n));
    }

    /** A notification's title and text, the texts of its own view, and its actions. */
    private static String textos(Notification n) {
        Application application = RuntimeEnvironment.getApplication();
        List<String> t = new ArrayList<>();
        for (String k : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            if (n.extras.getCharSequence(k) != null) t.add(n.extras.getCharSequence(k).toString());
        }
        if (n.contentView != null) {
            for (View v : vistas(n.contentView.apply(application, new FrameLayout(application)))) {
                if (v instanceof TextView && ((TextView) v).length() > 0) t.add("[" + ((TextView) v).getText() + "]");
            }
        }
        if (n.actions != null) for (Notification.Action a : n.actions) t.add("[" + a.title + "]");
        return String.join(" | ", t);
    }

    /** The page the WebView shows: its address, visible text and the bridge calls its controls make. */
    static void page(ActividadPpal activity) throws Exception {
        WebView wv = activity.wv;
        String pagina = ((PaginaConScripts) Shadow.extract(wv)).pagina;
        String url = pagina != null ? pagina : ActividadPpal.preUrlactual;
        var data = shadowOf(wv).getLastLoadDataWithBaseURL();
        System.out.println("page: " + url);
        String html = null;
        if (pagina != null && url.startsWith(Constantes.PREFIJO_FILE)) {
            try (InputStream page = activity.getAssets().open(url.substring(Constantes.PREFIJO_FILE.length()))) {
                html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else if (data != null) {
            html = data.data;
        }
        if (html != null) System.out.println("  " + pageText(html));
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

    /** The WebView runs the JavaScript the app hands its pages; the start prints it. */
    @Implements(WebView.class)
    public static class PaginaConScripts extends ShadowWebView {
        /** The page loaded last by address (null once content is loaded instead). */
        String pagina;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (url != null && url.startsWith("javascript:")) {
                synchronized (scripts) {
                    scripts.add(url.substring("javascript:".length()));
                }
            } else {
                pagina = url;
            }
        }

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            pagina = null;
        }
    }

    /** PendingIntents as Android keeps them: FLAG_UPDATE_CURRENT replaces the extras, it does not merge them. */
    @Implements(PendingIntent.class)
    public static class PendingIntentDelDispositivo extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return reemplazar(ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags), intent, flags);
        }

        @Implementation
        protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
            return reemplazar(ShadowPendingIntent.getActivity(context, requestCode, intent, flags), intent, flags);
        }

        private static PendingIntent reemplazar(PendingIntent p, Intent intent, int flags) {
            if (p != null && (flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) shadowOf(p).getSavedIntent().replaceExtras(intent);
            return p;
        }
    }
}
