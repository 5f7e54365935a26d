/*
 * Receives Firebase Cloud Messaging events. A data message is turned into a Notificacion by
 * parseNotificacion and passed to MyFirebaseMessageHandler. A new registration token marks the
 * push id as unsent in the "ActividadPpal" preferences and may start a background poll for the
 * main activity. The poll reaches the app through the static ActividadPpal.actividad field, so it
 * can only activate messaging once that field is set. Static helpers check whether the app or a
 * channel can show notifications, and open the system settings screens for them.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Only the data map is read, so a message whose data map is empty is logged and dropped.
        Log.d("DORDETEC_LOG_PUSH", "Nueva notificacion FCM: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0 ) {

            Notificacion not = parseNotificacion(message);
            Log.d("DORDETEC_LOG_PUSH", "Nueva notificacion FCM [" + not.getIdentificador() + "]: " + not.getTitulo());

            processNotificacion(not);
        }

    }

    private void processNotificacion(Notificacion not){
        // MOSTRAR NOTIFICACION VISUAL
        MyFirebaseMessageHandler handler = new MyFirebaseMessageHandler(this.getApplicationContext(), not);
        handler.notificar();
    }

    private Notificacion parseNotificacion(RemoteMessage message){

        Notificacion not = new Notificacion();
        Map<String, String> mapa = message.getData();

        // Numeric fields go through Constantes.getIntFromDataFCM, while most string fields are
        // read straight from the map, so an absent key leaves that field null.
        not.setTipo_asociado(Constantes.getIntFromDataFCM(mapa,"tipo_asociado"));
        // The "ALERTA" key becomes the title.
        not.setTitulo(mapa.get("ALERTA"));
        not.setIdentificador(Constantes.getIntFromDataFCM(mapa,"IDENTIFICADOR"));
        not.setCodigo(mapa.get("codigo"));
        not.setTipo(Constantes.getIntFromDataFCM(mapa, "TIPO"));
        not.setUsuario_back(mapa.get("usuarioBack"));
        not.setSeed_url_autenticada(mapa.get("seedUrlAutenticada"));
        not.setPantalla(mapa.get("pantalla"));
        not.setToken(mapa.get("token"));
        not.setGeofence(Constantes.getStringFromDataFCM(mapa, "geofence"));
        // Unlike the other strings, seed is never left null: it falls back to an empty string when
        // the key is absent.
        if (mapa.get("seed") != null){
            not.setSeed(mapa.get("seed"));
        } else {
            not.setSeed("");
        }
        return not;
    }

    /**
     * Called if the FCM registration token is updated. Note that this is also called when the
     * FCM registration token is initially generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("DORDETEC_LOG_PUSH", "MyFirebaseMessagingService Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Marks the push id as not yet sent and, if language and profile are already chosen,
     * waits for the main activity to activate push messaging.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The flag is written before the language and profile check, so a refreshed token is
        // recorded as unsent even when no activation is attempted now.
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("ActividadPpal", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pushid_no_enviado",true);
        editor.apply();

        // The defaults 0 and -1 fail the check below, so the wait starts only once both a language
        // and a profile have been stored.
        int idioma_predefinido = prefs.getInt("ididioma_predefinido",0);
        int perfil_predefinido = prefs.getInt("perfil_predefinido",-1);

        if (idioma_predefinido!=0 && perfil_predefinido != -1){
            AsyncTask<Void, Void, String> waitUntilActivityReady = new waitUntilActivityReady().execute(null, null, null);
        }
    }

    public static boolean areNotificationsEnabled(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Check if the user has disabled or enabled your app notifications in settings
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * Returns true when notifications are disabled for the whole app; otherwise it returns whether
     * the named channel's importance is IMPORTANCE_NONE.
     */
    public static boolean isChannelBlocked(Context context, String channelId)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        if( !notificationManager.areNotificationsEnabled() )
            return true;
        return notificationManager.getNotificationChannel( channelId ).getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Both settings helpers launch a system screen through the given activity and identify the app
     * by its package name; the channel variant also passes the channel id.
     */
    public static void openNotificationSettings( Activity activity )
    {
        Intent intent = new Intent( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
        intent.putExtra( Settings.EXTRA_APP_PACKAGE, activity.getPackageName() );
        activity.startActivity( intent );
    }

    public static void openNotificationChannelSettings( Activity activity, String channelId )
    {
        Intent intent = new Intent( Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS );
        intent.putExtra( Settings.EXTRA_APP_PACKAGE, activity.getPackageName() );
        intent.putExtra( Settings.EXTRA_CHANNEL_ID, channelId );
        activity.startActivity( intent );
    }

    private void scheduleJob() {
    }

    private static class waitUntilActivityReady extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            boolean activityReady = false;
            // Thirty tries with a one-second sleep after each bound the wait to about thirty
            // seconds; if the activity never appears, the task ends without activating push
            // messaging.
            int maxTries = 30;
            int tries = 0;
            while (!activityReady && tries < maxTries) {
                tries += 1;
                if (Constantes.LOG) {
                    Log.i("DORDETEC_LOG_PUSH", "[" + tries + "] Esperando a que la actividad principal este disponible");
                }
                if (ActividadPpal.actividad != null) {
                    ActividadPpal.activarMensajeriaPush(ActividadPpal.actividad,false);
                    activityReady = true;
                } else {
                    activityReady = false;
                }

                // The sleep also runs after a successful try, so the loop exits about a second
                // after activation.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    if (Constantes.LOG) {
                        Log.e("DORDETEC_LOG_PUSH", "ERROR Esperando a que la actividad principal este disponible");
                    }
                    // Restoring the interrupt flag makes each later Thread.sleep throw at once, so
                    // any remaining tries run back to back without pausing.
                    Thread.currentThread().interrupt();
                }

            }
            return "";
        }
    }
}
