package stubs;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google's side of Play services and Firebase Cloud Messaging, which the Robolectric
 * host lacks: Robolectric shadows (named in robolectric.properties) that answer the app's calls
 * to the real client libraries. Play services count as installed, FCM hands this install one
 * registration token, made at random the first time it is asked for, and the SMS Retriever hands
 * the app the SMS that arrive while it listens, and reverse geocoding answers the nearest of a
 * few known places.
 */
public final class GoogleSide {

    private GoogleSide() {}

    /** Play services are present and up to date. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** FCM's registration: one token for the life of the install. */
    @Implements(FirebaseMessaging.class)
    public static class Messaging {
        private static String token;

        @Implementation
        public Task<String> getToken() {
            synchronized (Messaging.class) {
                if (token == null) {
                    byte[] bytes = new byte[24];
                    new SecureRandom().nextBytes(bytes);
                    token = "fcm:" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                }
                return Tasks.forResult(token);
            }
        }

        /** The install's token is revoked: the next getToken makes a new one. */
        @Implementation
        public Task<Void> deleteToken() {
            synchronized (Messaging.class) {
                token = null;
                return Tasks.forResult(null);
            }
        }
    }

    /**
     * Play services' SMS Retriever: startSmsRetriever succeeds and Play services listens; an SMS
     * that reaches the phone while it listens is handed to the app, once, in an SMS_RETRIEVED
     * broadcast with the message's text.
     */
    @Implements(className = "com.google.android.gms.internal.auth-api-phone.zzab")
    public static class SmsRetrieverSide {
        private static boolean escuchando;

        @Implementation
        public Task<Void> startSmsRetriever() {
            escuchando = true;
            return Tasks.forResult(null);
        }

        /** An SMS reaches the phone; true if it was handed to the app. */
        public static boolean recibirSms(Context context, String texto) {
            if (!escuchando) return false;
            escuchando = false;
            Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(context.getPackageName());
            intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
            intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, texto);
            context.sendBroadcast(intent);
            return true;
        }

        @Resetter
        public static void reset() {
            escuchando = false;
        }
    }

    /**
     * Google's reverse geocoding: the nearest of a small table of places (latitude, longitude,
     * postcode, locality, sub-admin area, country): a Spanish postcode with its own police phone
     * (Badajoz), one without (Mataró) and a place in France (Nice).
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static final String[][] LUGARES = {
                {"38.8794", "-6.9707", "06004", "Badajoz", "Badajoz", "ES"},
                {"41.5381", "2.4445", "08301", "Mataró", "Barcelona", "ES"},
                {"43.7034", "7.2663", "06300", "Nice", "Alpes-Maritimes", "FR"},
        };

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            String[] cerca = LUGARES[0];
            for (String[] l : LUGARES) {
                if (distancia(l, lat, lng) < distancia(cerca, lat, lng)) cerca = l;
            }
            Address a = new Address(Locale.getDefault());
            a.setLatitude(lat);
            a.setLongitude(lng);
            a.setPostalCode(cerca[2]);
            a.setLocality(cerca[3]);
            a.setSubAdminArea(cerca[4]);
            a.setCountryCode(cerca[5]);
            return List.of(a);
        }

        private static double distancia(String[] lugar, double lat, double lng) {
            return Math.hypot(Double.parseDouble(lugar[0]) - lat, (Double.parseDouble(lugar[1]) - lng) * Math.cos(Math.toRadians(lat)));
        }
    }
}
