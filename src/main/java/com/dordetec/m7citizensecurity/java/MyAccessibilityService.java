package com.dordetec.m7citizensecurity.java;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Watches hardware key presses and opens ActividadPpal as an emergency shortcut. It triggers on
 * key code 305, or on volume up and down held together.
 */
public class MyAccessibilityService extends AccessibilityService {

    private final String LOG_TAG = "AccessibilityService";

    /**
     * For these default frontal IDs, the shortcut opens the app without the incident-type extras.
     */
    List<Integer> corporateIdsNotAllowed=Arrays.asList(100,101,103,105,107,109);
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Log.v(LOG_TAG, "onServiceConnected");

        AccessibilityServiceInfo config = getServiceInfo();
        config.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_VIEW_CLICKED;
        config.packageNames = new String[0];
        config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        config.notificationTimeout = 100;
        // FLAG_REQUEST_FILTER_KEY_EVENTS is required for onKeyEvent to be called at all.
        config.flags = AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;

        setServiceInfo(config);
    }

    //Will handle interruptions to the feedback given from your service.
    @Override
    public void onInterrupt() {
        Log.v(LOG_TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "onUnbind");

        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.v(LOG_TAG, "onAccessibilityEvent -> event: " + event);
    }

    //This is listening to key and button presses.
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            Log.v(LOG_TAG, "Key Pressed: " + keyCode);

            if(keyCode==KeyEvent.KEYCODE_VOLUME_UP) volUpPressed=true;
            if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)volDownPressed=true;
            // Both volume flags are cleared on ACTION_UP, so they must be held at the same time.
            // Key repeat sends more ACTION_DOWN events; only the first one launches.
            boolean isManualActivationKeyPressed = (keyCode == 305)||(volUpPressed&&volDownPressed);
            if(isManualActivationKeyPressed && event.getRepeatCount() == 0) launchGvEmergency();
            //return isManualActivationKeyPressed para que los botones cmuzan las teclas de volume y no cambie.
            if (isManualActivationKeyPressed) {
                return true;
            }
        }
        if(event.getAction() == KeyEvent.ACTION_UP){
            int keyCode = event.getKeyCode();
            if(keyCode==KeyEvent.KEYCODE_VOLUME_UP) volUpPressed=false;
            if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)volDownPressed=false;
        }
        return super.onKeyEvent(event);
    }
    private void launchGvEmergency(){
        Intent intent = new Intent(this, ActividadPpal.class);
        Preferencias preferencias=new Preferencias((ActividadPpal) null);
        if(isCorporateIdAllowed(preferencias.getPrefInt(this,"frontal_predefinido"))) {
            intent.putExtra("widgetAPP", "true");
            // The app is asked to open directly with incident type 10004.
            intent.putExtra("widgetAPP_tipo_incidencia",10004);
        }
        // NEW_TASK is required when starting from a service. CLEAR_TASK discards any existing task
        // of the app, so the emergency screen starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    private boolean isCorporateIdAllowed(int frontalId) {
        // Verifica si hay un match con alguno de los IDs excluidos
        for (Integer id : corporateIdsNotAllowed) {
            if (frontalId==id) {
                return false;  // Si hay match, no se lanza el Intent
            }
        }
        return true;  // Si no hay match, se lanza el Intent
    }
    private boolean volUpPressed=false;
    private boolean volDownPressed=false;

}
