/*
 * Converts between a language ISO code and its numeric ID through Constantes lookups, falling back
 * to ID 1 when a lookup throws.
 */
package com.dordetec.m7citizensecurity.java;

public class LangUtils {
    public static int getIdIdioma(ActividadPpal ap) {
        int ididioma;
        try {
            // A null isoidioma or an absent entry failing to unbox throws, which gives 1.
            ididioma = Constantes.LANGS_REV.get(ActividadPpal.isoidioma.toLowerCase());
        } catch (Exception exc) {
            ididioma = 1;
        }
        return ididioma;
    }
    public static String getIsoIdiomaFromId(int id){
        String  isoIdioma;

        try {
            isoIdioma = Constantes.LANGS.get(id);
        } catch (Exception exc) {
            // Only a thrown lookup falls back. A null result is returned as is.
            isoIdioma = Constantes.LANGS.get(1);
        }
        return isoIdioma;
    }
}
