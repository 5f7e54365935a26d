/*
 * Gives the button of every placed VG widget a click action that opens ActividadPpal. The same
 * stored integer preference, read once per update, decides for all widget ids whether widget
 * extras go into the launch intent. The exclusion list matches the M7Pass provider, but the
 * incident type differs and no action extra is sent.
 */
package com.dordetec.m7citizensecurity.java.widgets.appWidgetVG;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.ActividadPpal;
import com.dordetec.m7citizensecurity.java.Preferencias;

import java.security.SecureRandom;

public class VGWidgetProvider extends AppWidgetProvider {
	/*
	 * Método que se llama cada vez que termina el período de actualización
	 * para actualizar el contenido del widget.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		Preferencias pref = new Preferencias((ActividadPpal) null);
		int frontal_predefinido = pref.getPrefInt(context, "frontal_predefinido");

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, ActividadPpal.class);
			// A value outside these six, for example 102, adds widgetAPP with incident type 10004.
			// A listed value such as 105 launches the activity with no extras.
			if (frontal_predefinido != 100 &&
					frontal_predefinido != 101 &&
					frontal_predefinido != 103 &&
					frontal_predefinido != 105 &&
					frontal_predefinido != 107 &&
					frontal_predefinido != 109) {
				intent.putExtra("widgetAPP", "true");
				intent.putExtra("widgetAPP_tipo_incidencia", 10004);
			}

			// A random request code keeps this pending intent from being treated as an existing
			// one. As a result, FLAG_UPDATE_CURRENT is unlikely to overwrite extras belonging to
			// another widget's button.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, new SecureRandom().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Every widget id is given the same appwidget_vg layout, and its buttonwidget view
			// takes the click action.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_vg);
			remoteViews.setOnClickPendingIntent(R.id.buttonwidget, pendingIntent);

			// Show widget.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
