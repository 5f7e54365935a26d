package com.dordetec.m7citizensecurity.java;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Constantes y utilidades compartidas por toda la app.
 */
public class Constantes {

    // Trazas de depuración (Log.i/Log.d) activadas
    public static final boolean LOG = true;

    // Prefijo de las pantallas locales que carga el WebView: se le concatena el nombre del html
    public static final String PREFIJO_FILE = "file:///android_asset/";

    // Pantallas
    public static final String SCREEN_ENVIOINCIDENCIAS = "EnvioIncidencias.html";
    public static final String URL_REGISTROENVIADO = "Registro_enviado.html";
    public static final String URL_REGISTROENVIADO_NEW = "Registro_enviado_new.html";

    // Claves para los hash que comprueba el servidor
    public static final String CLAVE_CIFRADO = "m7cs-clave-cifrado-2026";
    public static final String CLAVE_CIFRADO_ACTIVACIONES = "m7cs-clave-activaciones-2026";
    public static final String CLAVE_CIFRADO_LECTURANOTIFICACIONES = "m7cs-clave-lecturanotificaciones-2026";
    public static final String SECRET_VERIFYSMS_TOKEN = "m7cs-verifysms-token-2026";
    public static final String KEY_DIAGNOSTIC = "m7cs-diagnostic-key-2026";

    // Acciones que atiende ComprobadorBroadcastReceiver
    public static final String ACTION_STATUS = "com.dordetec.m7citizensecurity.ACTION_STATUS";
    public static final String ACTION_BEACON = "com.dordetec.m7citizensecurity.ACTION_BEACON";
    public static final String ACTION_PREVENTIVA = "com.dordetec.m7citizensecurity.ACTION_PREVENTIVA";

    // Videopush
    public static final long VIDEOPUSH_UPDATE_STATUS_INTERVAL = 30000; // ms entre latidos del canal
    public static final String VIDEOPUSH_INTENT_PARAM_IDINCIDENCIA = "idIncidencia";

    // Idiomas: identificador del servidor -> código ISO, y a la inversa
    public static final Map<Integer, String> LANGS = new HashMap<>();
    public static final Map<String, Integer> LANGS_REV = new HashMap<>();

    static {
        LANGS.put(1, "ca");
        LANGS.put(2, "es");
        LANGS.put(3, "en");
        for (Map.Entry<Integer, String> idioma : LANGS.entrySet()) {
            LANGS_REV.put(idioma.getValue(), idioma.getKey());
        }
    }

    /**
     * GET a la url; devuelve el cuerpo de la respuesta, o "" si falla.
     */
    public static String callHttpGet(String url) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream inputStream = conn.getInputStream();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
        } catch (Exception e) {
            if (LOG) Log.w("DORDETEC_LOG_GENERAL", "callHttpGet: " + url + " e:" + e.getMessage());
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Lee todo el stream y lo cierra. Las líneas se concatenan sin separador.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        bufferedReader.close();
        return result.toString();
    }

    /**
     * Entero de los datos de un push FCM; 0 si falta la clave o no es un número.
     */
    public static int getIntFromDataFCM(Map<String, String> data, String key) {
        try {
            return Integer.parseInt(data.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Cadena de los datos de un push FCM; "" si falta la clave.
     */
    public static String getStringFromDataFCM(Map<String, String> data, String key) {
        String valor = data.get(key);
        return valor == null ? "" : valor;
    }

    /**
     * 3725 segundos -> "01:02:05".
     */
    public static String convertSecondsTohhmmss(int segundos) {
        int horas = segundos / 3600;
        int minutos = (segundos % 3600) / 60;
        int seg = segundos % 60;
        return String.format("%02d:%02d:%02d", horas, minutos, seg);
    }
}
