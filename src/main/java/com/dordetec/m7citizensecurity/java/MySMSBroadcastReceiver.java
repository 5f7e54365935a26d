/*
 * Handles the SMS Retriever broadcast. On success it pulls the first six-digit run out of the
 * message and passes it to the page's fillSMSCode JavaScript function; on timeout it shows a
 * toast. Both actions happen only while the WebView shows Registro_receiveSMS.html.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static flag read and written through the accessors below; every SMS_RETRIEVED broadcast
     * clears it, whatever its status.
     */
    static boolean listening = false;
    public static boolean isListening() {
        return listening;
    }
    public static void setListening(boolean listening) {
        MySMSBroadcastReceiver.listening = listening;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            setListening(false);
            Log.i("DORDETEC_LOG_GENERAL", "MySMSBroadcastReceiver -> onReceive");

            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes other than SUCCESS and TIMEOUT fall through with no action.
            switch(smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    Log.i("DORDETEC_LOG_GENERAL", "SMS readed");

                    // The 6-digit code is read from the message and filled in
                    if (ActividadPpal.wv.getUrl().endsWith("Registro_receiveSMS.html")){
                        // For "Code 123456 sent" the lazy prefix and the capture give "123456"; a
                        // message with no six-digit run does not match, so its whole text is
                        // passed on unchanged.
                        String codigo = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "").replaceAll("(?s).*?(\\d{6}).*", "$1");
                        ActividadPpal.actividad.loadURL("javascript:fillSMSCode(\"" + codigo + "\");");
                    }

                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    Log.i("DORDETEC_LOG_GENERAL", "MySMSBroadcastReceiver -> onReceive pagina actual: " + ActividadPpal.wv.getUrl());
                    if (ActividadPpal.wv.getUrl().endsWith("Registro_receiveSMS.html")){
                        ActividadPpal.gestor.Toast("No se ha podido obtener el codigo del SMS");
                    }
                    break;
            }
        }
    }
}
