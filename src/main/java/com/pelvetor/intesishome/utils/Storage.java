/*
 * Provides small file helpers: checking external storage state, locating and listing the app's
 * internal files directory, copying one file onto another, and saving content behind a Uri into a
 * directory. saveMailAttachment takes the file name from getContentName and rejects any name whose
 * resolved path leaves the target directory. Errors are logged or printed and never thrown, so the
 * copy methods give the caller no sign of success.
 */
package com.pelvetor.intesishome.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Storage {

    /**
     * Returns true only when external storage is mounted read-write; a read-only mount or any
     * other state returns false, since both flags must be set.
     */
    public static boolean initExternalStorage() {
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * listFiles returns null when the directory cannot be read, so callers must check for null.
     */
    public static File[] getAppDataFiles(Context context) {
        return new File(getAppDataPath(context)).listFiles();
    }

    /**
     * This is internal app storage from getFilesDir, not external storage.
     */
    public static String getAppDataPath(Context context) {
        return context.getFilesDir().toString();
    }

    /**
     * Because the method is static synchronized, copies run one at a time on the class lock. With
     * append true the source is added to the end of dtFile; otherwise dtFile is overwritten.
     */
    synchronized public static void copyfile(String srFile, String dtFile, boolean append) {
        File f1 = new File(srFile);
        File f2 = new File(dtFile);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(f1);
            out = new FileOutputStream(f2, append);

            byte[] buf = new byte[256];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            System.out.println("File copied.");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Close
            if (in != null) {
                // Each stream is closed in its own try, so a failure closing the input does not
                // skip closing the output.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the DISPLAY_NAME from the first row the resolver gives for uri, or null when that
     * column is missing.
     */
    public static String getContentName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (nameIndex >= 0) {
            return cursor.getString(nameIndex);
        } else {
            return null;
        }
    }

    /**
     * Copies the content at uri into filePath under its display name; if the Uri cannot be opened,
     * the error is logged and no file is created.
     */
    public static void saveMailAttachment(Context context, Uri uri, String filePath) {
        ContentResolver cr;
        InputStream in;
        try {
            cr = context.getContentResolver();
            in = cr.openInputStream(uri);
        } catch (Exception e) {
            Logger.e("StorageUtils", e.toString());
            return;
        }
        if (in == null) {
            return;
        }
        OutputStream out = null;
        try {
            byte[] buf = new byte[256];
            int len;

            String contentName = getContentName(cr, uri);

            File target = new File(filePath + "/" + contentName);
            String basePath = new File(filePath + "/").getCanonicalPath();
            // The separator is added so the prefix test matches whole directory names; for a base
            // of /data/files, a target at /data/files2/x would otherwise pass.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // For a base of /data/files, a name such as "../x" resolves to /data/x, fails this
            // test and is logged by the catch below, and nothing is written.
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid attachment name: " + contentName);
            }

            out = new FileOutputStream(target);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception ex) {
            Logger.e("StorageUtils", ex.toString());
        } finally {
            // Close
            try {
                // in is non-null when this point is reached, so the input stream is closed in
                // every case.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
