package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dordetec.m7citizensecurity.kotlin.ChatActivity;

/**
 * Puente "Android" del WebView principal: las pantallas HTML llaman a estos métodos y cada uno
 * reenvía a ActividadPpal (o al gestor que corresponda). Los métodos JavaScript se ejecutan en el
 * hilo del puente, así que lo que toca el WebView, diálogos o permisos se pasa al hilo de la UI con
 * runOnUiThread; lo que hace peticiones de red síncronas se queda en el hilo del puente.
 */
public class WebAppInterface {

    private final ActividadPpal actividad;

    WebAppInterface(ActividadPpal actividadPpal) {
        actividad = actividadPpal;
    }

    /* ---------- Configuración inicial ---------- */

    @JavascriptInterface
    public void storeLangAndLoadNextScreen(int idIdioma) {
        actividad.runOnUiThread(() -> actividad.storeLangAndLoadNextScreen(idIdioma));
    }

    @JavascriptInterface
    public void saveAppModalityVersionLoadNextScreen(String modalityVersion) {
        actividad.runOnUiThread(() -> actividad.saveAppModalityVersionLoadNextScreen(modalityVersion));
    }

    @JavascriptInterface
    public void storeCityAndLoadNextScreen(int idFrontal, String frontalName) {
        actividad.runOnUiThread(() -> actividad.storeCityAndLoadNextScreen(idFrontal, frontalName));
    }

    @JavascriptInterface
    public void guardarPerfilUsuarioCargarSiguientePantalla(int idPerfil) {
        actividad.runOnUiThread(() -> actividad.guardarPerfilUsuarioCargarSiguientePantalla(idPerfil));
    }

    @JavascriptInterface
    public int getIdPerfil() {
        return actividad.getIdPerfil();
    }

    /**
     * Pantalla de privacidad y normas de uso.
     */
    @JavascriptInterface
    public void loadBackgroundView() {
        actividad.runOnUiThread(ActividadPpal::loadBackgroundView);
    }

    /**
     * Pide los permisos necesarios (código 1234); ActividadPpal.onRequestPermissionsResult carga
     * la siguiente pantalla.
     */
    @JavascriptInterface
    public void requestRequiredPermissions() {
        actividad.runOnUiThread(() -> Permissions.requestRequiredPermissions(actividad));
    }

    /* ---------- Registro ---------- */

    @JavascriptInterface
    public void enviaRegistro(String nombre, String apellido1, String apellido2, String email,
                              String telefono, String cp, String poblacion) {
        Usuario u = new Usuario();
        u.setNombre(nombre);
        u.setApellido1(apellido1);
        u.setApellido2(apellido2);
        u.setEmail(email == null ? "" : email.trim());
        u.setTelefono_propio(telefono);
        u.setCp(cp);
        u.setPoblacion(poblacion);
        u.setIdPeticion(Funciones.getIdPeticion(u));
        // Gestor.enviarRegistro hace la petición de forma síncrona: se queda en el hilo del puente.
        actividad.enviaRegistro(u);
    }

    @JavascriptInterface
    public void validarCodigoYMostrarMensaje(String codigo, boolean forzar) {
        actividad.validarCodigoYMostrarMensaje(codigo, forzar);
    }

    @JavascriptInterface
    public boolean isRegistered() {
        return actividad.isRegistered();
    }

    @JavascriptInterface
    public boolean isRequestingRegister() {
        return actividad.isRequestingRegister();
    }

    @JavascriptInterface
    public void clearRegister() {
        actividad.clearRegister();
    }

    @JavascriptInterface
    public String calcularHashRecuperarRegistro(String email) {
        return actividad.calcularHashRecuperarRegistro(email);
    }

    @JavascriptInterface
    public String calcularHashListadoPersonas() {
        return actividad.calcularHashListadoPersonas();
    }

    @JavascriptInterface
    public String generateHuella(String data) {
        return actividad.generateHuella(data);
    }

    @JavascriptInterface
    public String getUIDifExist() {
        return actividad.getUIDifExist();
    }

    /**
     * Verificación por SMS: arranca el SMS Retriever (MySMSBroadcastReceiver rellena el código en
     * la página) y pide el código al servidor.
     */
    @JavascriptInterface
    public void requestSMSCode(String telefono) {
        if (!MySMSBroadcastReceiver.isListening()) {
            GestorSMS.initializeSmsRetriever(actividad,
                    aVoid -> MySMSBroadcastReceiver.setListening(true),
                    e -> Log.e("DORDETEC_LOG_ERROR", "SmsRetriever: " + e.getMessage()));
        }
        GestorSMS.requestCode(actividad.getApplicationContext(), telefono);
    }

