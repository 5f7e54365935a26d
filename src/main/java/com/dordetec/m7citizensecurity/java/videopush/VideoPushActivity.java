/*
 * Streams the device camera to a video server while keeping the screen responsive, using a
 * single-thread executor for all network steps. onCreate starts the channel heartbeat, queues the
 * connect, login and stream-request chain on that executor, and opens the camera. Once the server
 * returns a stream id, each preview frame is turned into a JPEG and queued for sending. Volatile
 * flags pass state between threads: videoId gates sending, enviando allows one frame in flight,
 * and parado ends everything. detener, reached from onStop, tears down in a fixed order and then
 * shuts the executor.
 */
package com.dordetec.m7citizensecurity.java.videopush;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.ActividadCamara;
import com.dordetec.m7citizensecurity.java.Constantes;
import com.velvoza.mipsdkmobile.communication.CommunicationCommand;
import com.velvoza.mipsdkmobile.communication.ConnectionLayer;
import com.velvoza.mipsdkmobile.communication.HTTPConnection;
import com.velvoza.mipsdkmobile.communication.HTTPSConnection;
import com.velvoza.mipsdkmobile.communication.VideoCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Emite la cámara al servidor de vídeo por el canal que GestorVideoPush ha reservado: entra con
 * LogInHelper (connect + logIn), pide un stream de subida (RequestStream, SignalType Upload) y
 * envía cada fotograma de la vista previa como JPEG con la cabecera de 36 bytes de VideoCommand a
 * [alias]/Video/[VideoId]/. Mientras está abierta mantiene el latido del canal (ChannelUsageHelper)
 * y al pararse cierra el stream, se desconecta y libera el canal.
 */
@SuppressWarnings("deprecation")
public class VideoPushActivity extends ActividadCamara {

    private static final String TAG = "VideoPushActivity";
    private static final int RC_HANDLE_CAMERA_PERM = 3;

    /**
     * Holds the SDK instance and the video quality, and is shared with both helpers built in
     * onCreate.
     */
    private final VideoPushApplication app = new VideoPushApplication();
    private LogInHelper logInHelper;
    private ChannelUsageHelper channelUsageHelper;
    // Las llamadas al SDK y los envíos de fotogramas esperan la respuesta: van en este hilo, en orden
    private final ExecutorService red = Executors.newSingleThreadExecutor();

    private String userName, password, mobileServerAddress, comunicationAlias;
    private int port;

    /**
     * Written on the executor thread by streamAbierto and read by onPreviewFrame, so it is
     * volatile; while it is null, every frame is dropped.
     */
    private volatile String videoId;
    private ConnectionLayer videoConnection;
    /**
     * Set in onPreviewFrame and cleared on the executor thread, so at most one frame is queued or
     * being sent at a time.
     */
    private volatile boolean enviando = false;
    /**
     * Set once, by detener, and never cleared; it stops frame sending and keeps the camera from
     * reopening.
     */
    private volatile boolean parado = false;
    private long ultimoFotograma = 0;
    /**
     * Only incremented on the executor thread, starting at 0 for the first frame.
     */
    private int frameCount = 0;

