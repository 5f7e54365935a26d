package com.dordetec.m7citizensecurity.java;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dordetec.m7citizensecurity.R;

/**
 * RECEIVER USED TO GENERATE THE WIDGET EVENT
 */
public class GenreViolenceNotification extends BroadcastReceiver {

    /**
     * Shared by every receiver instance and by the countdown thread. A tap during the countdown
     * sets it to true, and loadNotification(context, 0) sets it back to false, which lets the
     * button start a new countdown.
     */
    private static volatile boolean stopThread = false;

    /**
     * This BroadcastReceiver method will be called when the notification is clicked
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // What a tap means depends on the intent the notification carries. It has stopThread=true
        // only while 3, 2 or 1 is shown, so the first tap starts the countdown and a tap on a
        // number cancels it.
        Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive");

        // Stop current notification generation and reset
        stopThread = intent.getBooleanExtra("stopThread", false);
        Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive stopThread = " + stopThread);

        // Create and start a thread to generate the M7 incident
        Thread thread = new Thread(() -> {

            Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive dentro del thread");

            // 3...2... 1
            for (int i = 3; i > 0; i--) {

                Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive seguimos?");

                // Break the timer
                if (!stopThread) {

                    Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive si");

                    // Update the notification with a countdown
                    loadNotification(context, i);

                    // 1 second delay
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        Log.e("DORDETEC_LOG_ERROR", "GenreViolenceNotification -> onReceive error en Thread.sleep: " + Log.getStackTraceString(e));
                        // Once the interrupt flag is restored, every later sleep throws at once.
                        // The rest of the countdown then runs with no delay.
                        Thread.currentThread().interrupt();
                    }

                } else {
                    Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive no");
                }

            }

            Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive enviamos incidencia?");

            // Generate the notification with sendHarassIncident
            if (!stopThread) {

                Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive si");

                // 4. 0! -> Send the call -> incident
                sendHarassIncident(context);

                try {

                    // Avoid Thread being interrupted before data is sent
                    Thread.sleep(30000L);

                } catch (InterruptedException e) {
                    Log.e("DORDETEC_LOG_ERROR", "GenreViolenceNotification -> onReceive onReceive error en Thread.sleep: " + Log.getStackTraceString(e));
                    Thread.currentThread().interrupt();
                }

            } else {
                Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive no");
            }

            // Both paths end here. After a send this happens only about 30 s later, and until then
            // the notification still shows 1 with a cancelling tap intent.
            Log.d("DORDETEC_LOG_GENERAL", "GenreViolenceNotification -> onReceive reiniciamos");

            // Reset the notification, unless the protocol was switched off meanwhile (its
            // notification then stays cancelled, as at boot)
            if (new Preferencias((ActividadPpal) null).getPrefBoolean(context, "vg_protocol_activated"))
                loadNotification(context, 0);

        });

        // Start only if not stopped
        if (!stopThread) {
            thread.start();
        }

    }

    /**
     * Update/create notification channel
     */
    public static void createVGChannel(Context context) {
        // Nothing is done below API 26, where channels do not exist, or when
        // ActividadPpal.channelCreated is already true. The silent sound and IMPORTANCE_LOW keep
        // countdown updates quiet.
        if (!ActividadPpal.channelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri media = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silence);
            String name = new Preferencias((ActividadPpal) null).getNotificationsChannelName(context);
            NotificationChannel notificationChannel = new NotificationChannel(ActividadPpal.NOTIWID_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(media, null);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Initialize notification
     */
    public static void initializeNotiWid(Context context) {
        createVGChannel(context);
        loadNotification(context, 0);
    }

    /**
     * Cancel notification
     */
    public static void cancelNotiWid(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 12345 must match the id passed to notify in createGVNotification, or the notification
        // stays.
        notificationManager.cancel(12345);
    }

    /**
     * Create/update notification
     */
    public static void createGVNotification(Context context, RemoteViews remoteViews, Intent intent, int id) {

        // Create notification manager
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification media
        Uri media = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silence);

        // Notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ActividadPpal.NOTIWID_CHANNEL_ID)
                .setColor(context.getColor(R.color.colorEnviado))
                .setSmallIcon(R.drawable.m7_logo_vg)
                .setContent(remoteViews)
                .setAutoCancel(true)
                .setSound(media)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Intent and pending intent
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code 9911 and FLAG_UPDATE_CURRENT make each update replace the extras
        // of one shared PendingIntent. A tap therefore always carries the intent from the latest
        // loadNotification call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9911, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set on click pending intent
        remoteViews.setOnClickPendingIntent(R.id.botonemergencia, pendingIntent);
        // The emergency button and the title view send the same broadcast.
        remoteViews.setOnClickPendingIntent(id, pendingIntent);

        // Notify
        manager.notify(12345, builder.build());

    }

    // LOAD DE NOTIFICATION
    public static void loadNotification(Context context, int number) {

        // Notification remote view
        RemoteViews remoteViews;

        // Set remote view
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_vg);

        // Set title and reinitialize thread status
        if (number != 0) {
            remoteViews.setTextViewText(R.id.lbltitle_vg, String.valueOf(number));
        } else {
            remoteViews.setTextViewText(R.id.lbltitle_vg, "M7CS");
            // Clearing the flag here lets the receiver start a countdown again after a cancel or a
            // sent incident.
            stopThread = false;
        }

        Intent intent = new Intent(context, GenreViolenceNotification.class);

        // Set thread status
        if (number != 0) {
            // With no extra, getBooleanExtra returns false, so a tap on the idle notification
            // starts a countdown.
            intent.putExtra("stopThread", true);
        }

        createGVNotification(context, remoteViews, intent, R.id.lbltitle_vg);

    }

    /**
     * Update the notification when an incident is sent
     */
    public static void incidentSendedNotification(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notificacion_vg_enviada);
        Intent intent = new Intent(context, GenreViolenceNotification.class);
        // This intent has no stopThread extra, so a tap on the sent view starts a new countdown.
        createGVNotification(context, remoteViews, intent, R.id.lbltitle_vg_enviada);
    }

    /**
     * Sends the default GVCall to users, markers and entities
     * sendHarassIncident is used by the intent GenreViolenceNotification
     */
    private void sendHarassIncident(Context context) {

        // Emergency number
        String emergencyNumber = "10004";

        // Target entities, any by default
        String targetEntities = null;
        String targetMarkers = null;

        // Msg
        String message = context.getString(R.string.alertaMsg4);

        // Get the user from prefs
        Usuario usuario = new Preferencias((ActividadPpal) null).getUsuario(context.getApplicationContext());

        // Check current location
        LatLon location = Funciones.getQuickLocation(context);
        String lat = String.valueOf(location.getLatitud());
        String lon = String.valueOf(location.getLongitud());
        String alt = String.valueOf(location.getAltitud());

        // Get email and phone
        String email = usuario.getEmail();
        String phone = usuario.getTelefono_propio();

        // Is this a call?
        boolean esLlamada = true;
        boolean esSoloLlamada = false;
        int userToNotify = 958341;

        // Send the incident
        Gestor.enviarIncidenciaBaliza(context, targetEntities, emergencyNumber, targetMarkers, email, phone, message, lat, lon, alt, esLlamada, esSoloLlamada, userToNotify);

    }

}
