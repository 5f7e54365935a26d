// Funciones comunes de las pantallas locales. "Android" es el puente WebAppInterface.

// Intervalos de la home (ActividadPpal.startPageScripts / stopHomeJavascriptIntervals)
var intervalo_img01 = null;
var interval_index_01 = null;
var interval_index_02 = null;

// Lo mínimo de jQuery que usa ActividadPpal al poner la miniatura de la foto: $('#id').show() / .html(x)
function $(selector) {
    var el = document.querySelector(selector);
    return {
        show: function () { if (el) el.style.display = ''; },
        hide: function () { if (el) el.style.display = 'none'; },
        html: function (h) { if (el) el.innerHTML = h; }
    };
}

function valor(id) {
    return document.getElementById(id).value;
}

// Teléfono de la policía según el código postal actual ("telefono" y "etiqueta"),
// o el de la zona administrativa ("112;policia_mossos") si no hay ninguno para ese código postal
var telefonoPolicia = '112';
function getcpidxtel() {
    var tel = Android.getTelefonoSegunCodigoPostalActual(0);
    var etiqueta = Android.getTelefonoSegunCodigoPostalActual(1);
    if (tel == '0') {
        var area = Android.getPoliciaAdminArea().split(';');
        tel = area[0];
        etiqueta = area[1];
    }
    telefonoPolicia = tel;
    var el = document.getElementById('tel_policia');
    if (el) el.innerHTML = tel + ' ' + (etiqueta == '0' ? '' : etiqueta);
}

// Indicador de si ya hay posición (país conocido por el geocoder)
function cambio_icono_tel_gps() {
    var el = document.getElementById('icono_gps');
    if (el) el.innerHTML = Android.getCountryCode() == '' ? 'GPS ...' : 'GPS ' + Android.getCountryCode().toUpperCase();
}

// Parpadeo del botón de emergencia
function sendAnimation() {
    var el = document.getElementById('btn_sos');
    if (el) el.style.opacity = (el.style.opacity == '0.6') ? '1' : '0.6';
}

function llamarPolicia() {
    Android.llamarTelefono(telefonoPolicia);
}

// Emergencia desde la página: tipo 10003 como el widget de emergencia
function sos() {
    Android.setIncidencia('10003', 'Emergencia');
    Android.enviarMensajeIncidencia(true);
}

function iniciarHome() {
    getcpidxtel();
    cambio_icono_tel_gps();
    var reg = document.getElementById('registro');
    if (reg && !Android.isRegistered()) reg.style.display = '';
}

// Resultados que Gestor devuelve a la página: (correcto, mensaje del servidor)
function mostrarResultado(correcto, mensaje) {
    var el = document.getElementById('resultado');
    var texto = mensaje != '' ? mensaje : (correcto ? 'Hecho' : 'Error');
    if (el) el.textContent = texto; else alert(texto);
}
function resultadoVinculacion(correcto, mensaje) { mostrarResultado(correcto, mensaje); }
function resultadoDesvinculacion(correcto, mensaje) { mostrarResultado(correcto, mensaje); }
function resultadoAccesoBolardos(correcto, mensaje) { mostrarResultado(correcto, mensaje); }
function resultadoBorrarMatricula(correcto, mensaje) { mostrarResultado(correcto, mensaje); }

// Gestor.enviarIncidenciaBaliza: la emergencia se ha enviado (o no)
function resultadoEnvioEmergencia(correcto, idIncidencia) {
    mostrarResultado(correcto, correcto ? 'Aviso de emergencia enviado' : '');
}
