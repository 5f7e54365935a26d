/*
 * Builds the endpoint URLs the app calls on three hosts: a security app server, a connector server
 * and a fixed backoffice domain. The first two base URLs are mutable statics. They start at the
 * first entry of their domain lists. updateAppDomains can move them to the first domain that
 * answers a test GET. Each probe is asynchronous and tries the lists in order, so getters called
 * before a probe succeeds return the previous base. Many security endpoints also carry the
 * corporate id, which is cached by updateCorporateId and inserted as a path segment after the
 * base.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static-only holder of base URLs and path constants; every getter builds a fresh string from the
 * current static state on each call.
 */
public class UrlProvider {
    private static final String LOG_TAG = "UrlProvider";

    private static final String PROTOCOL = "https://";

    /**
     * Order matters: probing walks these lists from index 0, and index 0 also seeds the initial
     * base URL below.
     */
    private static final List<String> securityDomainsList = new ArrayList<>(Arrays.asList("sec1.app.example", "sec2.app.example", "sec3.app.example"));
    private static final List<String> connectorDomainsList = new ArrayList<>(Arrays.asList("conn1.app.example", "conn2.app.example", "conn3.app.example"));

    /**
     * Public and non-final, so other code may reassign it; every backoffice getter reads it on
     * each call, and a change shows up in the next URL built.
     */
    public static String BACKOFFICE_DOMAIN = "backoffice.app.example";

    private static final String PATH_TEST_SECAPP = "/testing/1.htm";
    private static final String PATH_ALERTAPREVENTIVA = "/alert/timed";
    private static final String PATH_ALERTAPREVENTIVA_SET = PATH_ALERTAPREVENTIVA + "/set.json";
    private static final String PATH_ALERTAPREVENTIVA_CANCEL = PATH_ALERTAPREVENTIVA + "/cancel.json";
    private static final String PATH_ALERTAPREVENTIVA_NOTIFY = PATH_ALERTAPREVENTIVA + "/notify.json";
    private static final String PATH_ALERTAPREVENTIVA_LIST = PATH_ALERTAPREVENTIVA + "/list.json";
    private static final String PATH_ALERTAPREVENTIVA_GET = PATH_ALERTAPREVENTIVA + "/get.json";
    private static final String PATH_ALERTAPREVENTIVA_GET_GEOLOC = PATH_ALERTAPREVENTIVA + "/location.json";
    private static final String PATH_GET_COUNTRIES_NAMES = "/getcountriesnames";
    private static final String PATH_CHECK_ACTUALIZACIONES = "/check_update";
    private static final String PATH_GET_NAME_PATRULLA = "/check_nameagent";
    private static final String PATH_GET_CODE_M7PASS = "/singleusecode/2.json";
    private static final String PATH_ACTUALIZACIONES = "/update";
    private static final String PATH_CHECK_ACTIVACION = "/request_activation";
    private static final String PATH_GPSOFF = "/incidencia_gpsoff/1.json";
    private static final String PATH_POSICION_RIESGO = "/posicion_riesgo/1.json";
    private static final String PATH_PUSH_ALIVE = "/push/alive.json";
    private static final String PATH_REQUEST_UID = "/REQUEST_UNIQUEID";
    private static final String PATH_ACTIVATE_VG = "/activate_vg/1.json";
    private static final String PATH_FORM_INCIDENT = "/incidencia";
    private static final String PATH_FORM_INCIDENT_AGENT = "/external/send/1/AGENT_KEY_PLACEHOLDER";
    private static final String PATH_FORM_INCIDENT_KITKAT = "/incidencia_kitkat";
    private static final String PATH_FORM_CALL = "/call";
    private static final String PATH_PUSHID_REGISTRATION = "/ADD_ID";
    private static final String PATH_PUSHID_UPDATE = "/UPDATE_ID";
    private static final String PATH_FORM_REGISTRO = "/reg_new/void";
    private static final String PATH_USER_VINCULATION = "/userlinkrequest";
    private static final String PATH_DELETE_USER_VINCULATION = "/deleteVinculation";
    private static final String PATH_ACCEPT_USER_VINCULATION = "/acceptVinculation";
    private static final String PATH_FORM_MENSAJE_INCIDENCIA_BALIZA = "/incidencia_mensaje_baliza";
    private static final String PATH_M7PASS_BARCODE = "/m7p/getqrvalidation03";
    private static final String PATH_MORE_PARAMETERS = "/more_params/1.json";
    private static final String PATH_GETENLACESINTERES = "/getenlacesinteres";
    private static final String PATH_ASSOCIATED_PLATE_DELETE = "/deleteAssociatedPlate";
    private static final String PATH_REQUEST_BOLLARDS_ACCESS = "/accessrequest";
    private static final String PATH_GETCODE_VERIFY_SMS = "/verifysms/request_sms";
    private static final String PATH_VERIFY_SMS = "/verifysms/check_sms";
    private static final String PATH_PARKING_CAPACITY = "/parkingcapacity";
    private static final String PATH_TEMP_LOGIN_V2 = "/sso/external/agent/login";
    private static final String PATH_GET_INCIDENTS_TYPE_BY_COLECTIVE_AND_PROFILE = "/getIncidentTypesByColectiveAndProfile";
    private static final String PATH_IS_USER_IN_COLECTIVE = "/isUserInCollective";
    private static final String PATH_VIDEOPUSH = "/videoPush";
    private static final String PATH_VIDEOPUSHALLOWED = "/videopushallowed.json";

