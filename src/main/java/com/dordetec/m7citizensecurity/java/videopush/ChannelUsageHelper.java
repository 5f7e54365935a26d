/*
 * Tells the server that a video push channel is still in use, and releases it when done.
 * startUpdateUsageChannelThread sends one update at once, then re-posts itself on a dedicated
 * HandlerThread every VIDEOPUSH_UPDATE_STATUS_INTERVAL until stopUpdateUsageChannelThread removes
 * it. releaseChannel sends a single release. Each send runs on a fresh thread through postRequest,
 * which adds a time-based hash and makes up to three attempts.
 */
package com.dordetec.m7citizensecurity.java.videopush;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dordetec.m7citizensecurity.java.Constantes;
import com.dordetec.m7citizensecurity.java.Gestor;
import com.dordetec.m7citizensecurity.java.UrlProvider;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUsageHelper {

    private final static String TAG = "ChannelUsageHelper";
    private final VideoPushApplication app;
    private final long userID;
    private final int corporateId;
    private final String email;
    private final String uid;
    private final long incidentId, videoPushStreamId;
    private Runnable updateUsageChannelThread;
    private HandlerThread handlerThread;
    private Handler backgroundHandler;

    public ChannelUsageHelper(VideoPushApplication app, long userID, int corporateId, String email, String uid, long incidentId, long videoPushStreamId) {
        this.app = app;
        this.userID = userID;
        this.corporateId = corporateId;
        this.email = email;
        this.uid = uid;
        this.incidentId = incidentId;
        this.videoPushStreamId = videoPushStreamId;
    }

    void startUpdateUsageChannelThread() {
        handlerThread = new HandlerThread("VideopushHeartbeatThread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        // The finally block schedules the next tick even if updateUsageChannel throws, so the
        // heartbeat keeps going until stopped.
        updateUsageChannelThread = () -> {
            try {
                updateUsageChannel();
            } finally {
                backgroundHandler.postDelayed(updateUsageChannelThread, Constantes.VIDEOPUSH_UPDATE_STATUS_INTERVAL);
            }
        };
        // The first tick runs on the caller's thread and later ticks run on handlerThread's
        // looper; neither blocks, because updateUsageChannel only starts a thread.
        updateUsageChannelThread.run();
    }

    /**
     * Must follow startUpdateUsageChannelThread, which sets both fields. Removing the callback
     * drops the pending tick before the looper quits.
     */
    void stopUpdateUsageChannelThread() {
        backgroundHandler.removeCallbacks(updateUsageChannelThread);
        handlerThread.quitSafely();
    }

    private void updateUsageChannel() {
        // The retry sleeps run on this thread, so a slow server delays neither the heartbeat
        // looper nor the next tick.
        new Thread(() -> {
            JSONObject postData = new JSONObject();
            try {
                postData.put("idUsuario", userID);
                postData.put("idFrontal", corporateId);
                postData.put("email", email);
                postData.put("idIncidencia", incidentId);
                postData.put("videoPushStreamId", videoPushStreamId);
                postRequest(UrlProvider.getVideopushUpdateUsageUrl(), postData, 3);
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }).start();
    }

    void releaseChannel() {
        new Thread(() -> {
            JSONObject postData = new JSONObject();
            try {
                postData.put("idUsuario", userID);
                postData.put("idFrontal", corporateId);
                postData.put("email", email);
                postData.put("idIncidencia", incidentId);
                postData.put("videoPushStreamId", videoPushStreamId);
                postRequest(UrlProvider.getVideopushReleaseChannelUrl(), postData, 3);
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }).start();
    }

    /**
     * Each call is one attempt and tries counts those left, so 3 means at most three POSTs. Status
     * 0 ends it; any other status, a non-2xx code, an I/O error or an unparsable body leads to a 3
     * s wait and a call with tries - 1. At 0 it returns silently.
     */
    private void postRequest(String url, JSONObject postData, int tries) {
        if (tries > 0) {
            try {
                // Recomputed on every attempt, so a retry after a 100 s boundary carries the new
                // value.
                postData.put("hash", calcHash());
            } catch (JSONException e) {
                Log.e(TAG, "postRequest -> put info to postData error: " + Log.getStackTraceString(e));
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(postData.toString(), JSON);
            Request request = new Request.Builder().url(url).post(body).build();
            boolean retry = true;

            try (Response response = app.getHttpClientInstance().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // A missing "status" key throws JSONException, which also counts as a failure.
                retry = (new JSONObject(response.body().string())).getInt("status") == 0 ? false : true;
            } catch (IOException | JSONException e) {
                Log.e(TAG, "postRequest -> response error: " + Log.getStackTraceString(e));
                // retry=true => intentamos de nuevo
            }

            if (retry == true) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "postRequest -> error: " + Log.getStackTraceString(e));
                    // Restores the interrupt flag; the retry still happens, but any later sleep in
                    // the chain then throws at once instead of waiting.
                    Thread.currentThread().interrupt();
                }
                postRequest(url, postData, tries - 1);
            }
        }
    }

    private String calcHash() {
        // hora actual redondeada hacia abajo a 100 segundos
        long timeToTheNearest100s = System.currentTimeMillis() / 100000 * 100000;
        // Example: 1234567 ms becomes 12 after the division and 1200000 after the multiplication,
        // so the string is 1200000 followed by email, corporateId and uid.
        String s = timeToTheNearest100s + email + (corporateId) + uid;
        return Gestor.sha256(s);
    }
}