    @JavascriptInterface
    public void validateSMSCode(String codigo, String telefono) {
        GestorSMS.validateAccountWithCode(actividad.getApplicationContext(), codigo, telefono);
    }

    @JavascriptInterface
    public boolean isValidMobileNo(String telefono) {
        return telefono != null && GestorSMS.isValidMobileNo(telefono);
    }

    /* ---------- Vinculación de usuarios ---------- */

    @JavascriptInterface
    public void vincularEmail(String email) {
        actividad.vincularEmail(email);
    }

    @JavascriptInterface
    public void deleteVinculation(String emailTitular, int deleteType) {
        actividad.deleteVinculation(emailTitular, deleteType);
    }

    @JavascriptInterface
    public void acceptVinculation(int confirm, String mailGenera) {
        actividad.acceptVinculation(confirm, mailGenera);
    }

    /* ---------- Incidencias y emergencias ---------- */

    /**
     * Tipo y texto de la incidencia que envían después enviarMensajeIncidencia / enviarIncidencia,
     * como hace emergenciaDesdeWidget para los widgets.
     */
    @JavascriptInterface
    public void setIncidencia(String tipo, String texto) {
        ActividadPpal.Tipo = tipo == null ? "" : tipo;
        ActividadPpal.texto = texto == null ? "" : texto;
        ActividadPpal.email = ActividadPpal.usuario.getEmail();
    }

    @JavascriptInterface
    public void enviarMensajeIncidencia(boolean recibirLlamada) {
        actividad.enviarMensajeIncidencia(recibirLlamada);
    }

    @JavascriptInterface
    public void enviarMensajeIncidencia(boolean recibirLlamada, boolean fotoVideo) {
        actividad.enviarMensajeIncidencia(recibirLlamada, fotoVideo);
    }

    @JavascriptInterface
    public void startModoBaliza() {
        actividad.startModoBaliza();
    }

    @JavascriptInterface
    public void enviarIncidencia() {
        actividad.enviarIncidencia();
    }

    @JavascriptInterface
    public void enviarIncidenciaAutorizada(String id) {
        actividad.enviarIncidenciaAutorizada(id);
    }

    @JavascriptInterface
    public void enviarIncidenciaAgente() {
        actividad.enviarIncidenciaAgente();
    }

    @JavascriptInterface
    public void resetSemaphore_incidencia() {
        actividad.resetSemaphore_incidencia();
    }

    @JavascriptInterface
    public int checkMenu(String idMenu) {
        return actividad.checkMenu(idMenu);
    }

    /**
     * Foto de la incidencia con la cámara; el resultado vuelve a la página como miniatura.
     */
    @JavascriptInterface
    public void openWebPhotoCamera() {
        actividad.runOnUiThread(() -> ActividadPpal.gestor.openWebPhotoCamera());
    }

    @JavascriptInterface
    public void openImagePicker() {
        actividad.runOnUiThread(() -> ActividadPpal.gestor.openImagePicker());
    }

    /**
     * Texto compartido desde otra app para la pantalla de incidencias (se consume una vez).
     */
    @JavascriptInterface
    public String getSharedTextToIncident() {
        String texto = ActividadPpal.SHARED_TEXT_TO_INCIDENT;
        ActividadPpal.SHARED_TEXT_TO_INCIDENT = "";
        return texto;
    }

    /**
     * Llama al teléfono indicado e informa de la llamada al servidor (NotifyCall).
     */
    @JavascriptInterface
    public void llamarTelefono(String telefono) {
        String accion = Permissions.checkPermission(actividad, Manifest.permission.CALL_PHONE)
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        Intent intent = new Intent(accion, Uri.parse("tel:" + telefono));
        ActividadPpal.noExit = true;
        actividad.runOnUiThread(() -> {
            new NotifyCall(actividad, telefono).execute();
            actividad.startActivity(intent);
        });
    }

    /* ---------- Teléfonos de policía ---------- */

    @JavascriptInterface
    public String getTelefonoSegunCodigoPostalActual(int posicion) {
        return actividad.getTelefonoSegunCodigoPostalActual(posicion);
    }

    @JavascriptInterface
    public String getPoliciaAdminArea() {
        return actividad.getPoliciaAdminArea();
    }

    @JavascriptInterface
    public String getCountryCode() {
        return actividad.getCountryCode();
    }

    /* ---------- Alerta preventiva temporizada ---------- */