    private static final String PATH_DIAGNOSTIC = "/debug/mdiagnosticdata.json";
    private static final String PATH_CHECKPLATE = "/plate/check.json";
    private static final String PATH_GET_VIDEOPUSH_CHANNEL = "/videoPush/getAvaiableVideoPushChannel.json";
    private static final String PATH_SET_VIDEOPUSH_CHANNEL = "/videoPush/setVideoPushChannelInUse.json";
    private static final String PATH_VIDEOPUSH_RELEASECHANNEL = "/videoPush/releaseVideoPushChannel.json";
    private static final String PATH_VIDEOPUSH_UPDATEUSAGE = "/videoPush/updateTimestamp.json";
    private static final String PATH_POSICION_AGENTE = "/map/newagentposition";
    private static final String PATH_POSICION_PLPV = "/map/newplpvposition";
    private static final String PATH_GETLOCATIONLIST = "/search_locations";
    private static final String PATH_GETCAMLIST = "/cam/agent/getcameralist";
    private static final String PATH_GETDOCSLIST = "/file/docslist.json";

    private static final String PATH_SSO = "/sso";
    private static final String PATH_BACKV4 = "/backendv4";
    private static final String PATH_MAP = "/map";

    private static final String PATH_BACKV4_LOGIN = PATH_BACKV4 + "/user/home";
    private static final String PATH_BACKV4_LOGIN_TOKEN = PATH_BACKV4 + "/smartphone/token/login";
    private static final String PATH_BACKV4_TEMP_LOGIN = PATH_BACKV4 + "/agent/temp_login";
    private static final String PATH_BACKV4_TEMP_LOGIN_V2 = PATH_BACKV4 + "/user/external/agent/login";
    private static final String PATH_LOGIN_FORM = PATH_SSO + "/login/form";
    private static final String PATH_LOGIN_TOKEN = PATH_SSO + "/external/token/login";
    private static final String PATH_LOGIN_TOKEN_REQUEST = PATH_SSO + "/external/token/request";
    private static final String PATH_TEST_CONNECTOR = "/development/test/boolean.json";

    /**
     * Starts as the first domain so getters return a usable URL before any probe completes; only a
     * successful probe replaces it.
     */
    private static String securityBaseUrl = PROTOCOL + securityDomainsList.get(0);
    /**
     * Same rule as the security base; only updateConnectorDomain replaces it.
     */
    private static String connectorBaseUrl = PROTOCOL + connectorDomainsList.get(0);

    /**
     * Stays 0 until updateCorporateId runs, so early calls to getSecurityAppWithCorporateIdUrl end
     * in "/0".
     */
    private static int corporateId = 0;

