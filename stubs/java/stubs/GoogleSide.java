package stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for Google's side of Play services and Firebase Cloud Messaging, which the Robolectric
 * host lacks: Robolectric shadows (named in robolectric.properties) that answer the app's calls
 * to the real client libraries. Play services count as installed, and FCM hands this install one
 * registration token, made at random the first time it is asked for.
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
    }
}
