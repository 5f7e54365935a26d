/*
 * Plain holder for the fields of one push message, filled by
 * MyFirebaseMessagingService.parseNotificacion from the FCM data map and handed to
 * MyFirebaseMessageHandler. It has no validation or logic beyond getters, setters and toString.
 */
package com.dordetec.m7citizensecurity.java;

public class Notificacion {

    /**
     * Filled from the "tipo_asociado" key through Constantes.getIntFromDataFCM.
     */
    private int tipo_asociado;
    /**
     * Filled from the "ALERTA" key, and null when that key is absent.
     */
    private String titulo;
    private int identificador;
    private String codigo;
    private String pantalla;
    /**
     * No FCM key sets this field, so it stays 0 unless setEntityId is called, and toString leaves
     * it out.
     */
    private long entityId;
    private int tipo;
    /**
     * Taken from the "usuarioBack" key, and seed_url_autenticada from "seedUrlAutenticada"; both
     * are null when their key is missing.
     */
    private String usuario_back;
    private String seed_url_autenticada;
    /**
     * Filled through Constantes.getStringFromDataFCM, unlike the other strings, which are read
     * straight from the map.
     */
    private String geofence;
    /**
     * Set by the parser to an empty string rather than null when the "seed" key is missing.
     */
    private String seed;
    private String token;


    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public int getTipo_asociado() {
        return tipo_asociado;
    }

    public void setTipo_asociado(int tipo_asociado) {
        this.tipo_asociado = tipo_asociado;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getIdentificador() {
        return identificador;
    }

    public void setIdentificador(int identificador) {
        this.identificador = identificador;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getPantalla() {
        return pantalla;
    }

    public void setPantalla(String pantalla) {
        this.pantalla = pantalla;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getUsuario_back() {
        return usuario_back;
    }

    public void setUsuario_back(String usuario_back) {
        this.usuario_back = usuario_back;
    }

    public String getSeed_url_autenticada() {
        return seed_url_autenticada;
    }

    public void setSeed_url_autenticada(String seed_url_autenticada) {
        this.seed_url_autenticada = seed_url_autenticada;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getGeofence() {
        return geofence;
    }

    public void setGeofence(String geofence) {
        this.geofence = geofence;
    }

    @Override
    public String toString() {
        // Null strings print as null inside the quotes, so an absent key and the literal text
        // "null" look the same in logs.
        return "Notificacion{" +
                "tipo_asociado=" + tipo_asociado +
                ", titulo='" + titulo + '\'' +
                ", identificador=" + identificador +
                ", codigo='" + codigo + '\'' +
                ", pantalla='" + pantalla + '\'' +
                ", tipo=" + tipo +
                ", usuario_back='" + usuario_back + '\'' +
                ", seed_url_autenticada='" + seed_url_autenticada + '\'' +
                ", geofence='" + geofence + '\'' +
                ", seed='" + seed + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
