/*
 * Persists and restores the app's settings, user profile and alert state in one private
 * SharedPreferences file named ActividadPpal, using an instance built either from ActividadPpal or
 * from BarecodeActivity. Apart from getFavPreferences, every read and write goes through
 * getGCMPreferences, which decides where the file is opened from. Single values go through the
 * setPref overloads with apply, while multi-key records (the user, timed alerts, the timed alert
 * page) are written field by field in one editor and committed. getUsuario, getTimedAlert and
 * getTimedALertPage refill static objects held on ActividadPpal instead of returning new ones, so
 * every holder of those objects sees the reload. The two JSON importers read and check their
 * fields before the user record is written.
 */
package com.dordetec.m7citizensecurity.java;

import static com.dordetec.m7citizensecurity.java.Constantes.LOG;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dordetec.m7citizensecurity.java.barcode.BarecodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferencias {

	/**
	 * Set only by the first constructor. When it is null, getGCMPreferences opens the file through
	 * the Context argument, and getRegistrationId skips its version check.
	 */
	ActividadPpal ap;
	BarecodeActivity ba;

	public Preferencias(ActividadPpal pap){
		ap = pap;
	}

	/**
	 * With this constructor ap stays null, so each method takes its preferences from the Context
	 * it is given.
	 */
	public Preferencias(BarecodeActivity pba){
		ba = pba;
	}

	/**
	 * Returns "" when no uid is stored. The keys are filled by storeUID, setUsuarioFromJson and
	 * setUsuarioFullFromJson, but not by setUsuarioParaSolicitudRegistro.
	 */
	public String getStoredUID(Context context) {
		SharedPreferences preferences = getGCMPreferences(context);
		return preferences.getString("usuario_uid", "");
	}

	/**
	 * setUsuarioParaSolicitudRegistro blanks this key when it is told not to keep the mail. In
	 * that case the address is kept only under usuario_email_temporal.
	 */
	public String getStoredEmail(Context context) {
		SharedPreferences preferences = getGCMPreferences(context);
		return preferences.getString("usuario_email", "");
	}

	public void storeUID(Context context, String uid) {
		setPref(context, "usuario_uid", uid);
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");

		Log.w("DORDETEC_LOG_GENERAL", "getRegistrationId:");

		if (registrationId.isEmpty()) {
			if(LOG){Log.w("DORDETEC_LOG_GENERAL", "Registration not found.");}
		}

		// Check if app was updated
		int registeredVersion = prefs.getInt("1.00.0", Integer.MIN_VALUE);

		// The check runs only with ap. It compares the stored version with the running one; the
		// stored value is Integer.MIN_VALUE when none was ever stored. A mismatch is only logged:
		// a stored 3 and a current 4 give the log line and still return the old id.
		if(ap!=null){
			int currentVersion = ap.getAppVersion(context);
			if (registeredVersion != currentVersion) {
				if(LOG){Log.w("DORDETEC_LOG_GENERAL", "App version changed.");}
			}
		}

		return registrationId;
	}


    /**
     * 0 is the not-chosen marker. Nothing stored returns 0, and isBasicConfigDone treats 0 as
     * unfinished setup.
     */
    public int getIdIdioma(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int idioma = prefs.getInt("ididioma_predefinido", 0);
        if (idioma == 0) {
            if(LOG){Log.i("DORDETEC_LOG_GENERAL","NO se ha encontrado el idioma predefinido.");}
        } else {
            if(LOG){Log.i("DORDETEC_LOG_GENERAL","SI se ha encontrado el idioma predefinido.");}
        }
        if(LOG){Log.i("Preferencias getIdioma","El idioma es" + idioma);}
        return idioma;
    }

    public void guardarIdIdioma(Context context, int idioma){
        if (LOG) { Log.i("DORDETEC_LOG_GENERAL", "Guardando selección de idioma " + idioma); }
        setPref(context, "ididioma_predefinido", idioma);
    }

	/**
	 * Unlike language and frontal, the unset marker here is -1. A stored profile 0 therefore
	 * counts as chosen in isBasicConfigDone.
	 */
	public int getIdPerfil(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int pefil = prefs.getInt("perfil_predefinido", -1);
		if (pefil == -1) {
			if(LOG){Log.i("DORDETEC_LOG_GENERAL","NO se ha encontrado el perfil predefinido.");}
		} else {
			if(LOG){Log.i("DORDETEC_LOG_GENERAL","SI se ha encontrado el perfil predefinido.");}
		}
		return pefil;
	}

	public void guardarIdPerfil(Context context,int perfil){
		if (LOG) { Log.i("DORDETEC_LOG_GENERAL", "Guardando selección de perfil: " + perfil); }
		setPref(context, "perfil_predefinido", perfil);
	}

    public void storeIdFrontal(Context context, int idfrontal){
        if (LOG) { Log.i("DORDETEC_LOG_GENERAL", "Guardando selección de frontal: " + idfrontal); }
        setPref(context, "frontal_predefinido", idfrontal);
    }

    /**
     * Reads the key written by storeIdFrontal and returns 0 when it is absent.
     */
    public int getIdFrontal(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int frontal = prefs.getInt("frontal_predefinido", 0);
        if (frontal == 0) {
            if(LOG){Log.i("DORDETEC_LOG_GENERAL","NO se ha encontrado el frontal predefinido.");}
        } else {
            if(LOG){Log.i("DORDETEC_LOG_GENERAL","SI se ha encontrado el frontal predefinido.");}
        }
        return frontal;
    }


    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a getter
     * called right after sees the new value. The record writers below use commit instead, which
     * writes before returning.
     */
    public void setPref(Context context, String key, int value ){
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        SharedPreferences.Editor editor = gcmPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setPref(Context context, String key, String value ){
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        SharedPreferences.Editor editor = gcmPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

	/**
	 * allowchangeFrontal uses this overload. getPrefBoolean reads the value back with false as the
	 * default.
	 */
	public void setPref(Context context, String key, boolean value ){
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void setNumeroIntentosObtenerRegistro(Context context, int numero) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putInt("usuario_nintentosregistro", numero);
		editor.apply();
	}

	/**
	 * Returns 0 until setNumeroIntentosObtenerRegistro has stored a count.
	 */
	public int getNumeroIntentosObtenerRegistro(Context context) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		return gcmPreferences.getInt("usuario_nintentosregistro",0);
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	public SharedPreferences getGCMPreferences(Context context) {
		// Both branches open the same private file, ActividadPpal, so instances from either
		// constructor share data. With no ap and a null context the result is null. getters that
		// wrap the call in try, such as getPrefStr(Context, String), then fall back to their
		// defaults, while direct callers such as getStoredUID throw NullPointerException.
		if(ap==null){
			if(context!=null){
				return context.getSharedPreferences("ActividadPpal",
						Context.MODE_PRIVATE);
			}else{
				return null;
			}
		}else{
			return ap.getSharedPreferences("ActividadPpal",
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            registration ID
	 */
	public void storeRegistrationId(Context context, String registrationId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// The version comes from ap.getAppVersion, so this needs the instance built from
		// ActividadPpal.
		int appVersion = ap.getAppVersion(context);
		if (Constantes.LOG) {
			Log.i("DORDETEC_LOG_GENERAL", "Almacenando PUSHID/REGISTRATIONID " + registrationId+ " y version de aplicacion "+appVersion);
		}
		// The id and the version go into one editor, so both appear together. The version uses the
		// same key that getRegistrationId compares against.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", registrationId);
		editor.putInt("1.00.0", appVersion);
		editor.apply();
	}




	/**
	 * Gets el pushID almacenado
	 *
	 * @return String , el pushid del dispositivo
	 */
	public String getPUSHID(Context context) {
		SharedPreferences pref = getGCMPreferences(context);
		try {
			// Reads the same registration_id key as getRegistrationId. When nothing is stored,
			// getPrefStr yields "" rather than "0".
			return getPrefStr("registration_id",pref);
		} catch (Exception e) {
			Log.e("DORDETEC_LOG_GENERAL",
					"storeAlarmParameters: " + e.getMessage());
		}
		return "0";
	}

	public Usuario getUsuario(Context context) {
		SharedPreferences pref = getGCMPreferences(context);
		// The shared static user is created once and then overwritten field by field. Earlier
		// references to ActividadPpal.usuario see the reloaded values. Absent string keys become
		// "" and absent int keys become 0.
		if (ActividadPpal.usuario == null) {
			ActividadPpal.usuario = new Usuario();
		}
		ActividadPpal.usuario.setTelefono_propio(getPrefStr("usuario_telefonopropio",pref));
		ActividadPpal.usuario.setNombre(getPrefStr("usuario_nombre",pref));
		ActividadPpal.usuario.setApellido1(getPrefStr("usuario_apellido1",pref));
		ActividadPpal.usuario.setApellido2(getPrefStr("usuario_apellido2",pref));
		// This value is read directly rather than through getPrefInt. A value stored under another
		// type therefore throws ClassCastException here instead of turning into 0.
		ActividadPpal.usuario.setGrupo_sanguineo(pref.getInt("usuario_gruposanguineo", 0));
		ActividadPpal.usuario.setEmail(getPrefStr("usuario_email",pref));
		ActividadPpal.usuario.setDireccion(getPrefStr("usuario_direccion",pref));
		ActividadPpal.usuario.setCp(getPrefStr("usuario_cp",pref));
		ActividadPpal.usuario.setPoblacion(getPrefStr("usuario_poblacion",pref));
		ActividadPpal.usuario.setDomicilio_lat(getPrefStr("usuario_domiciliolat",pref));
		ActividadPpal.usuario.setDomicilio_lng(getPrefStr("usuario_domiciliolng",pref));
		ActividadPpal.usuario.setTelefono_contacto1(getPrefStr("usuario_telfcont1",pref));
		ActividadPpal.usuario.setTelefono_contacto2(getPrefStr("usuario_telfcont2",pref));
		ActividadPpal.usuario.setTelefono_contacto3(getPrefStr("usuario_telfcont3",pref));
		ActividadPpal.usuario.setTelefono_contacto4(getPrefStr("usuario_telfcont4",pref));
		ActividadPpal.usuario.setTelefono_contacto5(getPrefStr("usuario_telfcont5",pref));
		ActividadPpal.usuario.setNif(getPrefStr("usuario_nif",pref));
		ActividadPpal.usuario.setNumero_ss(getPrefStr("usuario_numeross",pref));
		ActividadPpal.usuario.setAlergias(getPrefStr("usuario_alergias",pref));
		ActividadPpal.usuario.setIdPeticion(getPrefStr("perfil_idpeticion",pref));
		ActividadPpal.usuario.setComercioNombre(getPrefStr("perfil_comercio_nombre",pref));
		ActividadPpal.usuario.setComercioDireccion(getPrefStr("perfil_comercio_direccion",pref));
		ActividadPpal.usuario.setComercioTelefono(getPrefStr("perfil_comercio_telefono",pref));
		ActividadPpal.usuario.setYear(getPrefInt("perfil_year",pref));
		ActividadPpal.usuario.setPais(getPrefInt("perfil_int_pais",pref));
		// usuario_telfcont1 feeds both Telefono_contacto1 and Contacto_1, so after a reload the
		// two hold the same text.
		ActividadPpal.usuario.setContacto_1(getPrefStr("usuario_telfcont1",pref));
		ActividadPpal.usuario.setTurista(getPrefStr("perfil_turista",pref));
		ActividadPpal.usuario.setTipo_estancia(getPrefInt("perfil_tipoestancia",pref));
		ActividadPpal.usuario.setDireccion_estancia(getPrefStr("perfil_direccionestancia",pref));
		ActividadPpal.usuario.setInicio_estancia(getPrefStr("perfil_inicioestancia",pref));
		ActividadPpal.usuario.setFin_estancia(getPrefStr("perfil_finestancia",pref));
		ActividadPpal.usuario.setMinusvalia(getPrefInt("perfil_minusvalia",pref));
		ActividadPpal.usuario.setProvincia(getPrefStr("perfil_provincia",pref));
		ActividadPpal.usuario.setUid(getPrefStr("usuario_uid",pref));
		return ActividadPpal.usuario;
	}

	public TimedAlert getTimedAlert(Context context) {
		SharedPreferences pref = getGCMPreferences(context);
		// Reuses the static timed alert in the same way. Only five of the six keys that
		// setPreferenciasDeAlertasTemporizadas writes are read back: valid is not, so the object's
		// valid flag keeps its earlier value.
		if (ActividadPpal.timedalert == null) {
			ActividadPpal.timedalert = new TimedAlert();
		}
		ActividadPpal.timedalert.setIdAlert(getPrefInt("idAlert",pref));
		ActividadPpal.timedalert.setOperation(getPrefStr("operation", pref));
		ActividadPpal.timedalert.setAlarmID(getPrefStr("alarmID", pref));
		ActividadPpal.timedalert.setSignature(getPrefStr("signature", pref));
		ActividadPpal.timedalert.setAlertTimestamp(getPrefStr("alertTimestamp", pref));
		return ActividadPpal.timedalert;
	}

	/**
	 * Every key is read before any setter runs. One missing key, or a non-numeric country or year,
	 * is only logged and stores nothing, so the stored user stays. Otherwise every stored user key
	 * is written, including keys the JSON never carries, such as contact phones and allergies.
	 */
	public void getUsuarioFromJson(Context context, JSONObject json, String idPerfil) throws JSONException {
		Usuario u = new Usuario();
		try{
			// Each call fetches the same nested userData object. A missing userData or a missing
			// key throws JSONException, which the catch below turns into a logged return.
			String name = json.getJSONObject("userData").getString("name");
			String surname1 = json.getJSONObject("userData").getString("surname1");
			String surname2 = json.getJSONObject("userData").getString("surname2");
			String email = json.getJSONObject("userData").getString("email");
			String phone = json.getJSONObject("userData").getString("phone");
			String address = json.getJSONObject("userData").getString("address");
			String pc = json.getJSONObject("userData").getString("pc");
			String city = json.getJSONObject("userData").getString("city");
			String province = json.getJSONObject("userData").getString("province");
			String country = json.getJSONObject("userData").getString("country");
			String nif = json.getJSONObject("userData").getString("nif");
			String year = json.getJSONObject("userData").getString("year");
			String uid = json.getJSONObject("userData").getString("uid");


			u.setPais(Integer.parseInt(country));
			u.setYear(Integer.parseInt(year));
			u.setNombre(name);
			u.setApellido1(surname1);
			u.setApellido2(surname2);
			u.setEmail(email);
			u.setTelefono_propio(phone);
			u.setDireccion(address);
			u.setCp(pc);
			u.setPoblacion(city);
			u.setProvincia(province);
			u.setNif(nif);
			u.setUid(uid);
			// The profile request id comes from the caller, not from the JSON, and is stored under
			// perfil_idpeticion.
			u.setIdPeticion(idPerfil);
		}catch (Exception e){
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
			return;
		}
		setUsuarioFromJson(context, u);
	}

	/**
	 * The user is written in one editor and committed synchronously. Fields the caller never set
	 * are written with whatever the new Usuario holds for them.
	 */
	private void setUsuarioFromJson(Context context, Usuario mUsuario) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putString("usuario_nombre", mUsuario.getNombre());
		editor.putString("usuario_apellido1",mUsuario.getApellido1());
		editor.putString("usuario_apellido2",mUsuario.getApellido2());
		editor.putString("usuario_email",mUsuario.getEmail());
		editor.putString("usuario_direccion",mUsuario.getDireccion());
		editor.putString("usuario_cp",mUsuario.getCp());
		editor.putString("usuario_poblacion",mUsuario.getPoblacion());
		editor.putString("usuario_domiciliolat",mUsuario.getDomicilio_lat());
		editor.putString("usuario_domiciliolng",mUsuario.getDomicilio_lng());
		editor.putString("usuario_telefonopropio",mUsuario.getTelefono_propio());
		editor.putString("usuario_telfcont1",mUsuario.getTelefono_contacto1());
		editor.putString("usuario_telfcont2",mUsuario.getTelefono_contacto2());
		editor.putString("usuario_telfcont3",mUsuario.getTelefono_contacto3());
		editor.putString("usuario_telfcont4",mUsuario.getTelefono_contacto4());
		editor.putString("usuario_telfcont5",mUsuario.getTelefono_contacto5());
		editor.putString("usuario_nif",mUsuario.getNif());
		editor.putString("usuario_numeross",mUsuario.getNumero_ss());
		editor.putString("usuario_alergias",mUsuario.getAlergias());
		editor.putInt("usuario_gruposanguineo",mUsuario.getGrupo_sanguineo());
		editor.putString("perfil_idpeticion",mUsuario.getIdPeticion());
		editor.putString("perfil_comercio_nombre",mUsuario.getComercioNombre());
		editor.putString("perfil_comercio_direccion",mUsuario.getComercioDireccion());
		editor.putString("perfil_comercio_telefono",mUsuario.getComercioTelefono());
		editor.putInt("perfil_year",mUsuario.getYear());
		editor.putInt("perfil_int_pais",mUsuario.getPais());
		// This second put of usuario_telfcont1 replaces the earlier one in the same editor, so the
		// committed value is getContacto_1.
		editor.putString("usuario_telfcont1",mUsuario.getContacto_1());
		editor.putString("perfil_turista",mUsuario.getTurista());
		editor.putInt("perfil_tipoestancia",mUsuario.getTipo_estancia());
		editor.putString("perfil_direccionestancia",mUsuario.getDireccion_estancia());
		editor.putString("perfil_inicioestancia",mUsuario.getInicio_estancia());
		editor.putString("perfil_finestancia",mUsuario.getFin_estancia());
		editor.putInt("perfil_minusvalia",mUsuario.getMinusvalia());
		editor.putString("perfil_provincia",mUsuario.getProvincia());
		editor.putString("usuario_uid",mUsuario.getUid());
		editor.commit();
	}

	/**
	 * Any failure comes back as "", including a key stored as another type (ClassCastException) or
	 * a null preferences object. Callers can use the result without checking it.
	 */
	public String getPrefStr(Context context, String key) {
		try {
			SharedPreferences pref = getGCMPreferences(context);
			String dato = pref.getString(key, "");
			if (dato != null) {
				return dato;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Same rule as the Context overload, for callers that already hold the preferences, such as
	 * the reload methods that read many keys from one object.
	 */
	public String getPrefStr(String key, SharedPreferences pref) {
		try {
			String dato = pref.getString(key, "");
			if (dato != null) {
				return dato;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * Absent keys and type mismatches both give 0. For example, a string stored under perfil_year
	 * reads as 0.
	 */
	public int getPrefInt(String key, SharedPreferences pref) {
		try {
			return pref.getInt(key, 0);
		} catch (Exception e) {
			return 0;
		}
	}
	public int getPrefInt(Context context, String key) {
		try {
			SharedPreferences pref = getGCMPreferences(context);
			return pref.getInt(key, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Every path returns a value, so the boxed result is never null. An absent key, a wrong type
	 * or missing preferences all give false.
	 */
	public Boolean getPrefBoolean(Context context, String key) {
		try {
			SharedPreferences pref = getGCMPreferences(context);
			return pref.getBoolean(key, false);
		} catch (Exception e) {
			if(LOG){ Log.e("DORDETEC_LOG_GENERAL", "Error leyendo deSharedPreferences: "+key); }
			return false;
		}
	}

	/**
	 * guardarMailUsuario must not be null, since it is unboxed. Unlike the JSON writers, this
	 * method stores the phone prefix and never touches usuario_uid.
	 */
	public void setUsuarioParaSolicitudRegistro(Context context, Usuario usuario,
										 Boolean guardarMailUsuario) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putString("usuario_nombre", usuario.getNombre());
		editor.putString("usuario_apellido1",usuario.getApellido1());
		editor.putString("usuario_apellido2",usuario.getApellido2());
		if(!guardarMailUsuario){
			editor.putString("usuario_email","");
		}else{
			editor.putString("usuario_email",usuario.getEmail());
		}
		// The email is always kept here, even when usuario_email above was blanked.
		editor.putString("usuario_email_temporal",usuario.getEmail());
		editor.putString("usuario_direccion",usuario.getDireccion());
		editor.putString("usuario_cp",usuario.getCp());
		editor.putString("usuario_poblacion",usuario.getPoblacion());
		editor.putString("usuario_domiciliolat",usuario.getDomicilio_lat());
		editor.putString("usuario_domiciliolng",usuario.getDomicilio_lng());
		editor.putString("usuario_telefonopropio", usuario.getTelefono_propio());
		editor.putString("usuario_telefonoprefijo",usuario.getPrefijo());
		editor.putString("usuario_telfcont1",usuario.getTelefono_contacto1());
		editor.putString("usuario_telfcont2",usuario.getTelefono_contacto2());
		editor.putString("usuario_telfcont3",usuario.getTelefono_contacto3());
		editor.putString("usuario_telfcont4",usuario.getTelefono_contacto4());
		editor.putString("usuario_telfcont5",usuario.getTelefono_contacto5());
		editor.putString("usuario_nif",usuario.getNif());
		editor.putString("usuario_numeross",usuario.getNumero_ss());
		editor.putString("usuario_alergias",usuario.getAlergias());
		editor.putInt("usuario_gruposanguineo", usuario.getGrupo_sanguineo());
		editor.putString("perfil_idpeticion",usuario.getIdPeticion());
		editor.putString("perfil_comercio_nombre",usuario.getComercioNombre());
		editor.putString("perfil_comercio_direccion",usuario.getComercioDireccion());
		editor.putString("perfil_comercio_telefono",usuario.getComercioTelefono());
		editor.putInt("perfil_year",usuario.getYear());
		editor.putInt("perfil_int_pais",usuario.getPais());
		// Again replaces the usuario_telfcont1 value put above, so getContacto_1 wins.
		editor.putString("usuario_telfcont1",usuario.getContacto_1());
		editor.putString("perfil_turista",usuario.getTurista());
		editor.putInt("perfil_tipoestancia",usuario.getTipo_estancia());
		editor.putString("perfil_direccionestancia",usuario.getDireccion_estancia());
		editor.putString("perfil_inicioestancia",usuario.getInicio_estancia());
		editor.putString("perfil_finestancia",usuario.getFin_estancia());
		editor.putInt("perfil_minusvalia",usuario.getMinusvalia());
		editor.putString("perfil_provincia",usuario.getProvincia());

		editor.commit();
		// The caller's object is blanked only after the commit, so it ends up matching what was
		// stored under usuario_email.
		if(!guardarMailUsuario){
			usuario.setEmail("");
		}
	}

	public SharedPreferences getFavPreferences(Context context) {
		// Uses a separate file, favorites, opened through ap, rather than the ActividadPpal file.
		return ap.getSharedPreferences("favorites",
				Context.MODE_PRIVATE);
	}

	/**
	 * Registra los parametros de confirmacion de alarmas que se reciben 
	 * con el SMS en las preferencias compartidas
	 */
	public void storeAlarmParameters(Context context, JSONObject dataAlarm) {
		// Every key is read before the alert is stored. A missing key or a non-numeric idAlert is
		// only logged, and the stored alert parameters stay.
		TimedAlert timedAlert = new TimedAlert();
		try {
			String idAlertStr = dataAlarm.getString("idAlert");
			// A blank or absent-valued idAlert skips the setter and leaves TimedAlert's own
			// default. "abc" throws NumberFormatException and aborts the whole store.
			if (idAlertStr != null && (!idAlertStr.trim().isEmpty())) {
				timedAlert.setIdAlert(Integer.parseInt(idAlertStr));
			}

			String signature = dataAlarm.getString("signature");
			String alertTimestamp = dataAlarm.getString("alertTimestamp");
			// The text is lowercased before comparison, so "True" and "TRUE" give true, while
			// "yes" or "1" give false.
			boolean esValida = dataAlarm.getString("valid").toLowerCase().equals("true");
			String operation  = dataAlarm.getString("operation");
			String alarmID = dataAlarm.getString("alarmID");

			timedAlert.setSignature(signature);
			timedAlert.setAlertTimestamp(alertTimestamp);
			timedAlert.setValid(esValida);
			timedAlert.setOperation(operation);
			timedAlert.setAlarmID(alarmID);
		} catch (Exception e) {
			Log.e("DORDETEC_LOG_GENERAL", "storeAlarmParameters: "+ e.getMessage());
			return;
		}
		setPreferenciasDeAlertasTemporizadas(context, timedAlert);
	}

	/**
	 * The six alert keys are committed together, so getTimedAlert never sees a mix of old and new
	 * parameters from one call.
	 */
	private void setPreferenciasDeAlertasTemporizadas(Context context, TimedAlert timedAlert) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putInt("idAlert", timedAlert.getIdAlert());
		editor.putString("signature", timedAlert.getSignature());
		editor.putString("alertTimestamp", timedAlert.getAlertTimestamp());
		editor.putBoolean("valid", timedAlert.isValid());
		editor.putString("operation",timedAlert.getOperation());
		editor.putString("alarmID",timedAlert.getAlarmID());
		editor.commit();
	}

	/**
	 * Marca los parametros de confirmacion de alarmas temporizades
	 */
	public void storeTimedALertPageParams(int minutos, String listaEmails,
			String policia, Context context) {
		// The three values are wrapped in a TimedAlertPage and committed synchronously by the
		// helper below.
		TimedAlertPage timedaAlertPage = new TimedAlertPage();
		timedaAlertPage.setMinutos(minutos);
		timedaAlertPage.setMails(listaEmails);
		timedaAlertPage.setPolicia(policia);
		setPreferenciasTimedAlertPage(timedaAlertPage, context);
	}

	private void setPreferenciasTimedAlertPage(TimedAlertPage timedaAlertPage,
			Context context) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putInt("minutos", timedaAlertPage.getMinutos());
		editor.putString("listaEmails", timedaAlertPage.getMails());
		editor.putString("policia", timedaAlertPage.getPolicia());
		editor.commit();
	}

	public TimedAlertPage getTimedALertPage(Context context) {
		SharedPreferences pref = getGCMPreferences(context);
		if (ActividadPpal.timedalertpage == null) {
			ActividadPpal.timedalertpage = new TimedAlertPage();
		}
		// Absent keys give 0 minutes and empty mail and police strings. The shared static page
		// object is reused like the user and the alert.
		ActividadPpal.timedalertpage.setMinutos(getPrefInt("minutos", pref));
		ActividadPpal.timedalertpage.setMails(getPrefStr("listaEmails", pref));
		ActividadPpal.timedalertpage.setPolicia(getPrefStr("policia", pref));
		return ActividadPpal.timedalertpage;
	}

	public void allowchangeFrontal(Context context) {
		setPref(context,"changeFrontal",true);
	}
	public boolean isChangeFrontalAllowed(Context context){
		// Reads through the shared ActividadPpal.preferencias instance. The flag is false until
		// allowchangeFrontal has set it, and nothing in this class sets it back.
		return ActividadPpal.preferencias.getPrefBoolean(context,"changeFrontal");
	}

	public boolean isBasicConfigDone(Context context) {
		// Short-circuit order matters: the permission check runs only after the language is
		// non-zero, the frontal is non-zero and the profile is not -1. Language 3, frontal 0 and
		// profile 1 return false without checking permissions.
		if(getIdIdioma(context)==0||ActividadPpal.getIDFrontal(context)==0||getIdPerfil(context)==-1||!Permissions.checkRequiredPermissions(context)){
			 return false;
		}
		return true;
	}

	/**
	 * Writes the same keys as setUsuarioFromJson, with the same usuario_telfcont1 override. The
	 * overload taking a JSONObject chooses this one by its argument type.
	 */
	private void setUsuarioFullFromJson(Context context, Usuario mUsuario) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		SharedPreferences.Editor editor = gcmPreferences.edit();
		editor.putString("usuario_nombre", mUsuario.getNombre());
		editor.putString("usuario_apellido1",mUsuario.getApellido1());
		editor.putString("usuario_apellido2",mUsuario.getApellido2());
		editor.putString("usuario_email",mUsuario.getEmail());
		editor.putString("usuario_direccion",mUsuario.getDireccion());
		editor.putString("usuario_cp",mUsuario.getCp());
		editor.putString("usuario_poblacion",mUsuario.getPoblacion());
		editor.putString("usuario_domiciliolat",mUsuario.getDomicilio_lat());
		editor.putString("usuario_domiciliolng",mUsuario.getDomicilio_lng());
		editor.putString("usuario_telefonopropio",mUsuario.getTelefono_propio());
		editor.putString("usuario_telfcont1",mUsuario.getTelefono_contacto1());
		editor.putString("usuario_telfcont2",mUsuario.getTelefono_contacto2());
		editor.putString("usuario_telfcont3",mUsuario.getTelefono_contacto3());
		editor.putString("usuario_telfcont4",mUsuario.getTelefono_contacto4());
		editor.putString("usuario_telfcont5",mUsuario.getTelefono_contacto5());
		editor.putString("usuario_nif",mUsuario.getNif());
		editor.putString("usuario_numeross",mUsuario.getNumero_ss());
		editor.putString("usuario_alergias",mUsuario.getAlergias());
		editor.putInt("usuario_gruposanguineo",mUsuario.getGrupo_sanguineo());
		editor.putString("perfil_idpeticion",mUsuario.getIdPeticion());
		editor.putString("perfil_comercio_nombre",mUsuario.getComercioNombre());
		editor.putString("perfil_comercio_direccion",mUsuario.getComercioDireccion());
		editor.putString("perfil_comercio_telefono",mUsuario.getComercioTelefono());
		editor.putInt("perfil_year",mUsuario.getYear());
		editor.putInt("perfil_int_pais",mUsuario.getPais());
		editor.putString("usuario_telfcont1",mUsuario.getContacto_1());
		editor.putString("perfil_turista",mUsuario.getTurista());
		editor.putInt("perfil_tipoestancia",mUsuario.getTipo_estancia());
		editor.putString("perfil_direccionestancia",mUsuario.getDireccion_estancia());
		editor.putString("perfil_inicioestancia",mUsuario.getInicio_estancia());
		editor.putString("perfil_finestancia",mUsuario.getFin_estancia());
		editor.putInt("perfil_minusvalia",mUsuario.getMinusvalia());
		editor.putString("perfil_provincia",mUsuario.getProvincia());
		editor.putString("usuario_uid",mUsuario.getUid());
		editor.commit();
	}
	/**
	 * Result: null when a required field is blank or "null"; the stored user after a full parse;
	 * or a partly filled, unstored user when a key is missing or a number fails to parse.
	 */
	public Usuario setUsuarioFullFromJson(Context context, JSONObject json) {
		Usuario u=null;
		try{
			u = new Usuario();
			// Android's getString turns a JSON null into the text "null". That is why each value
			// below is compared with "null" as well as tested for emptiness.
			String name = json.getString("name").trim();
			String surname1 = json.getString("surname1").trim();
			String email = json.getString("email").trim();
			String phone = json.getString("phone").trim();
			String address = json.getString("address").trim();
			String province = json.getString("province").trim();
			String city = json.getString("city").trim();
			String year = json.getString("year").trim();
			String idCountry  = json.getString("idCountry").trim();
			String pc  = json.getString("pc").trim();
			String nif  = json.getString("nif").trim();

			// All eleven required fields must be present and non-empty. For example, nif "null"
			// returns null before any setter or write runs.
			if(TextUtils.isEmpty(name)||name.equalsIgnoreCase("null")||TextUtils.isEmpty(surname1)||surname1.equalsIgnoreCase("null")||
					TextUtils.isEmpty(email)||email.equalsIgnoreCase("null")||TextUtils.isEmpty(phone)||phone.equalsIgnoreCase("null")||
					TextUtils.isEmpty(address)||address.equalsIgnoreCase("null")||TextUtils.isEmpty(province)||province.equalsIgnoreCase("null")||
					TextUtils.isEmpty(city)||city.equalsIgnoreCase("null")||TextUtils.isEmpty(year)||year.equalsIgnoreCase("null")||
					TextUtils.isEmpty(idCountry)||idCountry.equalsIgnoreCase("null")||TextUtils.isEmpty(pc)||pc.equalsIgnoreCase("null")||
					TextUtils.isEmpty(nif)||nif.equalsIgnoreCase("null")){
				return null;
			}
			u.setNombre(name);
			u.setApellido1(surname1);
			u.setEmail(email);
			u.setTelefono_propio(phone);
			u.setDireccion(address);
			u.setCp(pc);
			u.setPoblacion(city);
			u.setProvincia(province);
			u.setNif(nif);
			if(!TextUtils.isEmpty(idCountry)&&!idCountry.equalsIgnoreCase("null")){
				u.setPais(Integer.parseInt(idCountry));
			}
			if(!TextUtils.isEmpty(year)&&!year.equalsIgnoreCase("null")){
				u.setYear(Integer.parseInt(year));
			}
			// Optional fields are still fetched with getString, so an absent key throws and ends
			// the import. Only an empty value or "null" leaves the setter uncalled.
			String surname2 = json.getString("surname2").trim();
			if(!TextUtils.isEmpty(surname2)&&!surname2.equalsIgnoreCase("null")){
				u.setApellido2(surname2);
			}
			String uid = json.getString("uid").trim();
			if(!TextUtils.isEmpty(uid)&&!uid.equalsIgnoreCase("null")){
				u.setUid(uid);
			}
			String alergias = json.getString("alergias").trim();
			if(!TextUtils.isEmpty(alergias)&&!alergias.equalsIgnoreCase("null")){
				u.setAlergias(alergias);
			}
			String ss = json.getString("ss").trim();
			if(!TextUtils.isEmpty(ss)&&!ss.equalsIgnoreCase("null")){
				u.setNumero_ss(ss);
			}
			String igrupoSanguineo = json.getString("igrupoSanguineo").trim();
			if(!TextUtils.isEmpty(igrupoSanguineo)&&!igrupoSanguineo.equalsIgnoreCase("null")){
				// "A+" here throws NumberFormatException. The catch below then returns the user
				// built so far without storing it.
				u.setGrupo_sanguineo(Integer.parseInt(igrupoSanguineo));
			}
			String minusvalia = json.getString("minusvalia").trim();
			if(!TextUtils.isEmpty(minusvalia)&&!minusvalia.equalsIgnoreCase("null")){
				u.setMinusvalia(Integer.parseInt(minusvalia));
			}
			String contactoTelefono = json.getString("contactoTelefono").trim();
			if(!TextUtils.isEmpty(contactoTelefono)&&!contactoTelefono.equalsIgnoreCase("null")){
				u.setContacto_1(contactoTelefono);
			}
			String tipo_estancia = json.getString("tipo_estancia").trim();
			if(!TextUtils.isEmpty(tipo_estancia)&&!tipo_estancia.equalsIgnoreCase("null")){
				u.setTipo_estancia(Integer.parseInt(tipo_estancia));
			}
			String lat = json.getString("latitud").trim();
			if(!TextUtils.isEmpty(lat)&&!lat.equalsIgnoreCase("null")){
				u.setDomicilio_lat(lat);
			}
			String lon = json.getString("longitud").trim();
			if(!TextUtils.isEmpty(lon)&&!lon.equalsIgnoreCase("null")){
				u.setDomicilio_lng(lon);
			}
			String telefono_c1 = json.getString("telefono_c1").trim();
			if(!TextUtils.isEmpty(telefono_c1)&&!telefono_c1.equalsIgnoreCase("null")){
				u.setTelefono_contacto1(telefono_c1);
			}
			String telefono_c2 = json.getString("telefono_c2").trim();
			if(!TextUtils.isEmpty(telefono_c2)&&!telefono_c2.equalsIgnoreCase("null")){
				u.setTelefono_contacto2(telefono_c2);
			}
			String telefono_c3 = json.getString("telefono_c3").trim();
			if(!TextUtils.isEmpty(telefono_c3)&&!telefono_c3.equalsIgnoreCase("null")){
				u.setTelefono_contacto3(telefono_c3);
			}
			String telefono_c4 = json.getString("telefono_c4").trim();
			if(!TextUtils.isEmpty(telefono_c4)&&!telefono_c4.equalsIgnoreCase("null")){
				u.setTelefono_contacto4(telefono_c4);
			}
			String telefono_c5 = json.getString("telefono_c5").trim();
			if(!TextUtils.isEmpty(telefono_c5)&&!telefono_c5.equalsIgnoreCase("null")){
				u.setTelefono_contacto5(telefono_c5);
			}

			String perfil = json.getString("idPerfil").trim();
			if(!TextUtils.isEmpty(perfil)&&!perfil.equalsIgnoreCase("null")){
				// The profile id is saved at once with apply, before the user record. A later
				// failure leaves the new profile stored while the old user record stays.
				guardarIdPerfil(context,Integer.parseInt(perfil));
			}
			String comercio_nombre = json.getString("comercio_nombre").trim();
			if(!TextUtils.isEmpty(comercio_nombre)&&!comercio_nombre.equalsIgnoreCase("null")){
				u.setComercioNombre(comercio_nombre);
			}
			String comercio_direccion = json.getString("comercio_direccion").trim();
			if(!TextUtils.isEmpty(comercio_direccion)&&!comercio_direccion.equalsIgnoreCase("null")){
				u.setComercioDireccion(comercio_direccion);
			}
			String comercio_telefono = json.getString("comercio_telefono").trim();
			if(!TextUtils.isEmpty(comercio_telefono)&&!comercio_telefono.equalsIgnoreCase("null")){
				u.setComercioTelefono(comercio_telefono);
			}
			// Only reached when every key was read and parsed, so the user record is written in
			// full or not at all.
			setUsuarioFullFromJson(context, u);
		}catch (JSONException | NullPointerException | NumberFormatException e){
			// Only JSON, null and number errors are caught. Any other exception propagates to the
			// caller.
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}
		return u;
	}

	public void setTel_info(Context context, String telefono) {
		if (LOG) {
			Log.i("DORDETEC_LOG_GENERAL", "Guardando telefono de informacion: "
					+ telefono);
		}
		setPref(context, "telefono02", telefono);
	}

	public String getNotificationsChannelName(Context context) {
		// Falls back to the fixed text when the key is absent or stored empty.
		String frontal_name = getPrefStr(context,"frontal_predefinido_name");
		if(frontal_name.isEmpty()){
			frontal_name = "Nombre del canal";
		}
		return frontal_name;
	}

	public void storeAppVersion(Context context, String app_selected) {
		// getstoreAppVersion reads this key back and returns "" until it is stored.
		setPref(context, "app_modality_version", app_selected);
	}

	public String getstoreAppVersion(Context context) {
		SharedPreferences gcmPreferences = getGCMPreferences(context);
		return gcmPreferences.getString("app_modality_version","");
	}

	public boolean isMbolilityApp(Context context) {
		// The match is exact and case-sensitive: "Mobility" or an unset value both return false.
		if(getstoreAppVersion(context).equals("mobility")){
			return true;
		}
		return false;
	}
}
