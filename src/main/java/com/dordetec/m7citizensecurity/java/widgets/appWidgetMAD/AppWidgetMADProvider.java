/*
 * Gives the button of every placed MAD widget a click action that opens ActividadPpal. A stored
 * integer preference, read once before the loop, applies to the whole batch of widget ids. Unlike
 * the M7Pass and VG providers, which add extras unless the value is in an exclusion list, this one
 * adds them only for two chosen values and sends no action extra.
 */
package com.dordetec.m7citizensecurity.java.widgets.appWidgetMAD;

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

public class AppWidgetMADProvider extends AppWidgetProvider {



	/*
	 * Método que se llama cada vez que termina el período de actualización
	 * para actualizar el contenido del widget.
	 */

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		Preferencias pref = new Preferencias((ActividadPpal) null);
		int frontal_predefinido = pref.getPrefInt(context, "frontal_predefinido");

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, ActividadPpal.class);
			// Only 101 or 103 add widgetAPP with incident type 10100. Any other value, for example
			// 100 or 102, gives a plain launch of the activity.
			if (frontal_predefinido == 101 ||
					frontal_predefinido == 103) {
				intent.putExtra("widgetAPP", "true");
				intent.putExtra("widgetAPP_tipo_incidencia", 10100);
			}
			// The random request code stops this pending intent from matching, and being updated
			// with, one made for another widget.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, new SecureRandom().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_mad);
			remoteViews.setOnClickPendingIntent(R.id.buttonwidget, pendingIntent);

			// Show widget.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
