/*
 * Drives phone verification by SMS code. It starts the Play services SMS Retriever, asks the
 * server to send a code, and then validates the code the user returns. Both server calls carry a
 * SHA-512 hash of the front-end id, stored UID, phone number and a secret. A stored timestamp
 * limits code requests to one per 30 minutes. Server replies move the WebView to the next page and
 * toggle ActividadPpal.noExit, which requestCode sets and validateAccountWithCode clears.
 * isValidMobileNo checks the number format separately.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dordetec.m7citizensecurity.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GestorSMS
{
	/**
	 * The listeners report only whether the retriever started, not whether an SMS arrived.
	 */
	public static void initializeSmsRetriever(Context context, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener){
		Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
		task.addOnSuccessListener(onSuccessListener);
		task.addOnFailureListener(onFailureListener);
	}

	public static void requestCode(Context context, String phonenumTmp)
	{
		// Only null stops the request; an empty string still goes on to the server.
		if(phonenumTmp==null){
			if(Constantes.LOG) {
				Log.i("DORDETEC_LOG_GENERAL", "El numero de telefono esta vacio");
			}
			return;
		}
		String uid = ActividadPpal.preferencias.getStoredUID(context);
		// Built in the same order as in validateAccountWithCode (front-end id, UID, phone,
		// secret); both must change together for the server to accept the hash.
		String halfKey = ActividadPpal.idfrontal + uid + phonenumTmp + Constantes.SECRET_VERIFYSMS_TOKEN;
		String sct = Gestor.sha512(halfKey);
		String url = UrlProvider.getRequestSmsCodeUrl(phonenumTmp, uid, sct, context.getPackageName(), LangUtils.getIdIdioma(ActividadPpal.actividad));
		Log.i("DORDETEC_LOG_GENERAL", "request_verifySMS -> url: "+url);

		//Una vez obtenido uid, envíamos el sms y mostramos página de confirmación
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastTimeRequest = ActividadPpal.preferencias.getPrefStr(context, "smsTimestamp");
		Date date = new Date();
		boolean send = false;
		// An empty stored timestamp means no earlier request, so the code is sent at once.
		if("".equals(lastTimeRequest))
		{
			Log.i("DORDETEC_LOG_GENERAL", "No hay intento de registro previo");
			send = true;
		}
		else
		{
			try{
				Date lastTimeRequestDate = df.parse(lastTimeRequest);
				long diffInMillies = date.getTime() - lastTimeRequestDate.getTime();
				// Integer division truncates, so 29 min 59 s counts as 29; with 12 minutes
				// elapsed, the page's alert_SMS receives '18' and nothing is sent.
				long minutesToWait = diffInMillies/(1000 * 60);
				Log.i("DORDETEC_LOG_GENERAL", "Tiempo transucrrido desde la ultima peticion en minutos: " + minutesToWait);
				if(minutesToWait >= 30)
					send = true;
				else{
					long restantes = 30 - minutesToWait;
					ActividadPpal.gestor.actividadppal.loadURL("javascript:alert_SMS('"+restantes+"')");
				}
			}catch(ParseException pee){
				// If the stored timestamp cannot be parsed, send stays false, so no request goes
				// out on this call.
				Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(pee));
			}
		}

		if(send)
		{
			Response.Listener<JSONObject> responseListener = response -> {
				try
				{
					String status = response.getString("status");
					Log.i("DORDETEC_LOG_GENERAL", "request_verifySMS -> status: " + status);
					if(status.equals("OK"))
					{
						// The timestamp is stored only on an OK reply, so failed requests do not
						// start the 30-minute wait.
						String timestamp = df.format(new Date());
						ActividadPpal.preferencias.setPref(context, "smsTimestamp", timestamp);
						ActividadPpal.actividad.loadURL(Constantes.PREFIJO_FILE+"Registro_receiveSMS.html");
						// Set while the user is on the code-entry page; validateAccountWithCode
						// clears it on success.
						ActividadPpal.noExit = true;
					}
					else
					{
						if(status.equals("HASHNOK"))
							ActividadPpal.gestor.Toast("fallo al autenticar");
						else
							ActividadPpal.gestor.Toast("error, peticion incorrecta");
					}
				}catch (JSONException | NullPointerException jsone){
					ActividadPpal.gestor.Toast("error leyendo el JSON de la respuesta");
				}
			};
			Response.ErrorListener responseErrorListener = error -> ActividadPpal.gestor.Toast(ActividadPpal.actividad.getResources().getString(R.string.msg_errorconexionlentaoerror));
			Funciones.volleyRequest(url, Request.Method.GET, null, responseListener, responseErrorListener);
		}
	}

	public static void validateAccountWithCode(Context context, String smsCode, String phonenum)
	{
		if(smsCode==null){
			if(Constantes.LOG) {
				Log.i("DORDETEC_LOG_GENERAL", "El codigo es nulo");
			}
			return;
		}
		final String usuario_email = ActividadPpal.preferencias.getPrefStr(context, "usuario_email_temporal");
		// The temporary email wins when it is not blank; otherwise the saved account email is
		// used.
		String email = TextUtils.isBlank(usuario_email)?ActividadPpal.preferencias.getPrefStr(context, "usuario_email"):usuario_email;
		String uid = ActividadPpal.preferencias.getStoredUID(context);
		String halfKey = ActividadPpal.idfrontal + uid + phonenum + Constantes.SECRET_VERIFYSMS_TOKEN;
		String sct = Gestor.sha512(halfKey);
		String url = UrlProvider.getSmsCodeVerificationUrl(uid, email, phonenum, smsCode, sct, LangUtils.getIdIdioma(ActividadPpal.actividad));
		Log.i("DORDETEC_LOG_GENERAL", "verifyCodeSMS -> url: "+url);

		Response.Listener<JSONObject> responseListener = response -> {
			try{
				String status = response.getString("status");
				Log.i("DORDETEC_LOG_GENERAL", "verifyCodeSMS -> status: "+status);
				// Statuses other than OK produce no message and leave the current page unchanged.
				if(status.equals("OK"))
				{
					ActividadPpal.actividad.confirmarRegistroEnApp(ActividadPpal.preferencias.getGCMPreferences(context).edit());
					ActividadPpal.gestor.Toast(context.getString(R.string.msg_registrocompletado));
					ActividadPpal.actividad.loadURL(Constantes.PREFIJO_FILE+"index.html");
					ActividadPpal.noExit = false;
				}
			}catch(JSONException | NullPointerException jsone){
				ActividadPpal.gestor.Toast(context.getString(R.string.msg_errorconexionlentaoerror));
			}
		};
		Response.ErrorListener responseErrorListener = error -> ActividadPpal.gestor.Toast(context.getString(R.string.msg_errorconexionlentaoerror));
		Funciones.volleyRequest(url, Request.Method.GET, null, responseListener, responseErrorListener);
	}

	public static boolean isValidMobileNo(String str)
	{
		// Accepts an optional +34, 0034 or 34 prefix, then a 6 or 7 and eight more digits:
		// "+34612345678" matches, while "512345678" fails on its first digit. A null str throws
		// from matcher.
		Pattern ptrn = Pattern.compile("^(\\+34|0034|34)?[67]\\d{8}$");
		Matcher match = ptrn.matcher(str);
		return (match.matches());
	}
}
