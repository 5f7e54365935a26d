/*
 * Caches one row of content per screen name in a local SQLite table, together with a timestamp.
 * SQLiteOpenHelper runs onCreate the first time the database is opened and onUpgrade when the
 * version number rises. An upgrade drops the table and rebuilds it, so every cached screen is
 * lost. Callers pass an open SQLiteDatabase to insertarActualizacion, which replaces the row for a
 * screen, and to obtenerPantallaEnBBDD, which reads that row back as a map, or null if there is
 * none.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GestorActualizacionesSQL extends SQLiteOpenHelper {

    public GestorActualizacionesSQL(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQL Creation of DB
     */
    public String TABLA_Actualizaciones = "Actualizaciones";
    /**
     * Field initializers run in textual order, so TABLA_Actualizaciones is already set when this
     * string is built. The primary key on nombre_pantalla allows at most one row per screen.
     */
    String sqlCreate = "CREATE TABLE "+TABLA_Actualizaciones+" (nombre_pantalla TEXT PRIMARY KEY, " +
            "timestamp INTEGER, contenido BLOB)";

    @Override
    public void onCreate(SQLiteDatabase db) {

        if (Constantes.LOG) Log.e("DORDETEC_LOG_GENERAL", "onCreate crear tablas de almacenamiento de pantallas");
        db.execSQL(sqlCreate); //Ejecutamos la sentencia

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Constantes.LOG) Log.e("DORDETEC_LOG_GENERAL", "onUpgrade, recreando tabla para almacenar tablas");
        // Rows are not migrated; the table comes back empty after any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_Actualizaciones);
        db.execSQL(sqlCreate);
    }

    /**
     * Insertar el contenido de una pantalla en la BBDD local
     */
    public void insertarActualizacion(SQLiteDatabase db, String idEmpresaGTS, String nombrePantalla, String timestamp, String contenido) {

        // Deleting first keeps the insert clear of the primary key constraint, so the pair acts as
        // a replace. The timestamp goes in as text, and SQLite's INTEGER affinity stores numeric
        // text as a number.
        try{
            // Borrar anterior contenido para la pantalla
            db.delete(TABLA_Actualizaciones, "nombre_pantalla=?", new String[]{String.valueOf(nombrePantalla)});

            //Insertamos los datos en la tabla
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("nombre_pantalla", nombrePantalla);
            nuevoRegistro.put("timestamp", timestamp);
            nuevoRegistro.put("contenido", contenido);
            db.insert(TABLA_Actualizaciones, null, nuevoRegistro);

        }catch(Exception e){
            System.out.println("DEVLOG: ERROR " + e.getMessage());
        }
    }

    public Map<String, Object> obtenerPantallaEnBBDD(SQLiteDatabase db, String idEmpresaGTS, String nombrePantalla) {

        Map<String, Object> datos = null;
        String sql = "Select nombre_pantalla,contenido,timestamp from "+TABLA_Actualizaciones+" where " +
                "nombre_pantalla=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(nombrePantalla)});

        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "obtenerPantallaEnBBDD local: " + nombrePantalla);
        // With nombre_pantalla as the primary key, at most one row matches. If nothing matches,
        // datos stays null and null is returned.
        if (cursor.moveToFirst()) { //Recorremos el cursor hasta que no haya más registros
            do {

                if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "obtenerPantallaEnBBDD Contenido en BBDD encontrado para " + nombrePantalla);
                datos = new HashMap<String, Object>();
                datos.put("nombre_pantalla", cursor.getString(0));
                // Content was inserted as a String, so it is read back with getString.
                datos.put("contenido", cursor.getString(1));
                datos.put("timestamp", cursor.getString(2));

            } while(cursor.moveToNext());
        }

        cursor.close();
        return datos;
    }

}
