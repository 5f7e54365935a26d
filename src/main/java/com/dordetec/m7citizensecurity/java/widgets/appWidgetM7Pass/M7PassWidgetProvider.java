/*
 * Sets the click action of every placed M7Pass widget so that its single button opens
 * ActividadPpal. A stored integer preference is read once, before the loop, so every widget id in
 * the same update gets the same launch intent. That value decides whether the intent carries
 * widget extras. Both size subclasses inherit this unchanged.
 */
package com.dordetec.m7citizensecurity.java.widgets.appWidgetM7Pass;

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

public class M7PassWidgetProvider extends AppWidgetProvider {

	// Acción a realizar cuando el widget se hace visible.
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		// The helper gets no activity; the value is read through the context passed to onUpdate.
		Preferencias pref = new Preferencias((ActividadPpal) null);
		int frontal_predefinido = pref.getPrefInt(context, "frontal_predefinido");

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, ActividadPpal.class);
			// Any value outside these six, for example 102, adds widgetAPP with incident type 0
			// and action 5. A listed value such as 101 launches the activity with no extras.
			if (frontal_predefinido != 100 &&
					frontal_predefinido != 101 &&
					frontal_predefinido != 103 &&
					frontal_predefinido != 105 &&
					frontal_predefinido != 107 &&
					frontal_predefinido != 109) {
				intent.putExtra("widgetAPP", "true");
				intent.putExtra("widgetAPP_tipo_incidencia", 0);
				intent.putExtra("widgetAPP_idaccion", 5);
			}

			// A random request code keeps this pending intent from matching an existing one.
			// Because of this, FLAG_UPDATE_CURRENT is unlikely to rewrite the extras held by
			// another widget's button.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, new SecureRandom().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// All widget ids get the same appwidget_m7pass layout, whose buttonwidget view
			// receives the click action.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_m7pass);
			remoteViews.setOnClickPendingIntent(R.id.buttonwidget, pendingIntent);

			// Show widget.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