    public VideoPushActivity() {
        super(RC_HANDLE_CAMERA_PERM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        long userID = extras.getLong("userID");
        userName = extras.getString("userName");
        password = extras.getString("password");
        mobileServerAddress = extras.getString("mobileServerAddress");
        port = extras.getInt("port");
        comunicationAlias = extras.getString("comunicationAlias");
        // When the extra is missing, the current quality is kept; the same number is both the
        // RequestStream compression level and the JPEG quality passed to Bitmap.compress.
        app.setVideoQuality(extras.getInt("quality", app.getVideoQuality()));

        logInHelper = new LogInHelper(this, app);
        channelUsageHelper = new ChannelUsageHelper(app, userID, extras.getInt("idFrontal"),
                extras.getString("email"), extras.getString("uid"),
                extras.getLong(Constantes.VIDEOPUSH_INTENT_PARAM_IDINCIDENCIA), extras.getLong("videoPushStreamId"));

        FrameLayout layout = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button stop = new Button(this);
        stop.setText(R.string.stop);
        stop.setOnClickListener(v -> finish());
        layout.addView(stop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        holder = preview.getHolder();
        holder.addCallback(this);

        // The heartbeat starts before the connection is up, and the connection chain runs on the
        // executor so onCreate does not wait for the server.
        channelUsageHelper.startUpdateUsageChannelThread();
        red.execute(this::conectar);

        // When pedirPermisoCamara returns false, the camera is not opened here.
        if (pedirPermisoCamara()) {
            abrirCamara();
        }
    }

    /**
     * connect → logIn → RequestStream de subida. Los callbacks llegan en este mismo hilo.
     */
    private void conectar() {
        try {
            logInHelper.initSdk(VideoPushApplication.COMMUNICATION_PROTOCOL, mobileServerAddress, port, comunicationAlias);
        } catch (IOException e) {
            error("initSdk: " + e.getMessage());
            return;
        }
        // Each step is nested inside the previous one's success callback, so login runs only after
        // connect succeeds and RequestStream only after login; any failure goes to error, which
        // closes the activity.
        logInHelper.connectToServer(
                conectado -> logInHelper.login(userName, password,
                        logueado -> app.mipSdkMobile.requestVideoStream(null, VideoPushApplication.FPS,
                                String.valueOf(app.getVideoQuality()), null, "Upload", "Push", null,
                                this::streamAbierto,
                                fallo -> error("RequestStream: " + fallo.getError())),
                        fallo -> error("LogIn: " + fallo.getError())),
                fallo -> error("Connect: " + fallo.getError()));
    }

    private void streamAbierto(CommunicationCommand respuesta) {
        String id = respuesta.getOutputParam().get("VideoId");
        try {
            URL url = new URL(VideoPushApplication.COMMUNICATION_PROTOCOL, mobileServerAddress, port,
                    "/" + comunicationAlias + "/Video/" + id + "/");
            // The protocol constant chooses between the HTTPS and HTTP connection classes for the
            // upload URL.
            videoConnection = "https".equalsIgnoreCase(VideoPushApplication.COMMUNICATION_PROTOCOL)
                    ? new HTTPSConnection(url, HTTPConnection.CONNECTION_STREAM)
                    : new HTTPConnection(url, HTTPConnection.CONNECTION_STREAM);
            videoConnection.setCheckContentType(false);
        } catch (IOException e) {
            error("Video: " + e.getMessage());
            return;
        }
        Log.i("DORDETEC_LOG_GENERAL", TAG + " -> stream de subida abierto: " + id);
        // videoId is written last, after videoConnection is assigned, so once onPreviewFrame sees
        // a non-null id the connection already exists.
        videoId = id;
    }

    private void error(String mensaje) {
        Log.e("DORDETEC_LOG_ERROR", TAG + " -> " + mensaje);
        // error can be called from the executor thread, and the toast and finish must run on the
        // UI thread; finishing leads to onStop and so to detener.
        runOnUiThread(() -> {
            Toast.makeText(this, R.string.msg_errorconexionlentaoerror, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    @Override
    protected boolean puedeAbrirCamara() {
        return !parado;
    }

    /**
     * Como mucho FPS fotogramas por segundo; si el anterior aún se está enviando, se descarta.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        long ahora = System.currentTimeMillis();
        // For example, with FPS "10" the limit is 1000 / 10 = 100 ms, so a frame 60 ms after the
        // last accepted one is dropped.
        if (videoId == null || enviando || parado || data == null
                || ahora - ultimoFotograma < 1000 / Float.parseFloat(VideoPushApplication.FPS)) {
            return;
        }
        ultimoFotograma = ahora;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Conversion and JPEG compression happen here, in the preview callback, so only the
        // finished bytes go to the executor.
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(data, size.width, size.height), size.width, size.height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, app.getVideoQuality(), jpeg);
        bitmap.recycle();
        // The flag is set before queueing, and the finally block clears it even if sending throws,
        // so the next frame is not blocked forever.
        enviando = true;
        red.execute(() -> {
            try {
                enviarFotograma(jpeg.toByteArray(), ahora);
            } finally {
                enviando = false;
            }
        });
    }

    /**
     * Fotograma NV21 de la vista previa (plano Y y después V/U intercalados a media resolución) a
     * píxeles ARGB.
     */
    static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            // The Y plane takes width*height bytes; each pair of image rows shares one VU row. For
            // a 4x2 image, the pixel at i=3, j=1 reads Y at 7, V at 8+2=10 and U at 11.
            int uv = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                // The conversion uses BT.601 video-range values: Y below 16 is clamped to 0 and
                // scaled by 1.164, so Y 235 with U=V=128 gives 254.
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = (int) (1.164f * y + 1.596f * v);
                int g = (int) (1.164f * y - 0.813f * v - 0.391f * u);
                int b = (int) (1.164f * y + 2.018f * u);
                // Each channel is clamped to 0..255 by limitar, and the alpha is always opaque.
                argb[j * width + i] = 0xff000000 | (limitar(r) << 16) | (limitar(g) << 8) | limitar(b);
            }
        }
        return argb;
    }

    private static int limitar(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    /**
     * Cabecera de VideoCommand (little endian): id del vídeo, marca de tiempo, número de fotograma,
     * tamaño del JPEG, tamaño de la cabecera y flags (ninguno); después el JPEG.
     */
    private void enviarFotograma(byte[] jpeg, long timeStamp) {
        // This runs on the executor, so a frame queued just before detener is dropped here rather
        // than sent on a closed stream.
        if (parado || videoConnection == null) return;
        // The fields written below take 16+8+4+4+2+2 = 36 bytes before the JPEG.
        ByteBuffer frame = ByteBuffer.allocate(VideoCommand.HEADER_SIZE + jpeg.length).order(ByteOrder.LITTLE_ENDIAN);
        // Id en el orden de bytes de un GUID: los tres primeros grupos al revés
        byte[] t = VideoCommand.UUIDtoByteArray(videoId);
        frame.put(new byte[]{t[3], t[2], t[1], t[0], t[5], t[4], t[7], t[6],
                t[8], t[9], t[10], t[11], t[12], t[13], t[14], t[15]});
        frame.putLong(timeStamp);
        // The counter advances before sending, so a frame that fails to send still uses up its
        // number.
        frame.putInt(frameCount++);
        frame.putInt(jpeg.length);
        frame.putShort((short) VideoCommand.HEADER_SIZE);
        frame.putShort((short) 0);
        frame.put(jpeg);
        // A non-zero code means the request did not go out, so no response is read.
        int code = videoConnection.sendByteArrayRequest(frame.array());
        if (code != 0) {
            Log.e("DORDETEC_LOG_ERROR", TAG + " -> fotograma no enviado: " + code);
            return;
        }
        try {
            // The response body is not used; it is only read and closed.
            InputStream in = videoConnection.receiveResponse();
            if (in != null) in.close();
        } catch (IOException e) {
            Log.e("DORDETEC_LOG_ERROR", TAG + " -> fotograma: " + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always ends the push, and finish keeps the activity from coming back
        // with a stopped stream.
        detener();
        finish();
    }

    /**
     * Suelta la cámara, cierra el stream y la sesión, para el latido y libera el canal.
     */
    private void detener() {
        // parado makes this run only once, even if onStop is reached more than once.
        if (parado) return;
        parado = true;
        // The camera is released first, so no more preview frames arrive. The heartbeat stops and
        // the channel is released on the calling thread.
        liberarCamara();
        channelUsageHelper.stopUpdateUsageChannelThread();
        channelUsageHelper.releaseChannel();
        // CloseStream and the disconnect are queued behind any frame still on the executor, so
        // they run after it.
        red.execute(() -> {
            if (videoId != null && app.mipSdkMobile != null) {
                app.mipSdkMobile.stopVideoStream(videoId, null, null);
            }
            logInHelper.disconnect();
        });
        // shutdown lets queued tasks finish but accepts no new ones; parado is already set, so
        // onPreviewFrame stops queueing.
        red.shutdown();
    }
}