    /**
     * Throwing here blocks instantiation even through reflection, since the class holds only
     * static state.
     */
    private UrlProvider(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * The corporate id is refreshed first so URLs built while the probes are in flight already
     * carry it. Both probes are queued at once on the same queue and run independently. Each stops
     * at its first working domain, or after its last domain fails.
     */
    public static void updateAppDomains(final Context context){
        updateCorporateId(context);
        final RequestQueue queue = Funciones.getRequestQueue(context);
        updateSecurityAppDomain(context, queue, 0);
        updateConnectorDomain(context, queue, 0);
    }

    // Probes each domain in turn and falls back to the next one on failure
    private static void updateSecurityAppDomain(final Context context, final RequestQueue queue, final int domainIndex){
        // Ends the fallback recursion after the last domain, leaving the base URL unchanged when
        // every domain failed. With three domains, the calls run for index 0, 1 and 2, and the
        // call with index 3 returns here.
        if (domainIndex < 0 || domainIndex >= securityDomainsList.size()) {
            return;
        }

        final String currentDomain = securityDomainsList.get(domainIndex);
        // No tag is passed, so these probe requests can't be cancelled by tag.
        addGetStringRequestToQueue(PROTOCOL + currentDomain + PATH_TEST_SECAPP, null, queue,
            response -> {
                // Assigned only in the success callback, so a failing domain never becomes the
                // base.
                securityBaseUrl = PROTOCOL + currentDomain;
                // Refreshed again after a switch, so the cached id is current for the new base as
                // well.
                updateCorporateId(context);
                Log.d(LOG_TAG, currentDomain + " is working properly");
            },
            error -> {
                Log.d(LOG_TAG, currentDomain + " didn't work: " + error);
                // Moves to the next domain only after Volley has exhausted its retries for this
                // one. Each fallback step can therefore take at least the 5 second timeout per
                // attempt.
                updateSecurityAppDomain(context, queue, domainIndex + 1);
            }
        );
    }

    private static void updateConnectorDomain(final Context context, final RequestQueue queue, final int domainIndex){
        if (domainIndex < 0 || domainIndex >= connectorDomainsList.size()) {
            return;
        }

        final String currentDomain = connectorDomainsList.get(domainIndex);
        // Probes a different test path than the security server, under the same retry policy.
        addGetStringRequestToQueue(PROTOCOL + currentDomain + PATH_TEST_CONNECTOR, null, queue,
                response -> {
                    // As with the security base, only a domain that answered is stored.
                    connectorBaseUrl = PROTOCOL + currentDomain;
                    Log.d(LOG_TAG, currentDomain + " is working properly");
                },
                error -> {
                    Log.d(LOG_TAG, currentDomain + " didn't work: " + error);
                    // Same sequential fallback as the security probe; an out-of-range index stops
                    // it.
                    updateConnectorDomain(context, queue, domainIndex + 1);
                }
        );
    }

    /**
     * Shared GET helper for the probes. The caller's listeners receive the response body or the
     * error, and a non-null tag is attached so requests can be grouped.
     */
    private static void addGetStringRequestToQueue(String url, String requestTag, RequestQueue queue, Response.Listener<String> response, Response.ErrorListener error) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response, error);
        if (requestTag != null) {
            stringRequest.setTag(requestTag);
        }
        // Each attempt has a 5000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * A Frontal.ID of 0 counts as unset; then the id read through Preferencias is used instead.
     * Any nonzero Frontal.ID wins over the stored value.
     */
    public static void updateCorporateId(Context context) {
        if (Frontal.ID == 0) {
            // Preferencias is built with a null activity here; only its getIdFrontal result with
            // the given context is used.
            corporateId = (new Preferencias((ActividadPpal) null)).getIdFrontal(context);
        } else {
            corporateId = Frontal.ID;
        }
    }

    /**
     * Returns whichever security domain last passed the probe, or the first list entry if none
     * has.
     */
    public static String getSecurityAppUrl() {
        return securityBaseUrl;
    }

    public static String getSecurityAppWithCorporateIdUrl() {
        return getSecurityAppUrl() + "/" + corporateId;
    }

    /**
     * The preventive-alert URLs sit directly under the security base, without the corporate id.
     */
    public static String getPreventiveAlertSetUrl() {
        return getSecurityAppUrl() + PATH_ALERTAPREVENTIVA_SET;
    }

    public static String getPreventiveAlertCancelUrl() {
        return getSecurityAppUrl() + PATH_ALERTAPREVENTIVA_CANCEL;
    }

