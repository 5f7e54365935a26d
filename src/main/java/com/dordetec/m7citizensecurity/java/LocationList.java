package com.dordetec.m7citizensecurity.java;

import java.util.ArrayList;

/**
 * Ordered buffer of positions, with the oldest at index 0.
 */
public class LocationList {
    private ArrayList<LatLon> list= new ArrayList<>();

    public ArrayList<LatLon> getList() {
        return list;
    }

    /**
     * Keeps the passed reference rather than copying it.
     */
    public void setList(ArrayList<LatLon> list) {
        this.list = list;
    }
    public void addLocation(LatLon location) {
        list.add(location);
    }
    public int countLocations() {
        return this.list.size();  // El tamaño de la lista nos da el número de ubicaciones
    }
    public void deleteOldestLocation() {
       // Throws on an empty list, so check countLocations first.
       list.remove(0);
    }
}
