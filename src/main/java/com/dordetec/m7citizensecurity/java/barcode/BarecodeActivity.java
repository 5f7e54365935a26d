/*
 * Shows a full-screen camera preview with a title and tries to read a QR code from each preview
 * frame. A decoded text is sent to the server together with the stored email, the current
 * coordinates, the frontal id and the language. While that request is pending, the validando flag
 * makes onPreviewFrame skip frames. An OK status ends the activity with RESULT_OK and the text
 * under BarcodeObject. Any other reply, a JSON error or a network error shows a toast and clears
 * the flag, so scanning carries on.
 */
package com.dordetec.m7citizensecurity.java.barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.ActividadCamara;
import com.dordetec.m7citizensecurity.java.ActividadPpal;
import com.dordetec.m7citizensecurity.java.Funciones;
import com.dordetec.m7citizensecurity.java.LangUtils;
import com.dordetec.m7citizensecurity.java.Preferencias;
import com.dordetec.m7citizensecurity.java.UrlProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Lee el código QR del M7Pass con la cámara (zxing sobre cada fotograma de la vista previa), lo
 * valida con el servidor y, si es válido, termina con RESULT_OK y el texto leído en el extra
 * BarcodeObject. ActividadPpal la lanza con barcodeActivityResultLauncher.
 */
@SuppressWarnings("deprecation")
public class BarecodeActivity extends ActividadCamara {

    /**
     * Key of the result extra that holds the scanned text; callers read it with this same
     * constant.
     */
    public static final String BarcodeObject = "Barcode";
    /**
     * Passed to the ActividadCamara constructor as the code for the camera permission request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * One reader is reused for every frame: it needs the hints set in onCreate and is reset after
     * each attempt.
     */
    private final MultiFormatReader lector = new MultiFormatReader();
    // Mientras se valida un código no se leen más fotogramas
    private boolean validando = false;
    /**
     * validarCodigo reads the stored email from it.
     */
    Preferencias preferencias;

    public BarecodeActivity() {
        super(RC_HANDLE_CAMERA_PERM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencias = new Preferencias(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, so other barcode formats in the frame are ignored.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        lector.setHints(hints);

        FrameLayout layout = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView titulo = new TextView(this);
        titulo.setText(R.string.read_barcode);
        layout.addView(titulo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);

        holder = preview.getHolder();
        holder.addCallback(this);

        pedirPermisoCamara();
    }

    @Override
    protected void onResume() {
        super.onResume();
        abrirCamara();
    }

    @Override
    protected void onPause() {
        super.onPause();
        liberarCamara();
    }

    @Override
    protected void permisoCamaraDenegado() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean puedeAbrirCamara() {
        // The camera may be opened only once the camera permission is held.
        return tienePermisoCamara();
    }

    /**
     * Cada fotograma de la vista previa llega en NV21: su plano Y basta para buscar el QR.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive while a code is being validated are dropped, so only one server
        // request is pending at a time.
        if (validando || data == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        String texto = decodificar(data, size.width, size.height);
        if (texto != null) {
            validarCodigo(texto);
        }
    }

    String decodificar(byte[] yuv, int width, int height) {
        // The crop is the whole frame and there is no mirroring, so only the first width*height
        // bytes (the Y plane) are read. For example, a 640x480 NV21 frame has 460800 bytes, and
        // 307200 of them are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            Result result = lector.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // When no code is found, null is returned and the next frame is tried.
            return null;
        } finally {
            // This runs whether or not decoding succeeded, so no state carries over to the next
            // frame.
            lector.reset();
        }
    }

    /**
     * Valida el código leído con el servidor (m7p/getqrvalidation03). Si no es válido, se muestra
     * el mensaje y se sigue leyendo.
     */
    void validarCodigo(String codigo) {
        // The flag is set before the request is sent. It is cleared only by mostrarError or by the
        // encoding failure path; on success the activity finishes instead.
        validando = true;
        String email = preferencias.getStoredEmail(this);
        String url;
        try {
            // The code and the email are URL-encoded so that spaces or '&' do not break the query;
            // the email is passed twice.
            url = UrlProvider.getM7PassBarcodeUrl(URLEncoder.encode(codigo, "UTF-8"),
                    URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(email, "UTF-8"),
                    ActividadPpal.lat, ActividadPpal.lng,
                    String.valueOf(ActividadPpal.getIDFrontal(this)),
                    LangUtils.getIdIdioma(ActividadPpal.actividad));
        } catch (UnsupportedEncodingException e) {
            validando = false;
            return;
        }
        Log.i("DORDETEC_LOG_GENERAL", "BarecodeActivity -> validarCodigo: " + url);

        Funciones.volleyRequest(url, Request.Method.GET, null, response -> {
            try {
                // Only the exact status "OK" accepts the code. Other statuses show the server's
                // message, or a generic connection message when the reply has none.
                if ("OK".equals(response.getString("status"))) {
                    Intent data = new Intent();
                    data.putExtra(BarcodeObject, codigo);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                mostrarError(response.optString("message", getString(R.string.msg_errorconexion)));
            } catch (JSONException e) {
                mostrarError(getString(R.string.msg_error_read_json));
            }
        }, error -> mostrarError(getString(R.string.msg_errorconexionlentaoerror)));
    }

    private void mostrarError(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
        // Clearing the flag resumes scanning, so a QR code still in view is decoded and sent
        // again.
        validando = false;
    }
}
