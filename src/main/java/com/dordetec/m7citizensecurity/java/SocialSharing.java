/*
 * Shares an alert through the system chooser. The text is the poi name and date, then the
 * description with " SALTODELINEA " markers turned into newlines, then a sent-from line with the
 * app name and a download link, with {ARCHIVO} replaced by a resource string. When an image URL is
 * given, the image is downloaded, saved as PNG in the external cache and attached through
 * FileProvider; otherwise plain text is sent. Any exception inside the try is logged and nothing
 * is shared.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dordetec.m7citizensecurity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SocialSharing {

    public void shareAlert(Context ctx, String idAlert, String poiName, String alertDate, String alertDescription, String urlImg){
        String descripcionAlert;
        String tagArchivo = ctx.getString(R.string.tag_archivo);

        descripcionAlert = poiName+" | "+alertDate+"\n\n"+
                alertDescription.replaceAll(" SALTODELINEA ", "\n")
                +"\n\n"+
                ctx.getString(R.string.txt_enviado_desde)+" "+getApplicationName(ctx)+"\n"+
                ctx.getString(R.string.url_descarga_app);

        // The braces are escaped because replaceAll takes a regex, in which { is special.
        descripcionAlert = descripcionAlert.replaceAll("\\{ARCHIVO\\}", tagArchivo);
        try {

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            if (null != urlImg && !urlImg.equals("undefined") ) {
                intent.setType("image/png");
                URL url = new URL(urlImg);
                Bitmap bmp;
                try (InputStream in = url.openConnection().getInputStream()) {
                    bmp = BitmapFactory.decodeStream(in);
                }
                // A fixed file name, so each share overwrites the previous image.
                File file = new File(ctx.getExternalCacheDir(), "share.png");
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality argument of 90 is ignored.
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    fOut.flush();
                }
                // The authority must match the provider declared for this package, and the cache
                // file must sit in a path that provider exposes.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file));
            }else {
                intent.setType("text/plain");
            }
            // Needed because ctx may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra(Intent.EXTRA_TEXT, descripcionAlert);
            ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.txt_compartir)));

        } catch (Exception e) {
            Log.e("shareAlert error: ", String.valueOf(e));
        }
    }

    public String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes 0 means the label was given as literal text in nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

}
