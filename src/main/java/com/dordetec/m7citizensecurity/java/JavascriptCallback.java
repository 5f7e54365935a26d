package com.dordetec.m7citizensecurity.java;

/**
 * Single-method interface, so it can be implemented with a lambda.
 */
public interface JavascriptCallback {
    /**
     * Ejecutar fragmento de código de respuesta cuando Javascript produzca una alerta
     * @param mensaje el mensaje contenido en la alerta javascript
     */
    void alerta(String mensaje);
}
