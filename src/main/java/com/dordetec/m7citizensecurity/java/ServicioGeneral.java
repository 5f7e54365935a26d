/*
 * Turns a work intent carrying idBaliza, email and hash into a repeating broadcast to
 * RepeatingAlarm that carries the same three extras. Any schedule held in ActividadPpal.piAlarma
 * is cancelled first, so a service start leaves a single alarm running. The first firing comes 5 s
 * later and then about every 10 s.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class ServicioGeneral extends IntentService {

    AlarmManager aManager;

    static ActividadPpal actividadPpal;

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        String idBaliza = workIntent.getStringExtra("idBaliza");
        String email = workIntent.getStringExtra("email");
        String hashBaliza = workIntent.getStringExtra("hash");
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", " Servicio iniciado" + idBaliza+" "+email+" "+hashBaliza);
        iniciarServicioSP(idBaliza,email,hashBaliza);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public ServicioGeneral() {
        super("ServicioGeneral");
    }

    @Override
    public void onDestroy() { super.onDestroy();}


    public void stopService() {
        if (Constantes.LOG)
            Log.i("DORDETEC_LOG_GENERAL", " ServicioGeneral stopService()");
        // aManager is assigned only in iniciarServicioSP, so this expects that method to have run
        // on this instance.
        aManager.cancel(ActividadPpal.piAlarma);
        stopSelf();
    }

    public void iniciarServicioSP(String idBaliza,String email,String hashBaliza) {
        if (ActividadPpal.piAlarma != null) {
            aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            aManager.cancel(ActividadPpal.piAlarma);
        }
            Intent intent = new Intent(this, RepeatingAlarm.class);
            intent.putExtra("idBaliza", idBaliza);
            intent.putExtra("email", email);
            intent.putExtra("hash", hashBaliza);
            ActividadPpal.piAlarma = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final int FIVE_SEC_MILLIS = 5000;

            long firstTime = SystemClock.elapsedRealtime()+FIVE_SEC_MILLIS;

            aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device. Since API 19 repeating alarms are inexact, so 10000 ms is a target rather
            // than a guarantee.
            aManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10000, ActividadPpal.piAlarma);

    }
}
