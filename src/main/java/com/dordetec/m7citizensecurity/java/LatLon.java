package com.dordetec.m7citizensecurity.java;

/**
 * Una posición: latitud, longitud, altitud y hora (ms) del fix. Gson la guarda tal cual en
 * LocationList ("localizaciones").
 */
public class LatLon {

    private double latitud;
    private double longitud;
    private double altitud;
    private long time;

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getAltitud() {
        return altitud;
    }

    public void setAltitud(double altitud) {
        this.altitud = altitud;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
