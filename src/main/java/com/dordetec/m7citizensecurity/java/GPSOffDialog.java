/*
 * Activity showing the dialog layout with two buttons. OK simply closes it. The other opens the
 * system location settings and then closes the dialog. Lifecycle callbacks only log when
 * Constantes.LOG is on.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dordetec.m7citizensecurity.R;

public class GPSOffDialog extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        Button bOk = findViewById(R.id.okbutton);
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button bgpsbutton = findViewById(R.id.gpsbutton);
        bgpsbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Needed because this intent starts the settings screen in its own task.
                gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gpsOptionsIntent);
                // Finishing here means returning from settings does not show the dialog again.
                finish();
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "onStop");
    }//onStop

    @Override
    public void onPause() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "onPause:");
        super.onPause();
    }//onPause

    @Override
    public void onResume() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "onResume:");
        super.onResume();
    }//onResume

    @Override
    public void onDestroy() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "onDestroy:");
        super.onDestroy();
    }//onDestroy
}
