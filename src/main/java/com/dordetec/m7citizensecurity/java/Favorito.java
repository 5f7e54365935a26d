package com.dordetec.m7citizensecurity.java;

/**
 * Un favorito de la lista que Gson lee de las preferencias "favorites".
 */
public class Favorito {

    private String nombre_ca;

    public String getNombre_ca() {
        return nombre_ca;
    }
}
