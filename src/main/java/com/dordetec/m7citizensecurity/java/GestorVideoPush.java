/*
 * Moves a request to stream video through three server calls, each with its own countdown: a
 * permission check, a channel reservation, and the binding of that channel to an incident. The
 * chain ends in an Intent to VideoPushActivity that carries the stream credentials the server
 * returned. Each request carries a SHA-256 hash built from local identity values with
 * Gestor.sha256. All state is shared through static fields of ActividadPpal and this class's
 * static tries counter, so ActividadPpal must be set up before any call. A failure retries only
 * its own step, and once that step's count reaches zero a modal is shown and the flow stops.
 */
package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.videopush.VideoPushActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the video push flow: asks the server whether this user may stream, reserves a channel,
 * binds it to the incident, then opens VideoPushActivity. Each network step retries 5 s later on
 * the main thread, with an attempt count passed down.
 */
public class GestorVideoPush {
    /**
     * Countdown used only by checkIfVideoPushAllowed. Its callbacks decrement and read this field
     * because the lambdas cannot change the method's final parameter. Any new call resets it from
     * its argument.
     */
    private static int tries=0;
    /**
     * Checks with the server whether this user may stream for the current emergency type, and
     * retries itself until the shared counter runs out.
     */
    public static void checkIfVideoPushAllowed(final long videoPushIncidentID,final int tries){
        Log.i("DORDETEC_LOG_GENERAL","checkIfVideoPushAllowed -> comprobando si hay que enviar videopush");
        GestorVideoPush.tries=tries;
        String uid=ActividadPpal.preferencias.getStoredUID(ActividadPpal.actividad);
        String email = ActividadPpal.preferencias.getUsuario(ActividadPpal.actividad).getEmail();
        String hash = Gestor.sha256(uid+ email.toLowerCase().replaceAll("[^A-Za-z0-9]", "")+Constantes.CLAVE_CIFRADO);
        String emergencyType = ActividadPpal.Tipo.isEmpty() ? "0" : ActividadPpal.Tipo;
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("hash",hash);
            postBody.put("email",email);
            postBody.put("emergencyType",emergencyType);
        } catch (JSONException e) {
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        }
        // With zero or fewer tries no request is made and the connection error modal is shown.
        // startVideoStream's 3 therefore gives requests at counts 3, 2 and 1, and the modal on the
        // fourth call.
        if(tries>0) {
            RequestQueue queue = Funciones.getRequestQueue(ActividadPpal.actividad);
            Log.i("DORDETEC_LOG_GENERAL","checkIfVideoPushAllowed -> --------------------------------------- "+UrlProvider.getVideoPushAllowedUrl());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlProvider.getVideoPushAllowedUrl(), postBody,
                    response -> {
                        try {
                            Log.i("DORDETEC_LOG_GENERAL","checkIfVideoPushAllowed -> --------------------------------------- "+response.getBoolean("allowed"));
                            // The server's answer can only narrow, never widen. For example,
                            // allowed=true with type "10009" or "0" passes only if agent mode is
                            // on, while type "10004" passes on the server's word alone.
                            boolean allowed = response.getBoolean("allowed") && (!(emergencyType.equals("10009")||emergencyType.equals("0")) || ActividadPpal.gestor.isAgenteModeEnabled());
                            // If isAgent is missing this throws even when allowed is true, and the
                            // catch below repeats the whole check.
                            boolean isAgent=response.getBoolean("isAgent");
                            Log.i("DORDETEC_LOG_GENERAL", "checkIfVideoPushAllowed -> allowed: " + allowed+ " isAgent: "+isAgent);
                            if (allowed) {
                                Log.i("DORDETEC_LOG_GENERAL", "Abriendo videopush");
                                ActividadPpal.gestor.Toast("Inicializando videopush...");
                                // The channel lookup runs on a new thread. It gets 3 attempts of
                                // its own, each retry 5 s after a failure.
                                new Thread(() -> GestorVideoPush.videoPushActivity(3,videoPushIncidentID,isAgent)).start();
                            }
                        } catch (JSONException e) {
                            GestorVideoPush.tries--;
                            Log.e("DORDETEC_LOG_GENERAL", "checkIfVideoPushAllowed error: " + e.getMessage());
                            // This runs on Volley's delivery thread, which is the main thread by
                            // default, so the next attempt is posted there 5 s later instead of
                            // sleeping. It retries with the decremented shared counter. Once it
                            // reaches 0, the next call shows the error modal.
                            ActividadPpal.UIHandler.postDelayed(() -> checkIfVideoPushAllowed(videoPushIncidentID,GestorVideoPush.tries), 5000);
                        }
                    },
                    error -> {
                        // Network and HTTP errors take the same path as a malformed response:
                        // decrement, then check again 5 s later.
                        GestorVideoPush.tries--;
                        Log.e("DORDETEC_LOG_GENERAL", "checkIfVideoPushAllowed error: " + Log.getStackTraceString(error));
                        ActividadPpal.UIHandler.postDelayed(() -> checkIfVideoPushAllowed(videoPushIncidentID,GestorVideoPush.tries), 5000);
                    });
            queue.add(jsonObjectRequest);
        }else{
            // This branch can be reached from a delayed retry, so the modal is posted to the UI
            // thread explicitly.
            ActividadPpal.actividad.runOnUiThread(()->{
                ActividadPpal.gestor.MensajeModal("M7 Citizen Security",ActividadPpal.actividad.getString(R.string.msg_errorconexionlentaoerror));
            });
        }
    }

    /**
     * Starts the chain with incident ID 0 and three attempts at the permission check.
     */
    public static void startVideoStream(){
        checkIfVideoPushAllowed(0,3);
    }

    /**
     * Reserves a channel and hands it to launchVideoPushActivity. Every failure calls this method
     * again 5 s later with tries-1, and at 0 it shows a final modal. It needs the RECORD_AUDIO
     * permission.
     */
    public static void videoPushActivity(final int tries,final long videoPushIncidentID,final boolean isAgent){
        Context context = ActividadPpal.actividad.getApplicationContext();
        // Cleared before a new channel is sought. launchVideoPushActivity sets it again only when
        // a channel object arrives.
        ActividadPpal.videoPushUserID=0;
        Log.i("DORDETEC_LOG_GENERAL", "GestorVideoPush -> videoPushActivity("+tries+","+videoPushIncidentID+","+isAgent+")");
        if (Permissions.checkPermission(context,Manifest.permission.RECORD_AUDIO)) {
            Log.i("DORDETEC_LOG_GENERAL", "GestorVideoPush -> videoPushActivity( -----------------------------------------------");
            if(tries>0) {
                try {
                    requestVideoPushChannel(isAgent,
                            response -> {
                                try {
                                    Log.i("DORDETEC_LOG_GENERAL", "GestorVideoPush -> videoPushActasdfasfasfaAAAAAAAAAAAAAAAAAAAAAAAAivity( -----------------------------------------------");
                                    Log.i("DORDETEC_LOG_GENERAL", "GestorVideoPush responseeeeeeee->"+response.getInt("status"));
                                    // Status 0 means a channel answer. launchVideoPushActivity can
                                    // still throw JSONException on a missing field, which lands in
                                    // the catch below and asks for a channel again with one
                                    // attempt fewer.
                                    if (response.getInt("status") == 0) {
                                        launchVideoPushActivity(response, videoPushIncidentID);
                                    } else {
                                        // Any other status counts as a failed attempt and
                                        // schedules a new channel request.
                                        showErrorMsgWithCallback("Canal de video no disponible - reintentando..."
                                                , "GestorVideoPush -> videoPushActivity getAvaiableVideoPushChannel status: " + response.getInt("status")
                                                ,() -> videoPushActivity(tries-1,videoPushIncidentID,isAgent));
                                    }
                                } catch (JSONException e1) {
                                    showErrorMsgWithCallback("Error al obtener canal de videopush - reintentando..."
                                            , "GestorVideoPush -> videoPushActivity -> Error al obtener canal de video:" + e1.getMessage()
                                            , () -> videoPushActivity(tries-1,videoPushIncidentID,isAgent));
                                }
                            },
                            e1 -> {
                                showErrorMsgWithCallback("Error al obtener canal de videopush - reintentando..."
                                        , "GestorVideoPush -> videoPushActivity -> Error al obtener canal de video:" + e1.getMessage()
                                        , () -> videoPushActivity(tries-1,videoPushIncidentID,isAgent));
                            });
                } catch (JSONException e) {
                    // This covers a failure while building the request body, before anything is
                    // sent.
                    showErrorMsgWithCallback("Error al obtener canal de videopush - reintentando..."
                            , "GestorVideoPush -> videoPushActivity -> Error al obtener canal de video:" + e.getMessage()
                            , () -> videoPushActivity(tries-1,videoPushIncidentID,isAgent));
                }
            }else{
                // All channel attempts are used up, so the flow ends with a modal.
                ActividadPpal.actividad.runOnUiThread(()-> {
                    ActividadPpal.gestor.MensajeModal("M7 Citizen Security","No se ha podido encontrar un canal disponible para emitir videopush");
                });
            }
        }else{
            Log.i("DORDETEC_LOG_GENERAL", "GestorVideoPush -> videoPushActivity no tenemos permiso de microfono");
            // Without the microphone permission no channel is requested. The incident ID is stored
            // in a shared field and the permission is requested with code 4321.
            ActividadPpal.videoPushIncidentID=videoPushIncidentID;
            Permissions.requestPermission(ActividadPpal.actividad,context,Manifest.permission.RECORD_AUDIO, 4321);
        }
    }

    /**
     * Posts a channel reservation request. It throws JSONException only from building the body,
     * and the outcome goes to the given listeners.
     */
    public static void requestVideoPushChannel(boolean isAgent,Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) throws JSONException {
        Context context = ActividadPpal.actividad.getApplicationContext();
        // Integer division floors the clock to a 100-second boundary, so 1,234,567,890,123 ms
        // becomes 1,234,567,800,000. Every call in the same window hashes the same time value.
        long currentTime = (System.currentTimeMillis()/100000) * 100000;
        // The hash input is the rounded time, then the email of ActividadPpal.usuario, then
        // idfrontal, then the stored uid, concatenated with no separators.
        String h = currentTime+ActividadPpal.usuario.getEmail()+ActividadPpal.idfrontal+ActividadPpal.preferencias.getStoredUID(context);

        String hash = Gestor.sha256(h);
        JSONObject postBody = new JSONObject();
        postBody.put("hash", hash);
        postBody.put("idFrontal",ActividadPpal.idfrontal);
        postBody.put("email",ActividadPpal.usuario.getEmail());
        postBody.put("isAgent",isAgent);
        Funciones.volleyRequest(UrlProvider.getVideopushChannelUrl(), Request.Method.POST
                ,postBody,listener,errorListener);
    }

    /**
     * Binds the reserved video user to the incident. The hash is built the same way as in
     * requestVideoPushChannel, and the body adds the incident and video user IDs.
     */
    public static void setVideoPushChannelInUse(long incidentId,long videoPushUserID, Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) throws JSONException {
        Context context = ActividadPpal.actividad.getApplicationContext();
        long currentTime = (System.currentTimeMillis()/100000) * 100000;
        String h = currentTime+ActividadPpal.usuario.getEmail()+ActividadPpal.idfrontal+ActividadPpal.preferencias.getStoredUID(context);

        String hash = Gestor.sha256(h);
        JSONObject postBody = new JSONObject();
        postBody.put("hash", hash);
        postBody.put("idFrontal",ActividadPpal.idfrontal);
        postBody.put("email",ActividadPpal.usuario.getEmail());
        postBody.put("idIncidencia",incidentId);
        postBody.put("videopushUserId",videoPushUserID);
        Funciones.volleyRequest(UrlProvider.getSetVideopushChannelInUseUrl(), Request.Method.POST
                ,postBody,listener,errorListener);
    }

    /**
     * Builds the VideoPushActivity Intent from the first channel object and passes it to the
     * binding step. A missing "objects" array or field throws to the caller.
     */
    public static void launchVideoPushActivity(JSONObject response, long videoPushIncidentID) throws JSONException {
        Context context = ActividadPpal.actividad.getApplicationContext();
        JSONArray objects = response.getJSONArray("objects");
        if (objects.length() > 0) {
             // Only the first entry is used, even if the server lists more than one.
             JSONObject obj =objects.getJSONObject(0);
            Intent intent = new Intent(context, VideoPushActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("userID",obj.getLong("userID"));
            bundle.putString("userName", obj.getString("videoServerUserName"));
            bundle.putString("password", obj.getString("videoServerPass"));
            bundle.putString("mobileServerAddress", obj.getString("videoServerAddress"));
            bundle.putInt("port", obj.getInt("videoServerPort"));
            bundle.putInt("idFrontal", ActividadPpal.idfrontal);
            bundle.putString("email", ActividadPpal.usuario.getEmail());
            bundle.putString("uid", ActividadPpal.preferencias.getStoredUID(context));
            bundle.putLong(Constantes.VIDEOPUSH_INTENT_PARAM_IDINCIDENCIA, videoPushIncidentID);
            bundle.putString("comunicationAlias", obj.getString("videoServerSdkComunicationAlias"));
            bundle.putInt("quality", obj.getInt("videoQuality"));
            intent.putExtras(bundle);
            // Both shared flags are set before binding, so they stay set even if binding later
            // fails and the activity never starts.
            ActividadPpal.videoPushUserID=obj.getLong("userID");
            ActividadPpal.noExit=true;
            // Binding gets its own three attempts, separate from the channel attempts.
            setVideoPushUserInUseAndLaunchVideoPush(videoPushIncidentID,obj.getLong("userID"),intent,3);
        } else {
            // An empty array is treated as no channel available. It shows a modal and does not
            // retry.
            ActividadPpal.actividad.runOnUiThread(() -> ActividadPpal.gestor.MensajeModal("M7 Citizen Security", ActividadPpal.actividad.getString(R.string.msg_videopush_noavaiable)));
        }
    }

    /**
     * Marks the channel as in use for the incident, then starts the prepared Intent. Each failure
     * calls this method again 5 s later with tries-1, reusing the same Intent, and at 0 it shows
     * the connection error modal.
     */
    public static void setVideoPushUserInUseAndLaunchVideoPush(long incidentID,long videoPushUserID,Intent intent, int tries){
        if(tries>0) {
            try {
                setVideoPushChannelInUse(incidentID,videoPushUserID,
                        response -> {
                            try {
                                if (response.getInt("status") == 0) {

                                    // A missing idoperation throws here and is handled as a failed
                                    // attempt.
                                    long idoperation = response.getLong("idoperation");
                                    // Only a positive idoperation is added as videoPushStreamId.
                                    // Zero or a negative value still launches the activity, but
                                    // without that extra.
                                    if (idoperation > 0) {
                                        Bundle bundle = new Bundle(intent.getExtras());  // Obtén el bundle existente
                                        bundle.putLong("videoPushStreamId", idoperation);  // Agrega el nuevo parámetro
                                        intent.putExtras(bundle);  // Actualiza el intent con el nuevo bundle
                                    }
                                    // The Intent was built with the application context but is
                                    // started from the activity, so it needs no new-task flag.
                                    ActividadPpal.actividad.startActivity(intent);
                                } else {
                                    // A non-zero status means the server refused the binding, so
                                    // the step is retried.
                                    showErrorMsgWithCallback("No se ha podido vincular el videoPush a la incidencia - reintentando..."
                                            ,"GestorVideopush -> setVideoPushUserInUseAndLaunchVideoPush "
                                            + "Error al obtener canal de video: "+"GestorVideopush -> setVideoPushUserInUseAndLaunchVideoPush setVideoPushChannelInUse status: " + response.getInt("status")
                                            ,()->setVideoPushUserInUseAndLaunchVideoPush(incidentID,videoPushUserID,intent,tries-1));
                                }
                            } catch (JSONException e1) {
                                showErrorMsgWithCallback("No se ha podido vincular el videoPush a la incidencia - reintentando..."
                                        ,"GestorVideopush -> setVideoPushUserInUseAndLaunchVideoPush "
                                                + "Error al obtener canal de video: "+ e1.getMessage()
                                        ,()->setVideoPushUserInUseAndLaunchVideoPush(incidentID,videoPushUserID,intent,tries-1));
                            }
                        },
                        e1 -> {
                            showErrorMsgWithCallback("No se ha podido vincular el videoPush a la incidencia - reintentando..."
                                    ,"GestorVideopush -> setVideoPushUserInUseAndLaunchVideoPush "
                                            + "Error al obtener canal de video: "+e1.getMessage()
                                    ,()->setVideoPushUserInUseAndLaunchVideoPush(incidentID,videoPushUserID,intent,tries-1));
                        });
            } catch (JSONException e) {
                // This covers a failure while building the binding request body, before anything
                // is sent.
                showErrorMsgWithCallback("No se ha podido vincular el videoPush a la incidencia - reintentando..."
                        , "GestorVideopush -> setVideoPushUserInUseAndLaunchVideoPush "
                                + "Error al obtener canal de video: " + e.getMessage()
                        , () -> setVideoPushUserInUseAndLaunchVideoPush(incidentID, videoPushUserID, intent, tries - 1));
            }
        }else{
            // All binding attempts are used up, so the flow ends with a modal.
            ActividadPpal.actividad.runOnUiThread(()-> {
                ActividadPpal.gestor.MensajeModal("M7 Citizen Security",ActividadPpal.actividad.getString(R.string.msg_errorconexionlentaoerror));
            });
        }
    }
    /**
     * Shows a toast, logs, then runs the callback on the main thread 5 s later, without blocking
     * the calling thread (often Volley's delivery thread, the main thread).
     */
    public static void showErrorMsgWithCallback(String MSG, String errorMessage,Runnable callback){
        ActividadPpal.gestor.Toast(MSG);
        Log.e("DORDETEC_LOG_ERROR",errorMessage);
        ActividadPpal.UIHandler.postDelayed(callback, 5000);
    }
}