    /**
     * @param destinations emails separados por comas
     * @param operation    0 activar, 1 cancelar
     */
    @JavascriptInterface
    public void sendTimedAlertOperation(String destinations, String minutes, int operation, boolean alertPolice) {
        String[] destinos = (destinations == null || destinations.trim().isEmpty()) ? null : destinations.split("\\s*,\\s*");
        // Petición síncrona (Gestor.sendJSONPost): se queda en el hilo del puente.
        ActividadPpal.sendTimedAlertOperation(destinos, minutes, operation, alertPolice);
    }

    @JavascriptInterface
    public void cancelAlertaPreventiva() {
        actividad.runOnUiThread(ActividadPpal::cancelAlertaPreventiva);
    }

    @JavascriptInterface
    public int getTiempoGuardadosALertaPreventiva() {
        return actividad.getTiempoGuardadosALertaPreventiva();
    }

    @JavascriptInterface
    public String getEmailsGuardadosAlertaPreventiva() {
        return actividad.getEmailsGuardadosAlertaPreventiva();
    }

    @JavascriptInterface
    public String getPoliciaGuardadaAlertaPreventiva() {
        return actividad.getPoliciaGuardadaAlertaPreventiva();
    }

    /* ---------- Modo agente ---------- */

    @JavascriptInterface
    public void validaAppAgente(int idPatrulla) {
        actividad.runOnUiThread(() -> actividad.validaAppAgente(idPatrulla));
    }

    @JavascriptInterface
    public void validaAppControl() {
        actividad.validaAppControl();
    }

    @JavascriptInterface
    public void setAgentBatteryMode(int valor) {
        actividad.setAgentBatteryMode(valor);
    }

    @JavascriptInterface
    public int getAgentBatteryMode() {
        return actividad.getAgentBatteryMode();
    }

    @JavascriptInterface
    public void checkPlate(String placa) {
        new GestorLPR().checkPlate(actividad, placa);
    }

    /**
     * Videopush sin incidencia asociada.
     */
    @JavascriptInterface
    public void startVideoStream() {
        actividad.runOnUiThread(GestorVideoPush::startVideoStream);
    }

    /* ---------- M7Pass y backoffice ---------- */

    @JavascriptInterface
    public void launchBarcodeActivity() {
        actividad.runOnUiThread(actividad::launchBarcodeActivity);
    }

    @JavascriptInterface
    public void accessRequestBollards(String plate, String motivo, boolean personalized) {
        actividad.accessRequestBollards(plate, motivo, personalized);
    }

    @JavascriptInterface
    public void deletedVinculationPlate(String plate) {
        actividad.deletedVinculationPlate(plate);
    }

    @JavascriptInterface
    public void launchWebNavigationBackoffice() {
        actividad.runOnUiThread(actividad::launchWebNavigationBackoffice);
    }

    /* ---------- Asistente ---------- */

    @JavascriptInterface
    public void getChatbotMessage(String prompt) {
        actividad.getChatbotMessage(prompt);
    }

    /* ---------- Chat ---------- */

    /**
     * Pantalla de chat (ChatActivity, MQTT).
     */
    @JavascriptInterface
    public void launchChatActivity() {
        actividad.runOnUiThread(() -> actividad.startActivity(new Intent(actividad, ChatActivity.class)));
    }

    /* ---------- Otros ---------- */

    @JavascriptInterface
    public String getVersionAPPSC() {
        return actividad.getVersionAPPSC();
    }

    @JavascriptInterface
    public void resetSpecificNotificationNumber(String notificationkey) {
        actividad.resetSpecificNotificationNumber(notificationkey);
    }

    /**
     * Informe de permisos (HTML) para la pantalla de diagnóstico.
     */
    @JavascriptInterface
    public String checkAllPermissions() {
        return new GestorPermisos().checkAllPermissions(actividad);
    }

    @JavascriptInterface
    public void sendDataToSAT(String data) {
        String user = ActividadPpal.preferencias.getStoredEmail(actividad);
        actividad.runOnUiThread(() -> new GestorPermisos().sendDataToSAT(actividad, data, user, ActividadPpal.idfrontal));
    }

    @JavascriptInterface
    public void shareAlert(String idAlert, String poiName, String alertDate, String alertDescription, String urlImg) {
        // shareAlert descarga la imagen en el hilo que la llama: fuera del hilo de la UI.
        new SocialSharing().shareAlert(actividad, idAlert, poiName, alertDate, alertDescription, urlImg);
    }
}
