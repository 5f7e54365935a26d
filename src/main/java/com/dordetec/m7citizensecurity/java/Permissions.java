/*
 * Builds the app's runtime permission list, then checks or requests it through the platform
 * permission APIs. The checks funnel through requiredPermissionsStillNeeded, which treats
 * background location as satisfied whenever fine and coarse location are held. Each helper that
 * shows a request dialog sets ActividadPpal.noExit first and uses its own request code: 1234 for
 * the full set, 9876 for background location, or the caller's code. The grant results can then be
 * judged by isPermissionsGranted.
 */
package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Permissions
{
    /**
     * The list depends on the running API level: READ_PHONE_NUMBERS is added from Android 8.0 on,
     * and ACCESS_BACKGROUND_LOCATION only on Android 10 exactly.
     */
    public static String[] getRequiredPermissions()
    {
        List<String> permissions = new ArrayList<>();
        Log.e("DORDETEC_LOG_GENERAL", "getRequiredPermissions: Lista de permisos");

        permissions.add( Manifest.permission.ACCESS_FINE_LOCATION );
        permissions.add( Manifest.permission.ACCESS_COARSE_LOCATION );
        permissions.add( Manifest.permission.READ_PHONE_STATE );
        permissions.add( Manifest.permission.CAMERA );
        permissions.add( Manifest.permission.CALL_PHONE );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return permissions.toArray( new String[0] );
    }

    /**
     * When nothing is missing, the main activity is started; otherwise only the missing
     * permissions are requested with code 1234, and the answer arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static void requestRequiredPermissions( Activity activity )
    {
        String[] permissions = getRequiredPermissions();
        String[] ungrantedPermissions = requiredPermissionsStillNeeded( permissions,  activity.getApplicationContext() );
        if(ungrantedPermissions.length==0){

            Intent intent = new Intent(activity.getApplicationContext(), ActividadPpal.class);

            Log.i("DORDETEC_LOG_GENERAL", "Dentro if ungrantedPermissions length == 0");
            // From the activity: the application context would need FLAG_ACTIVITY_NEW_TASK
            ActivityCompat.startActivity(activity, intent, null);
        }

        if( ungrantedPermissions.length != 0 )
        {
            ActividadPpal.noExit = true;
            ActivityCompat.requestPermissions(activity, ungrantedPermissions, 1234);
        }
    }

    public static boolean checkRequiredPermissions( Context context )
    {
        String[] permissions = getRequiredPermissions();
        String[] ungrantedPermissions = requiredPermissionsStillNeeded( permissions,  context );


        return ungrantedPermissions.length == 0;
    }

    public static boolean checkGeolocationPermissions( Context context )
    {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        String[] ungrantedPermissions = requiredPermissionsStillNeeded( permissions,  context );
        return ungrantedPermissions.length == 0;
    }

    /**
     * Returns the subset of permissions not yet granted, built from a HashSet, so duplicates
     * collapse and the input order is lost.
     */
    private static String[] requiredPermissionsStillNeeded( String[] permissions, Context context )
    {
        Set<String> permissionsNeeded = new HashSet<>( Arrays.asList( permissions ) );
        Iterator i = permissionsNeeded.iterator();
        String specialPermission = null;

        while( i.hasNext() )
        {
            String p = (String) i.next();

            if( context.checkSelfPermission( p ) == PackageManager.PERMISSION_GRANTED )
            {
                Log.i("Permissions", "Permission: " + p + " already granted.");
                i.remove();

            } else {

                // Background location counts as granted when fine and coarse location are both
                // held, so on Android 10 with both foreground permissions granted it is left out
                // of the result even if it was denied.
                if( p.equals( Manifest.permission.ACCESS_BACKGROUND_LOCATION ) )
                {
                    if( checkGeolocationPermissions( context ) )
                    {
                        Log.i("Permissions", "Permission: " + p + " granted while running app.");
                        specialPermission = p;
                    } else
                        Log.i("Permissions", "Permission: " + p + " not yet granted.");
                } else
                    Log.i("Permissions", "Permission: " + p + " not yet granted.");
            }
        }

        // Removal waits until after the loop because removing from the set directly during
        // iteration would throw ConcurrentModificationException; only the iterator's own remove is
        // allowed mid-walk.
        if( specialPermission != null ){
            permissionsNeeded.remove( specialPermission );
        }

        return permissionsNeeded.toArray( new String[permissionsNeeded.size()] );
    }

    public static boolean checkForBackgroundPermission(Context context_activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(context_activity,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.i("DORDETEC_LOG_GENERAL", "check: permission granted de background location");
            return true;
        } else {
            Log.i("DORDETEC_LOG_GENERAL", "check: permission not granted de background location");
            return false;
        }
    }

    /**
     * Requests background location with code 9876 only when fine location is already granted;
     * otherwise it does nothing and shows no dialog.
     */
    public static void backgroundLocationPermissions(Context context_activity, Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(context_activity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        //Si ya tiene permisos de ubicaion, le pedimos permisos de acceso en background
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            String[] permisos = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            ActividadPpal.noExit = true;

            ActivityCompat.requestPermissions(activity, permisos, 9876);
            Log.i("DORDETEC_LOG_GENERAL", "permission background location dado");

        }
    }

    /**
     * Expects grantResults to run parallel to permissions, as onRequestPermissionsResult delivers
     * them; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static int countPermissionsGranted(Context context, String[] permissions, int[] grantResults){
        int i = 0;
        int permissions_granted_counter = 0;

        for(String permission : permissions){
            Log.e("DORDETEC_LOG_GENERAL", "permission requested: " + permission + " granted: " + grantResults[i]);
            // A denied background location still counts when fine and coarse location are held:
            // for [FINE, BACKGROUND] with results [GRANTED, DENIED] and coarse already granted,
            // the count is 2.
            if ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ||
                    (permission.equals( Manifest.permission.ACCESS_BACKGROUND_LOCATION ) && checkGeolocationPermissions( context ))){
                        permissions_granted_counter++;
            }
            i++;
       }
        return permissions_granted_counter;
    }

    // El numero de permisos otorgados es igual al numero de permisos solicitados, devuelve TRUE
    // Si el numero de permisos otorgados es menor al solicitados, devuelve false
    public static boolean isPermissionsGranted(Context context, String[] permissions, int[] grantResults) {
        int permissions_granted_counter = countPermissionsGranted(context, permissions, grantResults);

        if (Constantes.LOG){

            Log.i("DORDETEC_LOG_GENERAL", "permissions requested: " + permissions.length + " granted: " + permissions_granted_counter);

        }
        // An empty request gives 0 == 0 and so returns true.
        return (permissions.length == permissions_granted_counter);
    }

    /**
     * Shows a dialog only if the single permission is still missing, so a call after it has been
     * granted does nothing.
     */
    public static void requestPermission(Activity act, Context context,
                                         String strPermission, int request_number){
        String permissions[] = {strPermission};
        String ungrantedPermissions[] = requiredPermissionsStillNeeded(permissions, context);
        if (ungrantedPermissions.length != 0) {
            ActividadPpal.noExit = true;
            ActivityCompat.requestPermissions(act,  ungrantedPermissions, request_number);
        }
    }

    /**
     * Because of the background-location rule, checking ACCESS_BACKGROUND_LOCATION returns true
     * when fine and coarse location are held, even if background access itself was never granted.
     */
    public static boolean checkPermission( Context context, String permission )
    {
        String permissions[] = {permission};

        String[] ungrantedPermissions = requiredPermissionsStillNeeded( permissions,  context );
        return ungrantedPermissions.length == 0;
    }

    public static void requestNotificationsPermission( Activity activity )
    {
       // Below Android 13 the channel is created directly with no permission request; from Android
       // 13 on, POST_NOTIFICATIONS is requested with code 1111 and no channel is created here.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

           MyFirebaseMessageHandler.createChannel(activity.getApplicationContext());
       } else {
            requestPermission(activity, activity.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS, 1111 );
       }
    }

}
