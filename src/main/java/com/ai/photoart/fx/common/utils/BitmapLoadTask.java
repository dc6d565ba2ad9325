/*
 * Loads a list of image Uris into ARGB_8888 bitmaps on a background thread through AsyncTask,
 * rotating each one by its stored orientation and optionally scaling it to a fixed size. Callers
 * set the Uris, target size, request code and listener before execute. onPreExecute reports the
 * start, doInBackground runs each stored Uri through loadBitmap, and onPostExecute hands the
 * collected list and the request code to the listener. Orientation comes from EXIF data for one
 * Uri scheme, and for another from a content-resolver column lookup that maps document-provider
 * Uris to MediaStore tables by authority. Failed loads are skipped, so the result can be shorter
 * than the input.
 */
package com.ai.photoart.fx.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class BitmapLoadTask extends AsyncTask<ArrayList<Uri>, Void, ArrayList<Bitmap>> {

    private String logTag = StringDecoder.decode("", "");

    public interface BitmapLoadListener {
        void onBitmapsLoaded(ArrayList<Bitmap> bitmaps, int requestCode);

        void onLoadStart(int requestCode);

        void onLoadFailed(int requestCode);
    }

    /**
     * If either dimension is zero, the final scaling step is skipped. The larger of the two also
     * caps the decode size, and the screen width is used instead when both are zero.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    private int maxFileBytes = 5 * 1024 * 1024;

    private ArrayList<Uri> sourceUris;
    /**
     * Grows across loadAllBitmaps and is the same list object that is passed to onBitmapsLoaded.
     */
    private ArrayList<Bitmap> loadedBitmaps = new ArrayList<>();

    private BitmapLoadListener listener;

    /**
     * Passed back in each listener callback so that one listener can tell tasks apart.
     */
    private int requestCode = 0;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setTargetSize(int w, int h) {
        targetWidth = w;
        targetHeight = h;
    }

    public void setListener(BitmapLoadListener delegate) {
        listener = delegate;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        return loadAllBitmaps(sourceUris);
    }

    /**
     * Returns the string in the single projected column of the first matching row, or null when
     * the query gives no cursor or no rows. The cursor is closed in finally even if
     * getColumnIndexOrThrow throws.
     */
    public String queryDataPath(Context context, Uri uri, String selection,
                                String[] selectionArgs) {
        StringDecoder.decode("", "");
        Cursor cursor = null;
        final String column = StringDecoder.decode("", "");
        final String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * These four checks each compare the Uri authority with a fixed decoded string; a null
     * authority gives false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return StringDecoder.decode("", "").equals(uri.getAuthority());
    }


    public static boolean isDownloadsDocument(Uri uri) {
        return StringDecoder.decode("", "").equals(uri.getAuthority());
    }


    public static boolean isMediaDocument(Uri uri) {
        return StringDecoder.decode("", "").equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return StringDecoder.decode("", "").equals(uri.getAuthority());
    }


    /**
     * Returns -1 when nothing matches or any exception is thrown. A non-document Uri is queried on
     * its own provider. For a document Uri the id is split, and split[1] is used as the selection
     * argument against a MediaStore table chosen by authority and, for media documents, by the
     * type in split[0]. The value is later used directly as a rotation angle by loadBitmap, unlike
     * the EXIF path, which converts through exifOrientationToAngle.
     */
    public static int getExifOrientation(final Context context, final Uri uri) {
        int exifOrientation = -1;
        try {
            if (!DocumentsContract.isDocumentUri(context, uri)) {
                exifOrientation = queryOrientation(context, uri);
            } else if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode("", ""));
                final String selection = StringDecoder.decode("", "");
                final String[] selectionArgs = new String[] {
                     split[1]
                };
                exifOrientation = queryOrientationWithSelection(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);

            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Long.valueOf throws NumberFormatException for a non-numeric id, and the outer
                // catch turns that into -1.
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse(StringDecoder.decode("", "")), Long.valueOf(id));
                exifOrientation = queryOrientationWithSelection(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode("", ""));
                final String type = split[0];

                Uri mediaUri = null;
                if (StringDecoder.decode("", "").equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode("", "").equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode("", "").equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                StringDecoder.decode("", "");
                final String selection = StringDecoder.decode("", "");
                final String[] selectionArgs = new String[] {
                        split[1]
                };
                exifOrientation = queryOrientationWithSelection(context, mediaUri, selection, selectionArgs);
            }
        } catch (Exception ignored) {}
        return exifOrientation;
    }

    /**
     * Reads column 0 of the first row as an int, returning -1 for a null cursor or an empty
     * result. The cursor is closed in finally.
     */
    public static int queryOrientationWithSelection(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(
                contentUri,
                new String[]{StringDecoder.decode("", "")},
                selection,
                selectionArgs,
                null
        );

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }


    /**
     * Works like queryOrientationWithSelection without a filter, so it reads the first row the
     * provider returns for photoUri.
     */
    protected static int queryOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(
                photoUri,
                new String[]{StringDecoder.decode("", "")},
                null,
                null,
                null
        );

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    public ArrayList<Uri> getSourceUris() {
        return sourceUris;
    }

    public BitmapLoadListener getListener() {
        return listener;
    }

    @Override
    protected void onPreExecute() {
        StringDecoder.decode("", "");
        if (listener != null) {
            listener.onLoadStart(requestCode);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> cropedBitmaps) {
        StringDecoder.decode("", "");

        if (listener != null) {
            listener.onBitmapsLoaded(cropedBitmaps, requestCode);
        }
    }

    /**
     * Maps the EXIF rotation constants to degrees; for example, ORIENTATION_ROTATE_270 gives 270.
     * Any other value, including normal, flipped or undefined orientations, gives 0.
     */
    public static int exifOrientationToAngle(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Reverses exifOrientationToAngle for exactly 0, 90, 180 and 270. Any other float, such as 45
     * or 360, falls back to ORIENTATION_NORMAL.
     */
    public static int angleToExifOrientation(float angle) {
        if (angle == 0) {
            return ExifInterface.ORIENTATION_NORMAL;
        } else if (angle == 90) {
            return ExifInterface.ORIENTATION_ROTATE_90;
        } else if (angle == 180) {
            return ExifInterface.ORIENTATION_ROTATE_180;
        } else if (angle == 270) {
            return ExifInterface.ORIENTATION_ROTATE_270;
        } else {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Copies the elements into the task's own list, so later changes to the caller's list don't
     * affect loading. A null argument makes addAll throw.
     */
    public void setSourceUris(ArrayList<Uri> sourceUris) {
        if (this.sourceUris == null) {
            this.sourceUris = new ArrayList<>();
        }

        this.sourceUris.clear();
        this.sourceUris.addAll(sourceUris);
    }

    /**
     * Calls loadBitmap on each stored Uri in order and keeps only non-null results, so a failed
     * Uri is dropped rather than leaving a gap.
     */
    private ArrayList<Bitmap> loadAllBitmaps(ArrayList<Uri> uris) {
        Bitmap bitmap;
        for (int i = 0; i < sourceUris.size(); i++) {
            bitmap = loadBitmap(sourceUris.get(i));
            if (bitmap != null) {
                loadedBitmaps.add(bitmap);
            }
        }
        return loadedBitmaps;
    }

    /**
     * Returns null if decoding or any later step throws, and that exception is reported to
     * Crashlytics. Orientation stays -1, meaning no rotation, when the scheme is empty or matches
     * neither branch.
     */
    public Bitmap loadBitmap(Uri uri) {
        int orientation = -1;
        final String scheme = uri.getScheme();
        StringBuilder sb = new StringBuilder();
        sb.append(logTag).append(StringDecoder.decode("", "")).append(scheme);
        if (!TextUtils.isEmpty(scheme)) {
            // For this scheme, the Uri path is opened as a file to read EXIF, and the tag is
            // converted to degrees. On failure the orientation stays -1.
            if (scheme.equalsIgnoreCase(StringDecoder.decode("", ""))) {
                try {
                    ExifInterface exif = new ExifInterface(uri.getPath());
                    int orientationEXIF = exif.getAttributeInt(StringDecoder.decode("", ""), ExifInterface.ORIENTATION_NORMAL);
                    orientation = exifOrientationToAngle(orientationEXIF);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (scheme.equalsIgnoreCase(StringDecoder.decode("", ""))) {
                orientation = getExifOrientation(App.context(), uri);
            }
        }

        new StringBuilder().append(StringDecoder.decode("", "")).append(uri.toString());

        Bitmap resultBitmap = null;
        try {
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(orientation);
            // Sets the decode size limit. For example, a 1080x1920 target gives 1920, and with no
            // target set the screen width is used.
            int maxWidth = Math.max(targetWidth, targetHeight);
            if (maxWidth <= 0) {
                maxWidth = IntroCatalog.SCREEN_WIDTH_PX;
            }
            // Two separate streams are opened on the same Uri and both are passed to
            // decodeSampledStream.
            Bitmap temp = BitmapUtils.decodeSampledStream(App.context().getContentResolver().openInputStream(uri),
                    App.context().getContentResolver().openInputStream(uri),
                    maxWidth);
            // Converting here gives every returned bitmap the same pixel config, and the copy is
            // mutable.
            if (temp.getConfig() != Bitmap.Config.ARGB_8888) {
                temp = temp.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Both -1 (unknown) and 0 skip rotation.
            if (orientation != -1 && orientation != 0) {
                Matrix matrix = new Matrix();
                // The pivot point doesn't change the result's position, because createBitmap with
                // a matrix shifts the output to fit the transformed bounds. For 90 or 270 degrees,
                // the width and height swap.
                matrix.setRotate(orientation, temp.getWidth(), temp.getHeight());
                temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            }

            // Scales only when both target dimensions are positive and differ from the current
            // size, and does not keep the aspect ratio. For example, a 1500x2000 bitmap with a
            // 1080x1080 target becomes 1080x1080.
            if (targetWidth > 0 && targetHeight > 0 && (temp.getWidth() != targetWidth || temp.getHeight() != targetHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(temp, targetWidth, targetHeight, true);
                // createScaledBitmap can return the same object when no scaling happens, and
                // recycling it then would destroy the result.
                if (scaledBitmap != temp) {
                    temp.recycle();
                }
                temp = scaledBitmap;
            }

            resultBitmap = temp;

            int width = resultBitmap.getWidth();
            int height = resultBitmap.getHeight();

            new StringBuilder().append(StringDecoder.decode("", "")).append(width)
                    .append(StringDecoder.decode("", "")).append(height);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return resultBitmap;
    }
}
