/*
 * Turns the byte counts reported during a transfer into a percentage and passes it to
 * Funciones.setProgreso for the activity.
 */
package com.dordetec.m7citizensecurity.java;

import android.util.Log;

public class FicheroProgreso implements ProgressListener {
	
	long total = 0;
	ActividadPpal ap;

	public FicheroProgreso(ActividadPpal _ap) {
		ap = _ap;
	}

	public void transfered(long num, float tasa) {
		int progreso = 0;
		// When total is 0 or unset, progress stays 0 instead of dividing by zero; for example, 512
		// of 2048 bytes gives 25.
		if (total > 0) {
			progreso = (int) (num * 100 / total);
		}

        Funciones.setProgreso(ap,progreso);

		if(Constantes.LOG)
            Log.i("DORDETEC_LOG_GENERAL","DATOS ENVIADOS EN BYTES:" + num + " rate:" + tasa);

	}
	
	public void setTotal(long _total) {
		total = _total;
	}

}