    public static String getPreventiveAlertNotifyUrl() {
        return getSecurityAppUrl() + PATH_ALERTAPREVENTIVA_NOTIFY;
    }

    public static String getPreventiveAlertListUrl() {
        return getSecurityAppUrl() + PATH_ALERTAPREVENTIVA_LIST;
    }

    public static String getPreventiveAlertUrl() {
        return getSecurityAppUrl() + PATH_ALERTAPREVENTIVA_GET;
    }

    public static String getPreventiveAlertGeolocUrl() {
        return getSecurityAppUrl() + PATH_ALERTAPREVENTIVA_GET_GEOLOC;
    }

    public static String getCountriesNamesUrl(int lang) {
        // Example: lang 2 gives base + "/getcountriesnames/2.json".
        return getSecurityAppUrl() + PATH_GET_COUNTRIES_NAMES + "/" + lang + ".json";
    }

    public static String getScreenCheckUpdateUrl(String screen, double r, int lang, String screenInternalVersion) {
        // The double r is appended by string concatenation, so 0.5 becomes "&r=0.5". Parameter
        // values are inserted as given, with no encoding.
        return getSecurityAppWithCorporateIdUrl() + PATH_CHECK_ACTUALIZACIONES + "/" + lang + ".json?pantalla=" + screen + "&r=" + r + "&version=" + screenInternalVersion;
    }

    public static String getAgentNameUrl(int idFrontal) {
        // idFrontal is passed in by the caller and is separate from the cached corporateId that
        // already precedes the path.
        return getSecurityAppWithCorporateIdUrl() + PATH_GET_NAME_PATRULLA + "/" + idFrontal + ".json";
    }

    public static String getSingleUseCodeM7passUrl(String email, String token) {
        // Only the email is lowercased, using the default locale; the token is appended as given.
        // A null email throws NullPointerException here.
        return getSecurityAppWithCorporateIdUrl() + PATH_GET_CODE_M7PASS + "?email=" + email.toLowerCase() + "&hash=" + token;
    }

    public static String getScreenUpdateUrl(String screen, int lang, String screenInternalVersion) {
        // The query always ends with "&arq=1"; unlike the check-update URL, there is no r
        // parameter.
        return getSecurityAppWithCorporateIdUrl() + PATH_ACTUALIZACIONES + "/" + lang + ".json?pantalla=" + screen + "&version=" + screenInternalVersion + "&arq=" + 1;
    }

    public static String getCheckUserActivationUrl(String email, String requestId, String code, int isoLang) {
        // Everything goes in the path. For example, email "a@b", requestId "r1", code "99" and
        // isoLang 3 give ".../request_activation/a@b/r1/99/3.json".
        return getSecurityAppWithCorporateIdUrl() + PATH_CHECK_ACTIVACION + "/" + email + "/" + requestId + "/" + code + "/" + isoLang + ".json";
    }

    public static String getIncidentGpsOffUrl() {
        return getSecurityAppWithCorporateIdUrl() + PATH_GPSOFF;
    }

    public static String getSendRiskPositionUrl() {
        return getSecurityAppWithCorporateIdUrl() + PATH_POSICION_RIESGO;
    }

    public static String getPushAliveUrl(String currentPushId, double latitude, double longitude, int identificador) {
        // Coordinates are concatenated with Java's double-to-string form, for example 40.4 becomes
        // "lat=40.4".
        return getSecurityAppWithCorporateIdUrl() + PATH_PUSH_ALIVE + "?pid=" + currentPushId + "&lat=" + latitude + "&lon=" + longitude + "&identificador=" + identificador;
    }

    public static String getAppUniqueIdUrl(int isoLang, String pushId, String email) {
        // Language, push id and email form consecutive path segments, and ".json" follows the
        // email.
        return getSecurityAppWithCorporateIdUrl() + PATH_REQUEST_UID + "/" + isoLang + "/" + pushId + "/" + email + ".json";
    }

    public static String getActivateGenderViolenceProtocolUrl() {
        return getSecurityAppWithCorporateIdUrl() + PATH_ACTIVATE_VG;
    }

    public static String getFormIncidentUrl(int isoLang, String appVersion){
        // The appVersion query parameter is attached to an ".htm" page, unlike most endpoints
        // here, which return ".json".
        return getSecurityAppWithCorporateIdUrl() + PATH_FORM_INCIDENT + "/" + isoLang + ".htm?appVersion=" + appVersion;
    }

