/*
 * Sends a licence plate check to a remote service through Volley and shows the answer in the app's
 * WebView. checkPlate keeps the calling activity in a static field. It builds a JSON body with the
 * current time in milliseconds, the user's email, the frontal id, a SHA-256 hash and the truncated
 * position, then posts it. On success the listener calls the page's JavaScript setOutput with the
 * comment and the alert flag and shows a toast; on error it calls setOutput with a fixed error
 * text. execJSFunction runs script by loading a javascript: URL.
 */
package com.dordetec.m7citizensecurity.java;

import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase "static" que se dedica a guardar referencias y gestionar las acciones relacionadas como
 * las peticiones JSON
 */
public class GestorLPR {

    /**
     * Static, so every instance shares it and each checkPlate call overwrites it; the listeners
     * read it only when the response arrives.
     */
    static ActividadPpal actividad; //actividad creadora


    public GestorLPR(){
    }

    public void checkPlate(ActividadPpal actividadLlamadora, String placa){
        Log.v("DEVLOG","checkPlate!!!!!");
        actividad=actividadLlamadora; //guardamos referencia

        //Conversión de JSON en objeto Java y conversiones de objeto Java en JSON
        final RequestQueue requestQueue = Funciones.getRequestQueue(actividad);

        String URL = UrlProvider.getCheckPlateUrl();

        // generate current date in unix millis
        long date = System.currentTimeMillis();

        // generate hash
        String email = ActividadPpal.prefs.getString("usuario_email", "");
        String uid = ActividadPpal.prefs.getString("usuario_uid", "");
        int frontalid = ActividadPpal.getIDFrontal(actividad);
        String hash = date + email + frontalid + uid;
        hash = Gestor.sha256(hash.replaceAll("[^A-Za-z0-9]", ""));

        //json to send
        JSONObject json = new JSONObject();

        try {
            json.put("date",date);
            json.put("email",email);
            json.put("frontal", frontalid);
            json.put("hash", hash);
            json.put("plate", placa);
            // Math.min lets coordinate strings shorter than 10 characters pass whole instead of
            // throwing.
            json.put("lat", ActividadPpal.lat.substring(0, Math.min(ActividadPpal.lat.length(), 10)));
            json.put("lng", ActividadPpal.lng.substring(0, Math.min(ActividadPpal.lng.length(), 10)));
        } catch (JSONException e) {
            Log.e("DORDETEC_LOG_ERROR",  Log.getStackTraceString(e));
        }

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                URL,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("DEVLOG","onResponse");

                        String comentario = "";
                        boolean requerimiento = false;
                        // If "alert" is missing, requerimiento stays false and "comment" is not
                        // read.
                        try {
                            requerimiento = response.getBoolean("alert"); //true si hay requerimiento, sino false
                            comentario = response.getString("comment"); //leemos mensaje
                        } catch (JSONException e) {
                            Log.e("DORDETEC_LOG_ERROR",  Log.getStackTraceString(e));
                        }

                        // The fallback text applies only when there is no alert and no comment.
                        // JSONObject.quote turns the message into a quoted, escaped JS string
                        // literal; a"b becomes "a\"b", giving setOutput("a\"b",false);.
                        if(comentario.isEmpty() && !requerimiento) comentario="Vehículo sin requerimiento.";
                        // El mensaje se pasa como literal JS escapado
                        execJSFunction(ActividadPpal.wv,"setOutput("+JSONObject.quote(comentario)+","+requerimiento+");");

                        Toast.makeText(actividad, "Data loaded",Toast.LENGTH_LONG).show();

                        System.out.println("DEVLOG: "+response.toString());
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){

                        // Every error is reported with the alert flag set to true.
                        execJSFunction(ActividadPpal.wv,"setOutput('ERROR en comunicación.',true);");
                        Toast.makeText(actividad,"Error sending data",Toast.LENGTH_LONG).show();
                        Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(error));
                    }
                }
        );

        Log.v("DEVLOG","realizando peticion");
        // The request runs asynchronously; Volley delivers both listeners on the main thread,
        // where the WebView calls must happen.
        requestQueue.add(myReq);

    }

    public void execJSFunction(WebView wv, String funcionJS){
        // The script is wrapped in a function that calls itself, so the given statement runs
        // inside it.
        wv.loadUrl("javascript:(function(){"+funcionJS+";})()");
    }

}
