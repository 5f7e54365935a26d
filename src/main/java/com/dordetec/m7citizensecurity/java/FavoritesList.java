/*
 * Wraps a list of Favorito; getList returns the internal list itself, so callers modify it
 * directly.
 */
package com.dordetec.m7citizensecurity.java;

import java.util.ArrayList;

public class FavoritesList {
    private ArrayList<Favorito> list;

    public FavoritesList() {
        list = new ArrayList<Favorito>();
    }

    public ArrayList<Favorito> getList() {
        return list;
    }

}
