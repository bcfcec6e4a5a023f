/*
 * Resizes bitmaps, optionally center-cropping them first so that the target's width-to-height
 * ratio survives the stretch. It also writes bitmaps to files as PNG and prepares an empty file in
 * the app's private storage. scaleBitmapInDp converts dp to pixels through Convert.
 * scaleBitmapInPixels crops when asked, and scaleBitmap then draws the source through a scaling
 * matrix onto a new ARGB_8888 bitmap.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Images {

    //
    // STATIC METHODS
    //

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // The result always has exactly the requested size; separate X and Y ratios stretch the
        // source to fill it, so the aspect ratio changes unless the input was cropped first.
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float)bitmap.getWidth();
        float ratioY = newHeight / (float)bitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths pixels while the matrix
        // scales them.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    public static Bitmap cropBitmapPreservingAspectRatio(Bitmap bitmap, int width, int height) {
        int x;
        int y;
        int newWidth = 0;
        int newHeight = 0;

        // A wide or square source first tries its full height: source 400x200 with target 100x100
        // gives ratio 1 and a 200x200 crop at x = 100, centered horizontally.
        if(bitmap.getWidth() >= bitmap.getHeight()) {
            x = 0;
            y = 0;
            newHeight = bitmap.getHeight();
            float ratio = (float) width / height;
            newWidth = (int) (newHeight * ratio);
            x = bitmap.getWidth() / 2 - newWidth / 2;
            // A negative x means the full-height crop is wider than the source, so the full width
            // is used instead: source 400x300 with target 200x100 gives 600 wide and x = -100, so
            // the crop becomes 400x200 at y = 50.
            if(x < 0) {
                newWidth = bitmap.getWidth();
                newHeight = (int) (newWidth / ratio);
                y = bitmap.getHeight() / 2 - newHeight / 2;
                x = 0;
            } else {
                y = 0;
            }
        } else {
            // A tall source tries its full width first and falls back to its full height when the
            // centered crop would start above the top edge.
            x = 0;
            y = 0;
            float ratio = (float) width / height ;
            newWidth = bitmap.getWidth();
            newHeight = (int) (newWidth / ratio);
            y = bitmap.getHeight() / 2 - newHeight / 2;
            if(y < 0) {
                newHeight = bitmap.getHeight();
                newWidth = (int) (newHeight * ratio);
                x = bitmap.getWidth() / 2 - newWidth / 2;
                y = 0;
            }
        }
    return Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight);
    }

    public static Bitmap scaleBitmapInPixels(Bitmap bitmap, int widthInPixels, int heightInPixels, boolean croping) {

        if(croping) {
            bitmap = cropBitmapPreservingAspectRatio(bitmap, widthInPixels, heightInPixels);
        }

        return scaleBitmap(bitmap, widthInPixels, heightInPixels);
    }

    public static Bitmap scaleBitmapInDp(Bitmap bitmap, int widthInDp, int heightInDp, boolean croppingPreservingAspectRatio, Context context) {

        int widthInPixels = (int) Convert.dpToPixel(widthInDp, context);
        int heightInPixels = (int) Convert.dpToPixel(heightInDp, context);
        return scaleBitmapInPixels(bitmap, widthInPixels, heightInPixels, croppingPreservingAspectRatio);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path, int compressionRatio) {
        try {
            File imageFile = new File(path);
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 85 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            return true;
        }
        catch (Exception e) {
            // Any failure, such as a missing parent directory, is reported only as false.
            return false;
        }
    }

    public static File getFileToStoreCapture(Context context) {
        // Delete file if exists
        File file = new File(context.getFilesDir(), "Captured.jpg");
        // Deleting first ensures the returned file is empty even if an earlier capture exists;
        // openFileOutput then recreates it in the same files directory.
        file.delete();
        // Create file if not exits
        try {
            FileOutputStream fos = context.openFileOutput("Captured.jpg", Context.MODE_PRIVATE);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Return
        return new File(context.getFilesDir(), "Captured.jpg");
    }


}
