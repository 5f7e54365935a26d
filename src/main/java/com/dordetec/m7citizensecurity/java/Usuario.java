/*
 * A plain mutable holder for one person's profile, made of getter and setter pairs over private
 * fields plus one derived check. Every field starts with a non-null default: empty text, zero, a
 * fixed year-month-day text for the two stay dates, or a run of zeros for idPeticion. So a fresh
 * instance can be read without null checks. The setters store whatever they receive with no
 * validation, so null or malformed text can replace these defaults. isRegistrado treats the person
 * as registered purely from the email field, so setEmail is the one setter that changes that
 * answer.
 */
package com.dordetec.m7citizensecurity.java;

import android.util.Log;

public class Usuario {
    /**
     * Starts empty rather than null, so callers can test it with isEmpty() before any setter has
     * run.
     */
    private String uid ="";
     private String nombre ="";
     private String apellido1 ="";
     private String apellido2 ="";
     /**
      * Stored as a bare int with 0 as the default; nothing in this class maps the number to a
      * label or checks its range.
      */
     private int grupo_sanguineo =0;
     private String email ="";
     /**
      * Kept apart from telefono_propio, so a full number has to be put together from both fields
      * by whoever reads them.
      */
     private String prefijo ="";
     private String telefono_propio ="";
     private String direccion ="";
     private String cp ="";
     private String poblacion ="";
     /**
      * Coordinates are kept as text, not numbers, so any arithmetic needs parsing first, and the
      * empty default will not parse.
      */
     private String domicilio_lat ="";
     private String domicilio_lng ="";
     /**
      * Five fixed slots rather than a list, so a sixth number has no place and empty slots stay as
      * empty strings.
      */
     private String telefono_contacto1 ="";
     private String telefono_contacto2 ="";
     private String telefono_contacto3 ="";
     private String telefono_contacto4 ="";
     private String telefono_contacto5 ="";
     private String nif ="";
     private String numero_ss ="";
     private String alergias ="";
     private String comercioNombre ="";
     private String comercioDireccion ="";
     private String comercioTelefono ="";
     /**
      * Unlike provincia, which is text, this is an int defaulting to 0, and this class gives no
      * meaning to any value.
      */
     private int pais =0;
     private String provincia ="";
     private int year =0;
     private String turista ="";
     private int tipo_estancia =0;
     private String direccion_estancia ="";
     /**
      * Unlike the other text fields, both stay dates default to a fixed year-month-day string
      * instead of empty text.
      */
     private String inicio_estancia ="2015-01-01";
     private String fin_estancia ="2015-01-01";
     private int minusvalia =0;
     private String contacto_1 ="";

    /**
     * Defaults to a string of seven zeros, not empty text, so a check for emptiness cannot tell an
     * unset request id from a set one.
     */
    private String idPeticion ="0000000";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPais() {
        return pais;
    }

    public void setPais(int pais) {
        this.pais = pais;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getTurista() {
        return turista;
    }

    public void setTurista(String turista) {
        this.turista = turista;
    }

    public int getTipo_estancia() {
        return tipo_estancia;
    }

    public void setTipo_estancia(int tipo_estancia) {
        this.tipo_estancia = tipo_estancia;
    }

    public String getDireccion_estancia() {
        return direccion_estancia;
    }

    public void setDireccion_estancia(String direccion_estancia) {
        this.direccion_estancia = direccion_estancia;
    }

    public String getInicio_estancia() {
        return inicio_estancia;
    }

    public void setInicio_estancia(String inicio_estancia) {
        this.inicio_estancia = inicio_estancia;
    }

    public String getFin_estancia() {
        return fin_estancia;
    }

    public void setFin_estancia(String fin_estancia) {
        this.fin_estancia = fin_estancia;
    }

    public int getMinusvalia() {
        return minusvalia;
    }

    public void setMinusvalia(int minusvalia) {
        this.minusvalia = minusvalia;
    }

    public String getContacto_1() {
        return contacto_1;
    }

    public void setContacto_1(String contacto_1) {
        this.contacto_1 = contacto_1;
    }

    public String getIdPeticion() {
        return idPeticion;
    }

    public void setIdPeticion(String idPeticion) {
        this.idPeticion = idPeticion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido1() {
        return apellido1;
    }

    public void setApellido1(String apellido1) {
        this.apellido1 = apellido1;
    }

    public String getApellido2() {
        return apellido2;
    }

    public void setApellido2(String apellido2) {
        this.apellido2 = apellido2;
    }

    public int getGrupo_sanguineo() {
        return grupo_sanguineo;
    }

    public void setGrupo_sanguineo(int grupo_sanguineo) {
        this.grupo_sanguineo = grupo_sanguineo;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Sets the value that isRegistrado tests; passing null makes a later isRegistrado call throw
     * NullPointerException from isEmpty().
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefono_propio() {
        return telefono_propio;
    }

    public void setTelefono_propio(String telefono_propio) {
        this.telefono_propio = telefono_propio;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public String getDomicilio_lat() {
        return domicilio_lat;
    }

    public void setDomicilio_lat(String domicilio_lat) {
        this.domicilio_lat = domicilio_lat;
    }

    public String getDomicilio_lng() {
        return domicilio_lng;
    }

    public void setDomicilio_lng(String domicilio_lng) {
        this.domicilio_lng = domicilio_lng;
    }

    public String getTelefono_contacto1() {
        return telefono_contacto1;
    }

    public void setTelefono_contacto1(String telefono_contacto1) {
        this.telefono_contacto1 = telefono_contacto1;
    }

    public String getTelefono_contacto2() {
        return telefono_contacto2;
    }

    public void setTelefono_contacto2(String telefono_contacto2) {
        this.telefono_contacto2 = telefono_contacto2;
    }

    public String getTelefono_contacto3() {
        return telefono_contacto3;
    }

    public void setTelefono_contacto3(String telefono_contacto3) {
        this.telefono_contacto3 = telefono_contacto3;
    }

    public String getTelefono_contacto4() {
        return telefono_contacto4;
    }

    public void setTelefono_contacto4(String telefono_contacto4) {
        this.telefono_contacto4 = telefono_contacto4;
    }

    public String getTelefono_contacto5() {
        return telefono_contacto5;
    }

    public void setTelefono_contacto5(String telefono_contacto5) {
        this.telefono_contacto5 = telefono_contacto5;
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getNumero_ss() {
        return numero_ss;
    }

    public void setNumero_ss(String numero_ss) {
        this.numero_ss = numero_ss;
    }

    public String getAlergias() {
        return alergias;
    }

    public void setAlergias(String alergias) {
        this.alergias = alergias;
    }

    /**
     * Any non-empty email counts, even a single space, since no trimming or format check is done;
     * for example, "" gives false and " " gives true.
     */
    public boolean isRegistrado(){
            boolean ok;
            ok = !getEmail().isEmpty();
        // Logging happens only when the Constantes.LOG flag is on; the result is the same either
        // way.
        if (Constantes.LOG)Log.i("DORDETEC_LOG_GENERAL", "usuario.isRegistrado: " + ok);
        return ok;
    }

    public String getComercioNombre() {
        return comercioNombre;
    }

    public void setComercioNombre(String comercioNombre) {
        this.comercioNombre = comercioNombre;
    }

    public String getComercioDireccion() {
        return comercioDireccion;
    }

    public void setComercioDireccion(String comercioDireccion) {
        this.comercioDireccion = comercioDireccion;
    }

    public String getComercioTelefono() {
        return comercioTelefono;
    }

    public void setComercioTelefono(String comercioTelefono) {
        this.comercioTelefono = comercioTelefono;
    }

}