    /**
     * Uses the bare security base without the corporate id, and appends a fixed final path
     * segment.
     */
    public static String getFormIncidentAgent(){
        return getSecurityAppUrl() + PATH_FORM_INCIDENT_AGENT;
    }

    public static String getFormIncidentKitKatUrl(){
        // The result ends with a slash and has no language or file suffix.
        return getSecurityAppWithCorporateIdUrl() + PATH_FORM_INCIDENT_KITKAT + "/";
    }

    public static String getFormCallUrl(String phone, String plate, String altitude, String lat, String lon, String requestId, String email){
        // The path segments are joined with "_" in the order phone, plate, lat, lon, requestId.
        // Altitude and email go in the query instead, so the order differs from the
        // parameter list.
        return getSecurityAppWithCorporateIdUrl() + PATH_FORM_CALL + "/" + phone + "_" + plate + "_" + lat + "_" + lon + "_" + requestId + ".htm?email=" + email + "&alt=" + altitude;
    }

    public static String getPushIdRegistrarionUrl(String currentPushId, String hash, int idFrontal, int isoLang, int androidSdk){
        // The push id, its hash and the frontal id are joined with commas in a single path
        // segment.
        return getSecurityAppWithCorporateIdUrl() + PATH_PUSHID_REGISTRATION + "/"+ currentPushId+","+hash+","+idFrontal+"/"+isoLang+".htm?androidVersion="+ androidSdk;
    }

    public static String getPushIdUpdateUrl(int isoLang, String previousPushId, String currentPushId, String hash){
        // The old and new push ids travel as query parameters, with the hash, after a
        // language-named ".htm" path.
        return getSecurityAppWithCorporateIdUrl() + PATH_PUSHID_UPDATE + "/"+ isoLang +".htm?old_id="+previousPushId+"&new_id="+currentPushId+"&hash="+hash;
    }

    public static String getRegisterFormUrl(int isoLang) {
        return getSecurityAppWithCorporateIdUrl() + PATH_FORM_REGISTRO + "/" + isoLang + ".htm";
    }

    public static String getUserVinculationUrl(int isoLang, String hash, String pushId, String salt, String m7PassEmail, String emailGenera) {
        // The salt is sent under the query name "cadena". Two emails are sent: "email" and
        // "emailGenera". The fixed arq=1 comes last.
        return getSecurityAppWithCorporateIdUrl() + PATH_USER_VINCULATION + "/"+ isoLang +"/" + hash + "/" + pushId + ".json?cadena="+ salt +"&email=" + m7PassEmail + "&emailGenera=" + emailGenera + "&arq=" + 1;
    }

    public static String getDeleteUserVinculationUrl(int isoLang, String hash, String pushId, String m7PassEmailToDelete, String m7PassEmail, int deleteType) {
        // The email being removed goes in "emailDeletear", and the caller's own email goes in
        // "email". deleteType is appended as "tipo" after arq.
        return getSecurityAppWithCorporateIdUrl() + PATH_DELETE_USER_VINCULATION + "/" + isoLang + "/" + hash + "/" + pushId + ".json?emailDeletear=" + m7PassEmailToDelete + "&email=" + m7PassEmail + "&arq=" + 1 + "&tipo=" + deleteType;
    }

    public static String getAcceptUserVinculationUrl(int isoLang, String hash, String pushId, String m7PassEmail, int accept) {
        // accept is an int sent as "acepta", placed after the fixed arq=1.
        return getSecurityAppWithCorporateIdUrl() + PATH_ACCEPT_USER_VINCULATION + "/" + isoLang + "/" + hash + "/" + pushId + ".json?email=" + m7PassEmail + "&arq=" + 1 + "&acepta=" + accept;
    }

    public static String getFormMensajeIncidenciaBalizaUrl(int isoLang){
        return getSecurityAppWithCorporateIdUrl() + PATH_FORM_MENSAJE_INCIDENCIA_BALIZA + "/" + isoLang + ".json";
    }

