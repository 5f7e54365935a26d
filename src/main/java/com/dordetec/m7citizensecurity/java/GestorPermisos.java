/*
 * Builds an HTML diagnostic report and can post report text to a diagnostic endpoint.
 * checkAllPermissions walks every permission group the package manager lists and marks each member
 * permission as granted or denied. It sorts those lines and adds power-saving state, the last
 * geolocation send attempt and success, OS, app and device details, then shortens permission
 * prefixes. sendDataToSAT posts a given report both as raw markup and with tags stripped. Both
 * public methods store the activity in the shared field that the Volley callbacks later use for
 * toasts.
 */
package com.dordetec.m7citizensecurity.java;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordetec.m7citizensecurity.BuildConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GestorPermisos
{
	/**
	 * Set by both public methods; the Volley listeners in sendDataToSAT read it when the response
	 * arrives, not when the request is made.
	 */
	ActividadPpal actividad;

	/**
	 * Produces one report line: a coloured DENY or GRANT span, a colon, then the full permission
	 * name, e.g. a green GRANT span followed by ":android.permission.CAMERA".
	 */
	public String check(Context context, String perm) 
	{
		String res = "";
		
		if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) 
		{
			Log.e("perm", "perm DENIED MARTA: " + perm);
			res += "<span style=\"color:red;\">DENY</span>";
		}
		else
		{
			Log.e("perm", "perm GRANTED MARTA: " + perm);
            res += "<span style=\"color:green;\">GRANT</span>";
        }
		res += ":" + perm;
		return res;
    }

	public void sendDataToSAT(Context context, String data, String user, int frontal) 
	{
		String datahtml = null;
		// Two passes: the first turns markup into text, and the second parses that text again so
		// markup that was escaped in the input is also dropped.
		datahtml = Html.fromHtml(data).toString();
		Spanned cleandata = Html.fromHtml(datahtml);
		
		// The cast requires the caller to pass an ActividadPpal; any other Context throws
		// ClassCastException here.
		actividad = (ActividadPpal) context;
		
		RequestQueue queue = Funciones.getRequestQueue(context);
		String url = UrlProvider.getDiagnosticUrl();
		JSONObject params = new JSONObject();
		try {
			params.put("user", user);
			params.put("frontal", frontal);
			params.put("fingerprint", Constantes.KEY_DIAGNOSTIC);
			params.put("data", data);
			params.put("cleandata", cleandata);
		} catch (JSONException e) {
			// A failed put is only logged; the request below is still sent with whatever fields
			// were added.
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}

		JsonObjectRequest jsonobj = new JsonObjectRequest(Request.Method.POST
		,url, params
		, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response) 
			{
				Toast.makeText(actividad, "Data sent to SAT", Toast.LENGTH_LONG).show();
				System.out.println(response);
		    }
		}
		, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Toast.makeText(actividad, "Error sending data to SAT", Toast.LENGTH_LONG).show();
				Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(error));
		    }
		});
		// Volley runs the request asynchronously, so this method returns before either listener
		// fires.
		queue.add(jsonobj);
    }

	@SuppressLint({"HardwareIds", "NewApi"})
	public String checkAllPermissions(ActividadPpal ac)
	{
		actividad = ac;
		String res = "";
		ArrayList<String> permsgrouped = new ArrayList<String>();

		PackageManager pm = ac.getPackageManager();
		List<PermissionGroupInfo> permissionGroups = pm.getAllPermissionGroups(0);
		for (PermissionGroupInfo pgi: permissionGroups)
		{
			CharSequence pgiLabel = pgi.loadLabel(pm);
			Log.e("perm", pgi.name + ": " + pgiLabel.toString());
			// An exception while querying one group is logged and the loop moves on to the next
			// group.
			try
			{
				List<PermissionInfo> permissions = pm.queryPermissionsByGroup(pgi.name, 0);
				for (PermissionInfo p : permissions)
				{
					CharSequence pinLabel = p.loadLabel(pm);
					Log.e("perm", "   " + p.name + ": " + pinLabel.toString());
					String cres = check(ac, p.name);
					permsgrouped.add(cres);
				}
			}
			catch (Exception e)
			{
				Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
			}
		}
		
		//Ordena los permisos
		Collections.sort(permsgrouped);
		// Every entry starts with its span, so the sort puts all green GRANT lines before red DENY
		// ones ("g" < "r"), each block ordered by permission name.
		for (String cres : permsgrouped)
		{
			res += cres.toString() + "<br>";
		}

		
		PowerManager powerManager = (PowerManager) ac.getSystemService(Context.POWER_SERVICE);
		boolean isPowerSaveMode = powerManager.isPowerSaveMode();
		boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(actividad.getPackageName());
		res += "<hr>";
		res += "<br>AHORRO DE ENERGÍA ACTIVADO: " + isPowerSaveMode + "<br>";
		res += "IGNORAR OPTIMIZACIÓN DE BATERÍA:" + isIgnoringBatteryOptimizations + "<br>";		
		res += "<hr>";
		
		//////////////// AÑADIMOS AQUI LA INFORMACION DE LA GEOLOCALIZACION
		res += "ENVÍO GEOLOCALIZACIÓN:" + "<br>";
		res += "INTENTO:" + Funciones.lastGeolocSentAttempt + "<br>";
		res += "ENVÍO OK::" + Funciones.lastGeolocSentOk + "<br>";
		
		//////////////// AÑADIMOS UN SEPARADOR
		res += "<hr>";
		
		//////////////// AÑADIMOS LA VERSION DE ANDROID
		res += "OS version:" + Build.VERSION.SDK_INT + " " + Build.VERSION.CODENAME + "<br>";

		
		//////////////// AÑADIMOS LA VERSION DE LA APP
		res += "App version code:" + BuildConfig.VERSION_CODE + "<br>";

		
		//////////////// AÑADIMOS LA INFORMACION DEL TELEFONO
		res += "Phone manufacturer:" + Build.MANUFACTURER + "<br>";
		res += "Phone model:" + Build.MODEL + "<br>";
		res += "Phone product:" + Build.PRODUCT + "<br>";
		res += "Phone device:" + Build.DEVICE + "<br>";
		
		res += "Phone user:" + Build.USER + "<br>";
		
		
		res += "<hr>";
		
		//Eliminamos las ocurrencias en las que aparece: 'com.google.android.
		//Para poder mostrarlo bien en el HTML
		res = res.replaceAll("'","");
		
		// replaceAll takes a regex, so each "." matches any character, and the prefix is removed
		// wherever it occurs in the report, e.g. "android.permission.CAMERA" becomes "CAMERA".
		res = res.replaceAll("com.google.android.","");
		res = res.replaceAll("android.permission.","");
		res = res.replaceAll("com.android.voicemail.permission.","");
		res = res.replaceAll("gms.permission.","");

		return res;
	}
}
