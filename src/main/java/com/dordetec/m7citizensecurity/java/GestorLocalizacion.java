package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Localización de la pantalla principal (fuera del modo agente): cada posición nueva se pasa a
 * ActividadPpal (lat/lng/alt y código postal, país y zona para los teléfonos de policía) y se
 * guarda en las preferencias *_PARA_SETEAR_LOCALIZACION.
 */
public class GestorLocalizacion implements LocationListener {

    static final long MIN_TIME_BW_UPDATES = 10000; // ms
    static final float MIN_DISTANCE_CHANGE_METERS = 10.0f;

    ActividadPpal actividad;
    LocationManager locationManager;

    public GestorLocalizacion(ActividadPpal pActividad) {
        actividad = pActividad;
        locationManager = (LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startUpdateLocation() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "GestorLocalizacion->startUpdateLocation");
        // Mientras llega un fix nuevo usamos la última posición conocida
        Location ultima = getUltimaLocalizacionConocida(locationManager);
        if (ultima != null) {
            onLocationChanged(ultima);
        }
        try {
            Funciones.requestLocUpdatesBestProvider(actividad, this, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_METERS, 3, "GESTOR LOCALIZACION");
        } catch (SecurityException e) {
            Log.e("DORDETEC_LOG_LOCATION", "GestorLocalizacion: sin permiso de localizacion e:" + e.getMessage());
        }
    }

    public void stopUpdateLocation() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "GestorLocalizacion->stopUpdateLocation");
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "GestorLocalizacion->onLocationChanged (" + location.getLatitude() + "," + location.getLongitude() + ")");
        actividad.setAppLatLng(location);
        ActividadPpal.preferencias.setPref(actividad, "LATITUD_PARA_SETEAR_LOCALIZACION", location.getLatitude() + "");
        ActividadPpal.preferencias.setPref(actividad, "LONGITUD_PARA_SETEAR_LOCALIZACION", location.getLongitude() + "");
        ActividadPpal.preferencias.setPref(actividad, "ALTURA_PARA_SETEAR_LOCALIZACION", location.getAltitude() + "");
        // El Geocoder puede ir a la red: fuera del hilo principal
        new Thread(() -> getExtraGeolocDataFromGoogle(location)).start();
    }

    /**
     * Código postal, localidad, país y zonas de la posición, para getTelefonoSegunCodigoPostalActual
     * y getPoliciaAdminArea. Se usa la primera dirección que trae código postal.
     */
    private void getExtraGeolocDataFromGoogle(Location location) {
        try {
            Geocoder geoCoder = new Geocoder(actividad, new Locale("es", "ES"));
            List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 3);
            if (addresses == null) return;
            for (Address address : addresses) {
                if (!TextUtils.isEmpty(address.getPostalCode())) {
                    ActividadPpal.postalcode = address.getPostalCode();
                    ActividadPpal.localidad = address.getLocality();
                    ActividadPpal.countrycode = TextUtils.isEmpty(address.getCountryCode()) ? "" : address.getCountryCode();
                    ActividadPpal.adminarea = TextUtils.isEmpty(address.getAdminArea()) ? "" : address.getAdminArea();
                    ActividadPpal.subadminarea = TextUtils.isEmpty(address.getSubAdminArea()) ? "" : address.getSubAdminArea();
                    if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "GestorLocalizacion Geo: CP:" + ActividadPpal.postalcode + " " + ActividadPpal.countrycode + " " + ActividadPpal.subadminarea);
                    break;
                }
            }
        } catch (Exception e) {
            if (Constantes.LOG) Log.e("DORDETEC_LOG_LOCATION", "GestorLocalizacion Geocoder NOK:" + e.getMessage());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * La posición más reciente entre las últimas conocidas de GPS, red y pasivo; null si no hay
     * ninguna o falta el permiso.
     */
    static Location getUltimaLocalizacionConocida(LocationManager locationManager) {
        Location mejor = null;
        if (locationManager == null) return null;
        for (String proveedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location l = locationManager.getLastKnownLocation(proveedor);
                if (l != null && (mejor == null || l.getTime() > mejor.getTime())) {
                    mejor = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                if (Constantes.LOG) Log.w("DORDETEC_LOG_LOCATION", "getLastKnownLocation " + proveedor + ": " + e.getMessage());
            }
        }
        return mejor;
    }

    /**
     * Push de ping (1000): guarda la posición actual para el acuse de lectura y pide a
     * ComprobadorBroadcastReceiver que compruebe el servicio de geolocalización (ACTION_STATUS),
     * que lo arranca si el seguimiento está activo.
     */
    public static void checkGeolocServiceStatus(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Constantes.LOG && lm != null) {
            Log.i("DORDETEC_LOG_LOCATION", "checkGeolocServiceStatus gps:" + lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    + " network:" + lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
        guardarPosicionParaAcuse(Funciones.getQuickLocation(context));

        Intent intent = new Intent(context, ComprobadorBroadcastReceiver.class);
        intent.setAction(Constantes.ACTION_STATUS);
        context.sendBroadcast(intent);
    }

    /**
     * Push geolocalizado: ejecuta accion solo si la posición actual está dentro del polígono de
     * vértices (latArray[i], lonArray[i]).
     */
    public static void doIfInsidePolygon(Context context, List<Double> latArray, List<Double> lonArray, Callable<Void> accion) {
        LatLon posicion = Funciones.getQuickLocation(context);
        guardarPosicionParaAcuse(posicion);
        boolean dentro = isInsidePolygon(posicion.getLatitud(), posicion.getLongitud(), latArray, lonArray);
        if (Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "doIfInsidePolygon (" + posicion.getLatitud() + "," + posicion.getLongitud() + ") dentro: " + dentro);
        if (dentro) {
            try {
                accion.call();
            } catch (Exception e) {
                Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Ray casting: cuenta los lados que cruza un rayo desde el punto hacia longitudes crecientes.
     * Con menos de 3 vértices no hay polígono y el punto queda fuera.
     */
    static boolean isInsidePolygon(double lat, double lon, List<Double> latArray, List<Double> lonArray) {
        int n = Math.min(latArray.size(), lonArray.size());
        if (n < 3) return false;
        boolean dentro = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double latI = latArray.get(i), lonI = lonArray.get(i);
            double latJ = latArray.get(j), lonJ = lonArray.get(j);
            if ((latI > lat) != (latJ > lat)
                    && lon < (lonJ - lonI) * (lat - latI) / (latJ - latI) + lonI) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    private static void guardarPosicionParaAcuse(LatLon posicion) {
        MyFirebaseMessageHandler.tmpLocLat = posicion.getLatitud();
        MyFirebaseMessageHandler.tmpLocLon = posicion.getLongitud();
    }
}