    public static String getM7PassBarcodeUrl(String m7PassToken, String securityEmail, String m7PassEmail, String sLatitude, String sLongitude, String fpl, int isoLang) {
        // Coordinates arrive already as strings and are inserted unchanged under "lat" and "lng".
        return getSecurityAppWithCorporateIdUrl() + PATH_M7PASS_BARCODE + "/"+ isoLang +".json?m7pt=" + m7PassToken + "&se=" + securityEmail + "&me=" + m7PassEmail + "&lat=" + sLatitude + "&lng=" + sLongitude + "&fpl=" + fpl;
    }

    public static String getMoreParamsUrl(){
        return getSecurityAppWithCorporateIdUrl() + PATH_MORE_PARAMETERS;
    }

    public static String getInterestLinksUrl(long timestampVersion, String appVersion, int isoLang) {
        // Path order is app version, then timestamp, then language, not the parameter order. For
        // example, 12345, "3.1", 2 give ".../getenlacesinteres/3.1/12345/2.json".
        return getSecurityAppWithCorporateIdUrl() + PATH_GETENLACESINTERES + "/" + appVersion+ "/" +timestampVersion+ "/" + isoLang+".json";
    }

    public static String getDeleteAssociatedPlateUrl(String plate, String uid, String pushId, String hash) {
        // Hash and push id go in the path, in that order; uid and plate go in the query.
        return getSecurityAppWithCorporateIdUrl() + PATH_ASSOCIATED_PLATE_DELETE + "/" + hash + "/" + pushId + ".json?uid="+uid+"&plate=" + plate + "&arq=" + 1;
    }

    public static String getRequestBollardsAccessUrl(String uid, String pushId, String hash, int isoLang) {
        // Language, hash and push id form the path, in that order; uid and arq=1 go in the query.
        return getSecurityAppWithCorporateIdUrl() + PATH_REQUEST_BOLLARDS_ACCESS + "/" + isoLang+ "/" + hash+  "/" + pushId + ".json?uid="+uid+"&arq=" + 1;
    }

    public static String getRequestSmsCodeUrl(String strMobilePhone, String uid, String securityType, String packageName, int isoLang){
        // Placeholders are filled in the order uid, phone, security type, language, package name,
        // 1, not in parameter order. The final segment is always 1.
        return String.format(getSecurityAppWithCorporateIdUrl() + PATH_GETCODE_VERIFY_SMS + "/%s/%s/%s/%s/%s/%s.json", uid, strMobilePhone, securityType, isoLang, packageName, 1);
    }

    public static String getSmsCodeVerificationUrl(String uid, String m7PassEmail, String strMobilePhone, String smsCode, String securityType, int isoLang){
        // Six path segments in parameter order, with ".json" attached to the language.
        return getSecurityAppWithCorporateIdUrl() + PATH_VERIFY_SMS + "/" + uid + "/" + m7PassEmail + "/" + strMobilePhone + "/" + smsCode + "/" + securityType + "/" + isoLang + ".json";
    }

    public static String getParkingCapacityUrl(int isoLang){
        // Only the language varies; the corporate-id base carries the rest.
        return getSecurityAppWithCorporateIdUrl() + PATH_PARKING_CAPACITY+ "/" + isoLang + ".json";
    }

    public static String getIncidentsTypesByColectiveAndProfileUrl(String strMobilePhone, String m7PassEmail, String idFrontal, int isoLang){
        // String.format fills idFrontal first, then email, phone and language, so the order
        // differs from the parameter list. The base URL is part of the format string.
        return String.format(getSecurityAppWithCorporateIdUrl() +  PATH_GET_INCIDENTS_TYPE_BY_COLECTIVE_AND_PROFILE +"/%s/%s/%s/%s.json", idFrontal, m7PassEmail, strMobilePhone, isoLang);
    }

    public static String getIsUserInCollectiveUrl(String strMobilePhone, String m7PassEmail, String idFrontal, int isoLang, long colectiveType){
        // Same segment order as the incident-types URL, with colectiveType added as a fifth %s
        // segment. For example, type 4 gives ".../4.json".
        return String.format(getSecurityAppWithCorporateIdUrl() + PATH_IS_USER_IN_COLECTIVE + "/%s/%s/%s/%s/%s.json", idFrontal, m7PassEmail, strMobilePhone, isoLang, colectiveType);
    }

