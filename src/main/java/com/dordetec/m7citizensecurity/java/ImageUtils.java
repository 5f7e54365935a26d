/*
 * Reads EXIF metadata from an image behind a content Uri and turns its orientation tag into an
 * upright Bitmap. getExifOrientation supplies the tag, getBitmapExifRotated maps it to degrees,
 * and rotateBitmap applies the turn. getExifData only writes three tags to the debug log.
 */
package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static void getExifData(Context context, Uri imagePath) {
        // The try-with-resources block closes the stream. Read errors are logged and swallowed.
        try (InputStream in = context.getContentResolver().openInputStream(imagePath)) {
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);

            Log.d("ExifData", "Orientation: " + orientation);
            Log.d("ExifData", "DateTime: " + dateTime);
            Log.d("ExifData", "Camera Model: " + model);
        } catch (IOException e) {
            Log.e("ExifData", "Error reading EXIF data", e);
        }
    }

    /**
     * An IOException goes to the caller. An image without the tag yields ORIENTATION_UNDEFINED.
     */
    public static int getExifOrientation(Context context, Uri imagePath) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(imagePath)) {
            ExifInterface exif =new ExifInterface(in);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
    }

    public static Bitmap getBitmapExifRotated(Bitmap bitmap,int orientationExif) {
        float rotation = 0;

        // Only the three pure rotations are mapped. Mirrored, transposed and undefined
        // orientations fall to 0 and come back unrotated.
        switch (orientationExif) {
            case ExifInterface.ORIENTATION_ROTATE_90:rotation = 90;break;
            case ExifInterface.ORIENTATION_ROTATE_180:rotation = 180;break;
            case ExifInterface.ORIENTATION_ROTATE_270:rotation = 270;break;
            default:rotation = 0;break;
        }
        return rotateBitmap(bitmap, rotation);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        // At 0 the same Bitmap instance is returned, not a copy.
        if(rotation==0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // With filtering on, a 90° turn swaps the sides, so a 4000x3000 bitmap becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
