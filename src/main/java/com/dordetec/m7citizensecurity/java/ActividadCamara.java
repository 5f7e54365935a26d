package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordetec.m7citizensecurity.R;

import java.io.IOException;

/**
 * Lo común a las pantallas con vista previa de la cámara (BarecodeActivity, VideoPushActivity):
 * abre y libera la cámara, la pinta en el SurfaceHolder y pide el permiso. Cada pantalla pone su
 * onPreviewFrame, cuándo se puede abrir la cámara y qué hacer si se niega el permiso.
 */
@SuppressWarnings("deprecation")
public abstract class ActividadCamara extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final int rcHandleCameraPerm;

    private Camera camera;
    protected SurfaceHolder holder;

    protected ActividadCamara(int rcHandleCameraPerm) {
        this.rcHandleCameraPerm = rcHandleCameraPerm;
    }

    protected boolean tienePermisoCamara() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Pide el permiso de la cámara si aún no se tiene; devuelve si ya se tenía.
     */
    protected boolean pedirPermisoCamara() {
        if (!tienePermisoCamara()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, rcHandleCameraPerm);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != rcHandleCameraPerm) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            abrirCamara();
        } else {
            Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_LONG).show();
            permisoCamaraDenegado();
        }
    }

    /**
     * Sin permiso de cámara la pantalla se cierra.
     */
    protected void permisoCamaraDenegado() {
        finish();
    }

    /**
     * Si la pantalla deja abrir la cámara ahora (además de no tenerla ya abierta).
     */
    protected abstract boolean puedeAbrirCamara();

    protected void abrirCamara() {
        if (camera != null || !puedeAbrirCamara()) return;
        try {
            camera = Camera.open();
            if (camera == null) return;
            camera.setPreviewCallback(this);
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("DORDETEC_LOG_ERROR", getClass().getSimpleName() + " abrirCamara: " + Log.getStackTraceString(e));
        }
    }

    protected void liberarCamara() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("DORDETEC_LOG_ERROR", getClass().getSimpleName() + " surfaceCreated: " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
    }
}
