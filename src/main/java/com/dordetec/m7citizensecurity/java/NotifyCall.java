/*
 * Background task that reports a phone call to the server. It builds a request URL from the
 * dialled number, the user's email and request id, and the static position held in ActividadPpal.
 * It then opens the connection and closes the response stream without reading it.
 */
package com.dordetec.m7citizensecurity.java;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NotifyCall extends AsyncTask {
	String url = "";
	ActividadPpal actividadppal;
	String telefono;
	
	public NotifyCall(ActividadPpal pActividadppal, String ptelefono){
		actividadppal=pActividadppal;
		telefono=ptelefono;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		InputStream in = null;
		try
		{
			if (Constantes.LOG){ Log.w("DORDETEC_LOG_GENERAL", "Llamando a " + telefono ); }
			// Keeps only digits and dots, so "+34 600 123 456" becomes "34600123456".
			String telef = telefono.replaceAll("[^0-9.]", "");

			String email = URLEncoder.encode(ActividadPpal.gestor.getEmail(),"UTF-8");
			String idPeticion = ActividadPpal.gestor.getIdPeticion();
			String url = UrlProvider.getFormCallUrl(
					telef, "", ActividadPpal.alt,
					ActividadPpal.lat, ActividadPpal.lng, idPeticion, email
			);

			URL aURL = new URL(url);
			if (Constantes.LOG){ Log.d("DORDETEC_LOG_GENERAL","NotifyCall: " + url ); }

			URLConnection conn = aURL.openConnection();
			in = new BufferedInputStream(conn.getInputStream());
		}
		catch (Exception e)
		{
			if (Constantes.LOG){ Log.w("DORDETEC_LOG_GENERAL","NotifyCall: No se ha podido contactar con el servidor :"); }
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}
		finally {
			try {
				if (in!=null){
					in.close();
				}
			} catch (IOException e){
				Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
			}
		}

		// Returns true in every case, including after a failed request, since errors are only
		// logged.
		return true;
	}

  
}
