/*
 * Runs one location-reporting session out of repeated alarm firings. onReceive raises a firing
 * count kept in SharedPreferences and starts the shared GestorLocalizacionRA on a session's first
 * firing. It then hands the work to a background thread that reads the location eight times, 6 s
 * apart. Each fix goes to the server through enviar_itemBaliza, which writes the reply's verdict
 * into repContinuar. Once that flag is 0, the thread stops the listener and clears glra, and
 * stopAlarm cancels the alarm and resets the stored count to 0, so the next firing starts a fresh
 * session.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receiver that the repeating alarm from ServicioGeneral fires. Each firing samples the location
 * and reports it to the server until the server's reply says to stop. repAlarm, repContinuar and
 * glra are static, so every receiver instance in the process shares them (Android makes a new one
 * for each firing): one location listener serves the whole run.
 */
public class RepeatingAlarm extends BroadcastReceiver {
    /**
     * Firings in the current session. It is reloaded from SharedPreferences on each firing, so the
     * count outlives the process.
     */
    static int repAlarm = 0;
    /**
     * 1 keeps reporting and 0 ends the session. Only enviar_itemBaliza sets it to 0, and a
     * session's first firing sets it back to 1.
     */
    static int repContinuar = 1;

    AlarmManager aManager;
    static GestorLocalizacionRA glra;
    /**
     * Last fix read by any worker thread. enviar_itemBaliza takes its coordinates from here, not
     * from a parameter.
     */
    public static Location loc;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String idBaliza = intent.getStringExtra("idBaliza");
        String email = intent.getStringExtra("email");
        String hashBaliza = intent.getStringExtra("hash");
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "Baliza onRecieve: idBaliza = " + idBaliza + "|" + email + "|" + hashBaliza);
        // Read from preferences rather than from the static, which starts at 0 again if the
        // process was restarted between firings.
        repAlarm = getAlarmCount(context);
        repAlarm++;
        // A count of 1 means stopAlarm zeroed it or nothing was stored yet, so a 0 left in
        // repContinuar by an earlier session is cleared here.
        if (repAlarm == 1) repContinuar = 1;
        if (glra == null) {
            glra = new GestorLocalizacionRA(this, context);
            glra.startUpdateLocation();
        }
        // Stored before the thread starts, so the next firing sees this count even while this
        // firing's loop is still running.
        setAlarmCount(context, repAlarm);

        new Thread(
            new Runnable() {
                @Override public void run(){
            // 8 reads × 6000 ms is about 48 s per firing, but ServicioGeneral repeats the alarm
            // every 10000 ms, so several firings' loops run at once over the same static fields.
            for (int x = 0; x < 8; x++) {
                try {
                    Thread.sleep(6000);
                    // Another firing's loop that ended the run dropped the shared listener: this one ends too
                    if (glra == null) break;
                    loc = glra.forceGetLocation();
                    String msg = "no hay datos todavia";
                    if (loc != null) {
                        msg = loc.getLatitude() + "," + loc.getLongitude();
                        enviar_itemBaliza(context, idBaliza, email, hashBaliza);

                        // The reply just sent, or one sent by an overlapping loop, may have set
                        // the flag to 0.
                        if (repContinuar == 0) {
                            repAlarm = 0;
                            repContinuar = 0;
                            if (Constantes.LOG)
                                Log.i("DORDETEC_LOG_GENERAL", "Stop servicio baliza" + repContinuar);
                            if (glra != null) glra.stopUpdateLocation();
                            glra = null;
                            stopAlarm(context);
                            break;
                        }

                    }

                    if (Constantes.LOG)
                        Log.i("DORDETEC_LOG_GENERAL", " ********* LLAMADA Repeating Alarm " + repAlarm + " " + msg + " *****************");

                } catch (InterruptedException e) {
                    Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(e));

                    // Re-setting the interrupt status makes each later sleep throw at once, so the
                    // remaining turns pass without waiting.
                    Thread.currentThread().interrupt();
                }
            }

        }
            }).start();
    }

    private void enviar_itemBaliza(final Context context, String idBaliza, String email, String hashBaliza) {

        // The three ids are percent-encoded with Uri.encode so that characters such as @ in the
        // email keep the query intact.
        String response = GET(UrlProvider.getSecurityAppWithCorporateIdUrl() + "/usergeoloc/1.json?lat=" + loc.getLatitude() + "&lng=" + loc.getLongitude() +
                "&idbaliza=" + Uri.encode(idBaliza)+"&email="+Uri.encode(email)+"&hash="+Uri.encode(hashBaliza));

        String continuar = "";
        try {
            // GET returns an empty string on a failed request, which is not a JSON array. A failed
            // call therefore lands in the catch and leaves repContinuar as it was.
            JSONArray items = new JSONArray(response);
            //Leer array Items con todos los attr despejados sobre los objetos
            for (int i = 0; i < items.length(); i++) {
                // Each element overwrites continuar, so only the last element's value counts. An
                // element without "continue" throws into the catch.
                continuar = items.getJSONObject(i).getString("continue");

            }
            // Any value other than exactly "true" stops the session, including the case of an
            // empty array, where continuar keeps its initial value.
            if (! (continuar.equals("true"))){
                repContinuar = 0;
            }
            if (Constantes.LOG)
                Log.i("DORDETEC_LOG_GENERAL", "RepeatingAlarm: Baliza: continuar? " + continuar);


        } catch (JSONException e) {
            if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "RepeatingAlarm: BALIZA - JSONERROR = ");
            Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(e));
        }
        // Checked even when the reply is not valid JSON: a reply containing forcestop in any
        // letter case ends the session.
        if(null!=response){
            if(response.toLowerCase().contains("forcestop")){
                repContinuar = 0;
            }
        }
    }
    /**
     * Fetches URL and returns the body as a string. Any exception is logged and yields an empty
     * string, so callers never see the exception.
     */
    public static String GET(String URL) {
        InputStream inputStream = null;
        String result = "";
        if (Constantes.LOG)
            Log.d("DORDETEC_LOG_GENERAL","GET url: "+URL);
        // create HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        try {

            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(URL));

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null)
                result = Constantes.convertInputStreamToString(inputStream);
            if (Constantes.LOG)
                Log.d("result", result);
        } catch (Exception e) {
            if (Constantes.LOG) Log.d("InputStream", "" + e.getMessage());
            Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(e));
        } finally {
            // Each call has its own client: its connection goes with it
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }
    /**
     * Ends the session by zeroing the stored count first and then cancelling the alarm.
     */
    private void stopAlarm(Context context) {
        setAlarmCount(context, 0);
        aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Uses the same component and request code 0 as the PendingIntent that ServicioGeneral
        // schedules. Extras don't count when PendingIntents are matched, so the cancel reaches
        // that alarm without idBaliza, email and hash.
        Intent i = new Intent(context, RepeatingAlarm.class);
        // FLAG_CANCEL_CURRENT also cancels the scheduled PendingIntent itself, and the new one
        // takes its place in ActividadPpal.piAlarma.
        ActividadPpal.piAlarma = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        aManager.cancel(ActividadPpal.piAlarma);
        if (Constantes.LOG)
            Log.i("DORDETEC_LOG_GENERAL", " ********* LLAMADA Repeating Alarm CANCELADA " + repAlarm + " *****************");
    }
    /**
     * Returns 0 when nothing is stored or when the stored value can't be read as an int.
     */
    private int getAlarmCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("RepeatingAlarm", Context.MODE_PRIVATE);
        try {
            return sp.getInt("alarma_num", 0);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * commit writes synchronously, so the count is saved before onReceive starts its thread. Any
     * failure is ignored.
     */
    private void setAlarmCount(Context context, int alarmCount) {
        SharedPreferences sp = context.getSharedPreferences("RepeatingAlarm", Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("alarma_num", alarmCount);
            editor.commit();
        } catch (Exception ex) {

        }
    }

    private String getHashBaliza(Context context) {
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        try {
            return sp.getString("", "");
        } catch (Exception ex) {
            return "";
        }
    }

}
