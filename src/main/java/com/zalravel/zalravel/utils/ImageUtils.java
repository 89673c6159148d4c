/*
 * Helpers for image files: saving bitmaps as JPEGs in an app folder on external storage, resolving
 * content URIs to file paths, scaling bitmaps to fit a box, and writing an ImageView's picture
 * into the cache directory. createFileWithName builds every path in the app folder and creates the
 * folder first; saveImage, saveTempImage and clearTempFile all go through it, so the temp image is
 * always temp.jpg in that folder. deleteDirectory removes the folder and everything under it.
 */
package com.zalravel.zalravel.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    public static void saveImage(Bitmap image, String name) {
        if (image == null) return;
        // Null when the app folder could not be created, in which case nothing is written.
        File imageFile = createFileWithName(name);
        if (imageFile == null) return;
        Log.i("IMAGE-STORAGE", String.format("Keeping %s image of %d x %d.", name, image.getWidth(), image.getHeight()));
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole JPEG is encoded into memory first, then copied to the file in 2048-byte
            // chunks.
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //may reduce quality
            byte[] byteArray = outputStream.toByteArray();
            InputStream in = new ByteArrayInputStream(byteArray);
            OutputStream out = new FileOutputStream(imageFile);
            // Transfer bytes from in to out
            byte[] buf = new byte[2048];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            Log.i("IMAGE-STORAGE", String.format("Keep %s image", name));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IMAGE-STORAGE", String.format("Do not keep %s image", name));
        }
    }

    public static void saveTempImage(Bitmap image) {
        saveImage(image, "temp");
    }

    /**
     * Reads the DATA column for the URI through a managed query, falling back to the URI's own
     * path when the cursor is null or has no rows; a null URI gives null.
     */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            // Throws IllegalArgumentException if the provider's cursor lacks the DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /**
     * Creates the folder, including missing parents, if needed, and returns a File for name plus
     * .jpg without creating the file itself.
     */
    public static File createFileWithName(String name) {
        File fileDir = new File(getAppDirectory());
        boolean dirExists = fileDir.exists();
        if (!dirExists) {
            dirExists = fileDir.mkdirs();
        }
        File imageFile = null;
        if (dirExists) {
            String path = fileDir.toString();
            imageFile = new File(path, name + ".jpg");
        } else {
            Log.e("IMAGE-STORAGE", "Don't create directory " + fileDir.getPath());
        }
        return imageFile;
    }

    private static String getAppDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "ZalraVel" + File.separator;
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight while keeping its aspect ratio,
     * enlarging as well as shrinking; if either limit is zero or negative the original bitmap is
     * returned.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A 400x200 image into 200x200 has ratioBitmap 2.0 and ratioMax 1.0, so height becomes
            // 200 / 2 = 100 giving 200x100; a 100x400 image has ratio 0.25, so width becomes 200 *
            // 0.25 = 50 giving 50x200.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    public static File imageViewToFile(Activity activity, ImageView imageView, String fileName) {
        // Overwrites fileName.jpg in the cache directory; the ImageView's drawable must be a
        // RoundedDrawable or the cast below throws ClassCastException.
        File file = new File(activity.getCacheDir(), fileName + ".jpg");

        //Convert bitmap to byte array
        Bitmap bitmap = ((RoundedDrawable) imageView.getDrawable()).getSourceBitmap();
        // Fitting within 200x200 and compressing at quality 90 keeps the written file small.
        bitmap = resize(bitmap, 200, 200);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bitmapdata = baos.toByteArray();

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed and the error was only printed.
        return file;
    }

    public static void deleteDirectory() {
        File file = new File(getAppDirectory());
        if (file.exists()) {
            deleteDirectory(file);
        }
    }

    /**
     * Depth first: files and subfolders are deleted before the folder itself, and the result
     * reflects only the final delete of path.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (path.delete());
    }

    /**
     * Returns true whatever the delete outcome; createFileWithName may also create the app folder
     * as a side effect.
     */
    public static boolean clearTempFile() {
        File file = createFileWithName("temp");
        if (file != null) {
            file.delete();
        }
        return true;
    }

}