    public static String getVideoPushAllowedUrl(){
        // Unlike the other video push paths below, this one is built on the security server with
        // the corporate id.
        return getSecurityAppWithCorporateIdUrl()+PATH_VIDEOPUSHALLOWED;
    }

    public static String getDiagnosticUrl() {
        // The connector getters read connectorBaseUrl directly and never include the corporate id.
        return connectorBaseUrl + PATH_DIAGNOSTIC;
    }

    public static String getCheckPlateUrl() {
        return connectorBaseUrl + PATH_CHECKPLATE;
    }

    public static String getVideopushChannelUrl() {
        // The four video push channel endpoints (get, set in use, release, update usage) all live
        // on the connector server.
        return connectorBaseUrl + PATH_GET_VIDEOPUSH_CHANNEL;
    }

    public static String getSetVideopushChannelInUseUrl() {
        return connectorBaseUrl + PATH_SET_VIDEOPUSH_CHANNEL;
    }

    public static String getSendAgentPositionUrl() {
        // The agent and plpv position URLs differ only in their final path segment.
        return connectorBaseUrl + PATH_POSICION_AGENTE;
    }

    public static String getSendPlpvPositionUrl() {
        return connectorBaseUrl + PATH_POSICION_PLPV;
    }

    public static String getCamListUrl() {
        return connectorBaseUrl + PATH_GETCAMLIST;
    }

    public static String getDocsListUrl() {
        return connectorBaseUrl + PATH_GETDOCSLIST;
    }

    public static String getVideopushReleaseChannelUrl() {
        return connectorBaseUrl + PATH_VIDEOPUSH_RELEASECHANNEL;
    }

    public static String getVideopushUpdateUsageUrl() {
        return connectorBaseUrl + PATH_VIDEOPUSH_UPDATEUSAGE;
    }

    public static String getLocationListUrl() {
        // Reads securityBaseUrl directly, so the result is the same as getSecurityAppUrl plus the
        // path, without the corporate id.
        return securityBaseUrl + PATH_GETLOCATIONLIST;
    }

    public static String getBoaLoginUrl(String isoLang, int appVersion) {
        // The backoffice getters ignore the probed bases and always use PROTOCOL plus
        // BACKOFFICE_DOMAIN.
        return PROTOCOL + BACKOFFICE_DOMAIN + PATH_BACKV4_LOGIN + "?lang=" + isoLang + "&appVersion=" + appVersion;
    }

    public static String getBoaAutologinUrl(String token, String loginSource, String isoLang, int appVersion) {
        // The token login sends the language as "isoLang", while the plain login above uses
        // "lang".
        return PROTOCOL + BACKOFFICE_DOMAIN + PATH_BACKV4_LOGIN_TOKEN + "?token=" + token + "&loginSource=" + loginSource + "&isoLang=" + isoLang + "&appVersion=" + appVersion;
    }

    public static String getLoginWidgetUrl(String token, String loginSource) {
        // All values are path segments here, ending in the fixed segment "smartphone".
        return PROTOCOL + BACKOFFICE_DOMAIN + PATH_BACKV4_TEMP_LOGIN + "/" + token + "/" + loginSource + "/smartphone";
    }

    public static String getSSOLoginUrl(String isoLang, int appVersion) {
        // Same query shape as getBoaLoginUrl, but under the SSO login form path.
        return PROTOCOL + BACKOFFICE_DOMAIN + PATH_LOGIN_FORM + "?lang=" + isoLang + "&appVersion=" + appVersion;
    }

    public static String getSSOAutologinUrl(String token, String loginSource, String isoLang, int appVersion) {
        // Same query parameters as getBoaAutologinUrl, but under the SSO token path.
        return PROTOCOL + BACKOFFICE_DOMAIN + PATH_LOGIN_TOKEN + "?token=" + token + "&loginSource=" + loginSource + "&isoLang=" + isoLang + "&appVersion=" + appVersion;
    }

    public static String getLoginAgentV2Url(String token) {
        // The token is passed in the "auth" query parameter. The path comes from
        // PATH_TEMP_LOGIN_V2, not the backendv4 variant.
        return PROTOCOL + BACKOFFICE_DOMAIN + PATH_TEMP_LOGIN_V2 +  "?auth=" + token;
    }
}
