/*
 * Static helpers for network, location, hashing and window tasks. postHTTPURL sends a multipart
 * body built by getBuilder and records its attempt and success times in two shared strings.
 * HttpGet downloads a URL, unzips gzip through fixResponseStreamDecompression and drives an
 * on-screen progress bar through the three progress helpers. Location updates use criteria chosen
 * from a 1–4 level, and getQuickLocation falls back to stored coordinates. JSON requests share one
 * lazily built Volley queue. postHTTPURL and HttpGet block the calling thread until the exchange
 * ends.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dordetec.m7citizensecurity.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Funciones {

    /**
     * Shared generator for randomString, which draws from the 36 characters of DATA: ten digits
     * and 26 uppercase letters.
     */
    public static SecureRandom RANDOM = new SecureRandom();
    public static final String DATA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Both hold Date.toString text and stay empty until the first post. The attempt time is set on
     * every postHTTPURL call, but the ok time only after a response is read. An attempt later than
     * the ok time therefore means the last post failed.
     */
    public static String lastGeolocSentOk = "";
    public static String lastGeolocSentAttempt = "";

    /**
     * MD5 of current milliseconds, the key constant and the user's uid, as 32 hex characters. Two
     * calls for the same user in the same millisecond give the same id.
     */
    public static String getIdPeticion(Usuario user){
        return md5(new GregorianCalendar().getTimeInMillis()+Constantes.CLAVE_CIFRADO+user.getUid());
    }

    /**
     * Each map entry becomes one text part, in the map's iteration order. Values go through
     * toString, so a null value throws NullPointerException.
     */
    public static MultipartEntityBuilder getBuilder(Map<String, String> datos){
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName("UTF-8"));

        Iterator myVeryOwnIterator = datos.entrySet().iterator();
        while(myVeryOwnIterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)myVeryOwnIterator.next();
            // Only the "texto" part gets an explicit text/plain UTF-8 content type. The other
            // parts take addTextBody's default content type.
            if (pairs.getKey().toString().equals("texto")) {
                ContentType contentType = ContentType.create("text/plain", "UTF-8");
                builder.addPart("texto", new StringBody(pairs.getValue().toString(), contentType));
            } else {
                builder.addTextBody(pairs.getKey().toString(), pairs.getValue().toString());
            }
        }
        return builder;
    }

    /**
     * Returns a browser-compatible builder with no parts and, unlike getBuilder, no charset set.
     */
    public static MultipartEntityBuilder getBuilderPlainText(JSONObject jsonToSend){
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        return builder;
    }

    /**
     * IOException is logged and swallowed, so callers can only detect failure through the two time
     * strings.
     */
    public static void postHTTPURL(String url, MultipartEntityBuilder builderParam){
        // Set before the request so that a failed post still records its attempt.
        lastGeolocSentAttempt = new Date().toString();
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        HttpEntity entity = builderParam.build();
        post.setEntity(entity);

        HttpResponse response = null;
        try {
            response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            String respuesta = EntityUtils.toString(resEntity);
            Log.i("DORDETEC_LOG_GENERAL",respuesta);
            // EntityUtils.toString has already read the body; this releases what remains of the
            // entity.
            resEntity.consumeContent();
            // Reached only when the whole response has been read without an IOException.
            lastGeolocSentOk = new Date().toString();
        } catch (IOException e) {
            Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(e));
            Log.e("DORDETEC_LOG_ERROR","postHTTPURL: "+url + " e:"+e.getMessage());
        }

        // When HttpClient instance is no longer needed,
        // shut down the connection manager to ensure
        // immediate deallocation of all system resources
        client.getConnectionManager().shutdown();
    }

    /**
     * The sensorGPS level picks accuracy and power, and Android then chooses the provider that
     * best matches. The listener is called on the calling thread's looper because the looper
     * argument is null. Times are in milliseconds and distances in meters.
     */
    public static void requestLocUpdatesBestProvider(Context context, LocationListener myLocationListener, long MIN_TIME_BW_UPDATES, float MIN_DISTANCE_CHANGE_METERS, int sensorGPS, String lugar_llamada) {
        LocationManager mLocationManager;
        // With no location service the method returns without registering anything.
        if(context.getSystemService(context.LOCATION_SERVICE) == null){
            return;
        }
        mLocationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

        try {
            // Clears this listener's earlier registration before the new criteria apply. A
            // NullPointerException here is ignored.
            mLocationManager.removeUpdates(myLocationListener);
        }catch (NullPointerException e){
            //normal
        }

        try {
            if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "Funciones->requestLocUpdatesBestProvider:  " + lugar_llamada);
            Criteria criteria = new Criteria();
            // 1 or any unlisted value gives coarse/low, 2 gives coarse/medium, 3 fine/medium and 4
            // fine/high. For example, 0 behaves exactly like 1.
            switch (sensorGPS) {
                case 1:// bajo consumo
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    break;
                case 2:// medio consumo
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                    break;
                case 3: // alto consumo
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                    break;
                case 4: // maximo consumo
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    break;
                default:
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
            }

            // Altitude only at high and maximum consumption: it would rule out the coarse, low-power
            // providers chosen above. setAccuracy has already set the horizontal accuracy (high
            // only for fine)
            criteria.setAltitudeRequired(sensorGPS == 3 || sensorGPS == 4); // requiere altitud
            criteria.setSpeedRequired(false); // no necesita velocidad
            criteria.setCostAllowed(true);
            criteria.setBearingRequired(false);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

            //Metodo para refrescar localizacion
            mLocationManager.requestLocationUpdates(MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_METERS, criteria, myLocationListener, null);


        }catch(NullPointerException e){
            // The failure is only logged, so the caller gets no sign that no updates were
            // registered.
            if (Constantes.LOG) Log.e("DORDETEC_LOG_LOCATION", "NO HAY LOCALIZACION DISPONIBLE " + lugar_llamada+" e:"+e.getMessage());
        }

    }

    // Devuelve la ultima posicion conocida o, si no la hay, la guardada en preferencias
    public static LatLon getQuickLocation(Context mContext){
        // If GPS gives nothing and the stored values don't parse, this object is returned with
        // whatever values LatLon starts with.
        LatLon miPosicion = new LatLon();
        Preferencias miPreferencia = new Preferencias((ActividadPpal) null);
        GestorLocalizacionRA gestorLocalizacionRA = new GestorLocalizacionRA(null, mContext);
        // The manager is enabled and then queried once; a null result sends the code to the stored
        // coordinates.
        gestorLocalizacionRA.enableManager();
        Location locationFromGPS = gestorLocalizacionRA.forceGetLocation();
        if (locationFromGPS==null){
            try {
                // All three values are parsed before any setter runs. A bad altitude alone
                // therefore leaves latitude and longitude unset as well.
                double latitud = Double.parseDouble(miPreferencia.getPrefStr(mContext, "LATITUD_PARA_SETEAR_LOCALIZACION"));
                double longitud = Double.parseDouble(miPreferencia.getPrefStr(mContext, "LONGITUD_PARA_SETEAR_LOCALIZACION"));
                double altitud  = Double.parseDouble(miPreferencia.getPrefStr(mContext, "ALTURA_PARA_SETEAR_LOCALIZACION"));
                miPosicion.setLatitud(latitud);
                miPosicion.setLongitud(longitud);
                miPosicion.setAltitud(altitud);
            }catch (NumberFormatException e){
                Log.e("DORDETEC_LOG_ERROR","Funciones -> getQuickLocation error: "+Log.getStackTraceString(e));
            }
        }else{
            miPosicion.setLatitud(locationFromGPS.getLatitude());
            miPosicion.setLongitud(locationFromGPS.getLongitude());
            miPosicion.setAltitud(locationFromGPS.getAltitude());
        }
        Log.d("DORDETEC_LOG_ERROR","Funciones -> getQuickLocation -> posicion obtenida -> lat: "+miPosicion.getLatitud()+" lng: "+ miPosicion.getLongitud());
        return miPosicion;
    }

    /**
     * Reads the flag from the "ActividadPpal" preferences file; it is false if it was never
     * stored.
     */
    public static boolean isAgenteEnabled(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("ActividadPpal", Context.MODE_PRIVATE);
        return preferences.getBoolean("APP_AGENTE_VALIDADA", false);
    }

    /**
     * Wraps the stream only when Content-Encoding is gzip, in any case, and it isn't wrapped
     * already. For example, "GZIP" gets wrapped and a null encoding returns the stream unchanged.
     * The GZIPInputStream constructor reads the gzip header at once, so it can throw IOException.
     */
    public static InputStream fixResponseStreamDecompression(HttpURLConnection u, InputStream str)
            throws IOException {
        String enc = u.getContentEncoding();
        if (enc != null && enc.equalsIgnoreCase("gzip")) {
            if (!(str instanceof GZIPInputStream))
                return new GZIPInputStream(str);
        }
        return str;
    }

    /**
     * Returns the body decoded as UTF-8. On any exception it hides the bar, shows a toast and
     * returns "". The progress bar is used only when the server sends the DORDETEC-Tam header with
     * a total size.
     */
    public static String HttpGet(ActividadPpal actividadPpal,String paramURL){
        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL","HttpGet obtener url:"+paramURL);
        URL url;
        String respuesta="";
        HttpURLConnection conn = null;
        try{
            url = new URL(paramURL);
            conn = (HttpURLConnection) url.openConnection();
            // Because the app asks for gzip itself, HttpURLConnection leaves the body compressed,
            // so the stream must be unzipped by hand.
            conn.setRequestProperty ("accept-encoding", "gzip");
            // Only the connect step is bounded by this timeout; reads have none.
            conn.setConnectTimeout(5000);

            // This call opens the connection. The encoding is used only in the log line.
            String encoding = conn.getContentEncoding();
            InputStream in = conn.getInputStream();
            String DORDETEC_Tam =conn.getHeaderField("DORDETEC-Tam");
            in=fixResponseStreamDecompression(conn,in);
            InputStream str;
            str = new BufferedInputStream(in);

            byte [] buffer = new byte[1024];
            // Decoded once at the end, so a character split across two reads stays whole
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            long tamTotal=0;
            int l=0;
            if (DORDETEC_Tam!=null) {
                try {
                    // An unparsable size leaves tamTotal at 0, so the bar is shown but stays at
                    // 0%.
                    tamTotal=Long.parseLong(DORDETEC_Tam);
                }catch (Exception e){}
                verProgreso(actividadPpal);
            }
            long bytesRead = 0;
            while ( (l=str.read(buffer)) != -1){
                bytes.write(buffer,0,l);
                bytesRead += l;
                if (DORDETEC_Tam!=null) {
                    // Counts bytes after decompression. With a size of 2048, two reads of 1024
                    // bytes give 50 and then 100. A size of 0 gives 0 instead of dividing by zero.
                    long porcentaje = (tamTotal==0?0:(bytesRead*100)/tamTotal);
                    setProgreso(actividadPpal, (int)porcentaje);
                    if (Constantes.LOG) Log.d("DORDETEC_LOG_GENERAL","Descargando(:"+encoding+") Descargado("+(int)porcentaje+"% "+porcentaje+"):"+bytesRead+"/"+tamTotal);
                }
            }
            respuesta=bytes.toString("UTF-8");
            if (DORDETEC_Tam!=null) {
                ocultaProgreso(actividadPpal);
            }
            // Closed only on success; the connection is disconnected in finally either way.
            str.close();
        }catch (Exception e) {
            if (Constantes.LOG) Log.e("DORDETEC_LOG_ERROR","Funciones->HttpGet:"+e.getLocalizedMessage());
            // Hiding a bar that was never shown only sets it to GONE.
            ocultaProgreso(actividadPpal);
            ActividadPpal.gestor.Toast(actividadPpal.getResources().getString(R.string.msg_errorconexionlentaoerror));
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return respuesta;
    }

    /**
     * Like ocultaProgreso and setProgreso, this posts to the UI thread, so it can be called from
     * the download thread. The activity's layout must contain R.id.progreso, or the lookup returns
     * null.
     */
    public static void verProgreso(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressBar progreso = activity.findViewById(R.id.progreso);
                progreso.setVisibility(View.VISIBLE);
            }
        });
    }
    public static void ocultaProgreso(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressBar progreso = activity.findViewById(R.id.progreso);
                progreso.setVisibility(View.GONE);
            }
        });
    }
    public static void setProgreso(final Activity activity,final int progres){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressBar progreso = activity.findViewById(R.id.progreso);
                progreso.setProgress(progres);
            }
        });
    }
    /**
     * Only forwards to Constantes.callHttpGet.
     */
    @Deprecated // USAR Constantes.callHttpGet();
    public static String HttpGet(String paramURL) {
        return Constantes.callHttpGet(paramURL);
    }

    @Deprecated
    public static boolean isValidHash(String valecStr
            ,String codigoCad
            ,String apk
            ,String version
            ,String modelo
            ,String hash){
        // codigoCad is lowercased and every non-alphanumeric character is removed, so "AB-12 c"
        // becomes "ab12c". The comparison ignores case.
        String hashAux = md5(valecStr+codigoCad.toLowerCase().replaceAll("[^A-Za-z0-9]", "")+apk+version+modelo);
        if (hashAux.equalsIgnoreCase(hash)) return true;
        return false;
    }

    public static String getValidHash(String valecStr
            ,String codigoCad
            ,String apk
            ,String version
            ,String modelo){
        // Same formula as isValidHash, so a hash made here passes that check with the same inputs.
        return md5(valecStr+codigoCad.toLowerCase().replaceAll("[^A-Za-z0-9]", "")+apk+version+modelo);
    }

    /**
     * Hashes the string's bytes in the platform's default charset. The result is lowercase hex, or
     * "" if MD5 is missing.
     */
    public static String md5(final String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit bytes: 0x0A gives "a", which is written as "0a", keeping 32
                // characters in all.
                if (h.length()==1) hexString.append('0');
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * Each character is drawn uniformly from DATA. A length of 0 gives "", and a negative length
     * makes the StringBuilder constructor throw.
     */
    public static String randomString( int len ){
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( DATA.charAt( RANDOM.nextInt(DATA.length()) ) );
        return sb.toString();
    }
    private static RequestQueue requestQueue;

    // The app's one request queue: each new queue would start dispatcher threads that never stop
    public static synchronized RequestQueue getRequestQueue(Context context){
        // Synchronized, so two threads can't each create a queue. The application context keeps
        // the queue from holding an activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static void volleyRequest(final String URL, final int method_POST_GET, final JSONObject body, final Response.Listener<JSONObject> listener,  final Response.ErrorListener errorListener){
        // ActividadPpal.actividad must be non-null on the first call, while the queue is still
        // being created.
        RequestQueue queue = getRequestQueue(ActividadPpal.actividad);
        JsonObjectRequest request = new JsonObjectRequest(method_POST_GET, URL, body, listener,errorListener);
        // Timeout 5000 ms, one retry and backoff 1.0: the retry waits 5000 + 5000 × 1.0 = 10000
        // ms. Volley delivers the listeners on the main thread.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1 , 1.0f));
        queue.add(request);
    }

    public static void volleyArrayRequest(final String URL, final int method_POST_GET, final JSONArray body, final Response.Listener<JSONArray> listener,  final Response.ErrorListener errorListener){
        // Same context requirement and retry timing as volleyRequest, for JSON arrays.
        RequestQueue queue = getRequestQueue(ActividadPpal.actividad);
        JsonArrayRequest request = new JsonArrayRequest(method_POST_GET, URL, body, listener,errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1 , 1.0f));
        queue.add(request);
    }

    public static void blockScreenCapture(Window wd){
        if(wd != null){
            // FLAG_SECURE keeps the window out of screenshots and screen recordings. A null window
            // is ignored.
            wd.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // Aplica como margenes el mayor inset entre barras del sistema y recorte de pantalla
    public static void setinsetsMargin(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                (v, insets) -> {

                    // Example: a status bar of 63 px and a top cutout of 80 px give a topMargin of
                    // 80. The view's layout params must be MarginLayoutParams, or the cast throws.
                    Insets systemInsets = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                    );

                    Insets cutoutInsets = insets.getInsets(
                            WindowInsetsCompat.Type.displayCutout()
                    );

                    ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams) v.getLayoutParams();

                    lp.leftMargin   = Math.max(cutoutInsets.left, systemInsets.left);
                    lp.topMargin    = Math.max(cutoutInsets.top, systemInsets.top);
                    lp.bottomMargin = Math.max(cutoutInsets.bottom, systemInsets.bottom);
                    lp.rightMargin  = Math.max(cutoutInsets.right, systemInsets.right);

                    v.setLayoutParams(lp);

                    // The insets are returned unconsumed, so child views still receive them.
                    return insets;
                }
        );
    }
}
