/*
 * Moves media between the app's private directories, shared storage and the system media store.
 * Private directories come from Context.getDir on the application context and are created when
 * missing. New files are named from a prefix, the current time in milliseconds and an extension.
 * Raw byte copies go through copyStream, which closes both streams it is given; copyFileToStream
 * opens a file as the source, and bitmaps are written through saveBitmap or compressed straight
 * into a media-store row. Gallery saves split by Android version: older versions write to a public
 * directory path and then announce the file with a broadcast and a media scan, while newer
 * versions insert a MediaStore row and write through its Uri. clearUnusedFiles prunes the main
 * private directory against the photo paths kept in AppSettings.
 */
package com.ai.photoart.fx.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.settings.AppSettings;
import com.quametix.common.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class MediaFileUtils {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Names the main private directory and is also used as the subfolder name under the public
     * Pictures, Movies and Downloads directories and in RELATIVE_PATH, so changing it moves both
     * the private cache and gallery output.
     */
    private static final String dirName = StringDecoder.decode("", "");
    /**
     * Private directory used by copyToCacheDir, getSubDirPath and saveBitmapToSubDir;
     * clearUnusedFiles never lists it, so files here persist until removed elsewhere.
     */
    private static final String subDirName = StringDecoder.decode("", "");
    /**
     * Read only by getTempDirPath; createTempFilePath builds its paths under dirName instead.
     */
    private static final String tempDirName = StringDecoder.decode("", "");

    private static final String exportDirName = StringDecoder.decode("", "");

    /**
     * Passed to FileProvider.getUriForFile in notifyMediaStore, so it must match a FileProvider
     * authority the app declares or that call throws.
     */
    public static final String authority = AppSettings.key(StringDecoder.decode("", ""), "com.generator.art.ai.files");

    /**
     * Deletes every top-level entry of the main private directory whose absolute path is not in
     * AppSettings.getPhotoPaths, so any file a caller wants kept must be registered there under
     * exactly that absolute path. The photo paths are fetched again for each file. Any exception
     * is printed and swallowed, leaving the remaining files unchecked.
     */
    public static void clearUnusedFiles() {
        try {
            // 清空缓存文件夹里没有用的图片
            File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File[] files = cacheDir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, in which
            // case nothing is deleted.
            if (files != null) {
                for (File file : files) {
                    // The match is an exact string comparison. A file registered under a different
                    // spelling of the same path does not match and is deleted.
                    if (!AppSettings.getPhotoPaths(App.context()).contains(file.getAbsolutePath())) {
                        boolean deleted = file.delete();
                        if (deleted) {
                            StringBuilder path = new StringBuilder(StringDecoder.decode("", "")).append(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储视频文件
     *
     * @param context
     * @param file
     * @return 保存成功 true ，否则 false
     */
    public static boolean saveVideoToGallery(Context context, File file) {
        // Inserts a MediaStore.Video row described by buildVideoContentValues, then fills it by
        // one of two routes and returns the copy result; any exception outside the inner handlers
        // returns false.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            //设置属性
            ContentValues contentValues = buildVideoContentValues(file, System.currentTimeMillis());
            //插入相册
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            boolean saveSucc = false;
            // Writing through the row Uri is used only when the device runs Q or newer and the app
            // also targets Q or newer. Otherwise the file is copied directly into the public
            // Movies folder, and the row inserted above is still used for the final broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                try {
                    OutputStream fos = context.getContentResolver().openOutputStream(uri);
                    // copyFileToStream closes fos through copyStream when the source exists.
                    saveSucc = copyFileToStream(file.getPath(), fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The copy keeps the source file name, and FileOutputStream overwrites an existing
                // file of that name in Movies/dirName.
                String filePath = getPublicDirPath(Environment.DIRECTORY_MOVIES);
                File newFile = new File(filePath, file.getName());
                OutputStream fos = null;
                try {
                    fos = new FileOutputStream(newFile);
                    saveSucc = copyFileToStream(file.getPath(), fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The broadcast and scan run whether or not the copy succeeded.
                broadcastFileUpdate(newFile.getAbsolutePath(), context);
                scanMediaFile(newFile.getAbsolutePath(), context);
            }

            //新图库刷新
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setData(uri);
            context.sendBroadcast(intent);
            return saveSucc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the content behind uri into a new file in the main private directory and returns it,
     * or null if opening or copying throws. Two calls in the same millisecond get the same name,
     * and the later one overwrites the earlier.
     */
    public static File copyUriToCache(Context context, Uri uri) {
        File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + (StringDecoder.decode("", ""));
        File file = new File(cacheDir.getAbsolutePath(), fileName);

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            copyStream(inputStream, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;

    }

    /**
     * Inserts an Images row with two values, the path and the file's last-modified time, then
     * notifies observers of a FileProvider Uri for the file. It is reached only from the
     * older-version branches of saveBitmapToGallery and saveImageFromPath.
     */
    private static void notifyMediaStore(String path, Context context) {
        try {
            StringDecoder.decode("", "");
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode("", ""), path);
            values.put(StringDecoder.decode("", ""), new File(path).lastModified());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Uri externalUri = Uri.parse(StringDecoder.decode("", "") + path);
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for the authority; the catch below then skips notifyChange, but the row
            // insert has already happened.
            Uri uri = FileProvider.getUriForFile(context, authority, new File(path));

            context.getContentResolver().notifyChange(uri, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a broadcast whose data is the file: Uri of path; failures are printed and ignored.
     */
    private static void broadcastFileUpdate(String path, Context context) {
        try {
            StringDecoder.decode("", "");
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setData(Uri.fromFile(new File(path)));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to scan the single path with null MIME types, so the type is inferred
     * from the file. The completion callback does nothing, so callers return before the scan ends
     * and cannot see its result.
     */
    private static void scanMediaFile(String path, Context context) {
        try {
            StringDecoder.decode("", "");
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies in 1444-byte chunks until read returns -1, then closes both streams, so neither
     * stream may be used afterwards. An empty input still returns true. A 3000-byte file is
     * typically copied as writes of 1444, 1444 and 112 bytes. On an exception it returns false
     * before reaching the close calls.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[1444];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the file as the source and delegates to copyStream, which closes both streams. If the
     * file does not exist, it returns false without writing to or closing out, so the caller must
     * close out itself; every caller here does so through try-with-resources.
     */
    public static boolean copyFileToStream(String oldPath, OutputStream out) {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + oldPath);
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath);
                return copyStream(inStream, out);
            } else {
                String errorMsg = StringDecoder.decode("", "");
                String.format(errorMsg, oldPath);
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the source file's own extension for the copy.
     */
    public static String copyToCacheFile(String sFilePath) {
        return copyToCacheWithExt(sFilePath, null);
    }

    /**
     * Copies the file at sFilePath into the main private directory and returns the new absolute
     * path, or an empty string (not null) on any failure. An empty fileExt falls back to the
     * source's extension. On failure the target file that FileOutputStream created is left behind;
     * it is unregistered, so clearUnusedFiles deletes it later.
     */
    public static String copyToCacheWithExt(String sFilePath, String fileExt) {
        File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        if (TextUtils.isEmpty(fileExt)) {
            fileExt = FileUtils.getFileExtension(new File(sFilePath));
        }
        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + AppSettings.key(StringDecoder.decode("", ""), ".") + fileExt;
        File targetFile = new File(cacheDir.getAbsolutePath(), fileName);
        try {
            try (OutputStream out = new FileOutputStream(targetFile)) {
                boolean validFile = MediaFileUtils.copyFileToStream(sFilePath, out);
                // copyFileToStream is false when the source is missing or the copy throws.
                if (!validFile) {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return targetFile.getAbsolutePath();
    }

    /**
     * Same procedure as copyToCacheWithExt but always uses the source extension and writes into
     * the subDirName directory, which clearUnusedFiles does not prune.
     */
    public static String copyToCacheDir(String sFilePath) {
        File cacheDir = App.context().getDir(subDirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String ext = FileUtils.getFileExtension(new File(sFilePath));
        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + AppSettings.key(StringDecoder.decode("", ""), ".") + ext;
        File targetFile = new File(cacheDir.getAbsolutePath(), fileName);
        try {
            try (OutputStream out = new FileOutputStream(targetFile)) {
                boolean validFile = MediaFileUtils.copyFileToStream(sFilePath, out);
                if (!validFile) {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return targetFile.getAbsolutePath();
    }

    /**
     * Only builds a path in the main private directory; no file is created, and once the caller
     * writes one, it is subject to clearUnusedFiles unless registered.
     */
    public static String createCacheFilePath() {
        File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + AppSettings.key(StringDecoder.decode("", ""), ".mp4");
        File targetFile = new File(cacheDir.getAbsolutePath(), fileName);
        return targetFile.getAbsolutePath();
    }

    /**
     * Returns the export directory path, creating the directory if missing.
     */
    public static String getExportDirPath() {
        File exportDir = App.context().getDir(exportDirName, Context.MODE_PRIVATE);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        return exportDir.getAbsolutePath();
    }

    /**
     * Returns the same directory that clearUnusedFiles prunes and that the cache-copy methods
     * write to.
     */
    public static File getCacheDir() {
        File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns the public directory for type plus dirName, ending in a separator so callers can
     * append a bare file name. The directory is created if missing, but the mkdirs result does not
     * change the return, so a creation failure surfaces only when a caller writes.
     */
    public static String getPublicDirPath(String type) {
        String dir = Environment.getExternalStoragePublicDirectory(type).toString() + File.separator + dirName + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            boolean mkdir = dirFile.mkdirs();
            String path = StringDecoder.decode("", "") + dir + StringDecoder.decode("", "") + mkdir;
        }
        String path = StringDecoder.decode("", "") + dir;

        return dir;
    }

    /**
     * Returns the tempDirName directory path, creating it if missing.
     */
    public static String getTempDirPath() {
        File tempDir = App.context().getDir(tempDirName, Context.MODE_PRIVATE);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * Builds a path relative to shared storage under Pictures or Downloads, with a trailing
     * separator, without touching the filesystem. The gallery save methods build their own
     * RELATIVE_PATH, without the trailing separator.
     */
    public static String getRelativeDirPath(boolean isMoveToPicture) {
        if (isMoveToPicture) {
            return Environment.DIRECTORY_PICTURES + File.separator + dirName + File.separator;
        }
        return Environment.DIRECTORY_DOWNLOADS + File.separator + dirName + File.separator;
    }

    /**
     * Returns the subDirName directory path, creating it if missing.
     */
    public static String getSubDirPath() {
        File subDir = App.context().getDir(subDirName, Context.MODE_PRIVATE);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir.getAbsolutePath();
    }

    /**
     * Describes a video for a MediaStore insert. The display name and title are both the file
     * name. The MIME type is a fixed value rather than derived from the file. One timestamp fills
     * the taken, added and modified dates in whatever unit the caller passes; saveVideoToGallery
     * passes milliseconds. The size is file.length(), which is 0 for a missing file.
     */
    public static ContentValues buildVideoContentValues(File file, long dateTaken) {
        String displayName = file.getName();
        ContentValues values = new ContentValues();
        // the column names and the type are hidden strings; where blank, the platform's own names stand in
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.DISPLAY_NAME), displayName);
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.TITLE), displayName);
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.MIME_TYPE), AppSettings.key(StringDecoder.decode("", ""), "video/mp4"));
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.DATE_TAKEN), dateTaken);
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.DATE_ADDED), dateTaken);
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.DATE_MODIFIED), dateTaken);
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.SIZE), file.length());
        return values;
    }

    /**
     * Builds a path under the main private directory, not the tempDirName one, and creates no
     * file.
     */
    public static String createTempFilePath() {
        File tempDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + StringDecoder.decode("", "");
        File tempFile = new File(tempDir.getAbsolutePath(), fileName);
        return tempFile.getAbsolutePath();
    }

    /**
     * Copies uri into a new file, taking the extension, with its leading dot, from the path
     * returned by a one-column query on the uri. If the query fails, returns no row or gives a
     * path without a usable dot, the default extension stays. The directory name is decoded here
     * rather than taken from a field.
     */
    public static File copyUriToFile(Context context, Uri albumMediaUri) {
        File tempDir = App.context().getDir(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        
        String extension = StringDecoder.decode("", "");
        try {
            Cursor cursor = context.getContentResolver().query(albumMediaUri, new String[]{StringDecoder.decode("", "")}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String filePath = cursor.getString(0);
                        if (filePath != null) {
                            int extensionIndex = filePath.lastIndexOf('.');
                            // Requiring an index above 0 ignores a path whose only dot is its
                            // first character; for "/sdcard/DCIM/photo.jpg" the extension becomes
                            // ".jpg".
                            if (extensionIndex > 0) {
                                extension = filePath.substring(extensionIndex);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        }

        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + extension;
        File targetFile = new File(tempDir, fileName);
        
        try (InputStream inputStream = context.getContentResolver().openInputStream(albumMediaUri);
             OutputStream outputStream = new FileOutputStream(targetFile)) {
            // openInputStream may return null for some providers; the method then returns null,
            // but the empty target file has already been created.
            if (inputStream != null) {
                copyStream(inputStream, outputStream);
                return targetFile;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses image to pathName using mimeType's format and quality, the 0–100 value
     * Bitmap.compress takes. An Exception is recorded to Crashlytics and rethrown. An Error, such
     * as running out of memory, is recorded but not rethrown, so the caller sees a normal return
     * and the file may be incomplete.
     */
    public static void saveBitmap(Bitmap image, String pathName, ImageMimeType mimeType, int quality) throws Exception {
        // A null bitmap throws NullPointerException before any file is opened; callers' catch
        // blocks treat it like other exceptions.
        Objects.requireNonNull(image);
        try {
            File file = new File(pathName);
            FileOutputStream out = new FileOutputStream(file);
            image.compress(mimeType.getCompressFormat(),
                    quality, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } catch (Error e1) {
            e1.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
    }

    /**
     * Draws the bitmap onto a one-page PDF and writes it to the public Downloads/dirName folder
     * under a time-based name. On versions above Q it then announces the file and starts an
     * activity from an Intent built from decoded strings; that start needs an activity context,
     * because a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which is not set. The File
     * is returned even when writing failed.
     */
    public static File saveBitmapAsPdf(Context context, Bitmap bitmap) {
        File savePdfFile = new File(getPublicDirPath(Environment.DIRECTORY_DOWNLOADS) + System.currentTimeMillis() + StringDecoder.decode("", ""));
        try {
            // getPublicDirPath has already tried to create this directory; mkdir here creates only
            // that one level.
            if (!savePdfFile.getParentFile().exists()) {
                savePdfFile.getParentFile().mkdir();
            }
            if (!savePdfFile.exists()) {
                savePdfFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        PdfDocument document = new PdfDocument();

        try {
            // create a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);
            int x = 0, y = 0;
            // draw something on the page
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, x, y, paint);
            // finish the page
            document.finishPage(page);

            FileOutputStream fos = new FileOutputStream(savePdfFile);
            // writeTo must run before document.close, which releases the document's pages.
            document.writeTo(fos);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // close the document
        document.close();

        String path = savePdfFile.getAbsolutePath();
        // The check is strictly above Q, so on Q itself there is no broadcast, scan or activity
        // start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            broadcastFileUpdate(path, context);
            scanMediaFile(path, context);

            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.addCategory(StringDecoder.decode("", ""));
            intent.setType(StringDecoder.decode("", ""));
            context.startActivity(intent);
        }

        return savePdfFile;
    }

    /**
     * Up to and including Q, writes the bitmap into public Pictures/dirName and announces it three
     * ways, returning the absolute path even if compression failed, because saveBitmapToPath
     * swallows errors. On newer versions it inserts a row with a display name and relative path,
     * compresses into it at quality 100 and returns a path only if compress reports success,
     * otherwise null.
     */
    public static String saveBitmapToGallery(Context context, Bitmap image, ImageMimeType mimeType) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            File newFile = saveBitmapToPath(image, mimeType, getPublicDirPath(Environment.DIRECTORY_PICTURES) + System.currentTimeMillis() + mimeType.getExtension());

            //保存在媒体库
            notifyMediaStore(newFile.getAbsolutePath(), context);
            broadcastFileUpdate(newFile.getAbsolutePath(), context);
            scanMediaFile(newFile.getAbsolutePath(), context);
            return newFile.getAbsolutePath();
        }

        ContentResolver resolver = context.getContentResolver();
        String displayName = System.currentTimeMillis() + mimeType.getExtension();
        //数据表
        ContentValues values = new ContentValues();
        // The volume, column names and file mode are hidden strings; where blank, the platform's own names stand in.
        Uri external = MediaStore.Images.Media.getContentUri(AppSettings.key(StringDecoder.decode("", ""), MediaStore.VOLUME_EXTERNAL_PRIMARY));
        //图片名称
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.DISPLAY_NAME), displayName);
        //文件所在的相对路径
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.RELATIVE_PATH),
                Environment.DIRECTORY_PICTURES + File.separator + dirName);
        //在媒体库插入这条数据
        Uri insertUri = resolver.insert(external, values);
        boolean saveSucc = false;
        String saveFilePath = null;
        // The descriptor is closed by try-with-resources; fos wraps the same descriptor and is not
        // closed separately.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertUri, StringDecoder.decode("", ""), null)) {
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            saveSucc = image.compress(mimeType.getCompressFormat(), 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned path is rebuilt from the same pieces as the row's relative path and display
        // name rather than read back from the row, so it shows the requested name, not necessarily
        // the one the media store assigned.
        saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + dirName + File.separator + displayName;
        return saveSucc ? saveFilePath : null;
    }

    /**
     * Saves an existing image file to the gallery by copying its bytes unchanged, with the
     * extension chosen from the MIME type that BitmapUtils reports for the file. The version split
     * matches saveBitmapToGallery.
     */
    public static String saveImageFromPath(Context context, String localPath) {
        ImageMimeType mimeType = BitmapUtils.getFileMimeType(localPath);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            File newFile = new File(getPublicDirPath(Environment.DIRECTORY_PICTURES) + System.currentTimeMillis() + mimeType.getExtension());
            try (OutputStream out = new FileOutputStream(newFile)) {
                // The returned path does not depend on this result; only an exception while
                // opening or writing makes the method return null.
                copyFileToStream(localPath, out);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            //保存在媒体库
            notifyMediaStore(newFile.getAbsolutePath(), context);
            broadcastFileUpdate(newFile.getAbsolutePath(), context);
            scanMediaFile(newFile.getAbsolutePath(), context);
            return newFile.getAbsolutePath();
        }

        ContentResolver resolver = context.getContentResolver();
        String displayName = System.currentTimeMillis() + mimeType.getExtension();
        //数据表
        ContentValues values = new ContentValues();
        // The volume, column names and file mode are hidden strings; where blank, the platform's own names stand in.
        Uri external = MediaStore.Images.Media.getContentUri(AppSettings.key(StringDecoder.decode("", ""), MediaStore.VOLUME_EXTERNAL_PRIMARY));
        //图片名称
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.DISPLAY_NAME), displayName);
        //文件所在的相对路径
        values.put(AppSettings.key(StringDecoder.decode("", ""), MediaStore.MediaColumns.RELATIVE_PATH),
                Environment.DIRECTORY_PICTURES + File.separator + dirName);
        //在媒体库插入这条数据
        Uri insertUri = resolver.insert(external, values);

        boolean saveSucc = false;
        String saveFilePath = null;
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertUri, AppSettings.key(StringDecoder.decode("", ""), "w"), null)) {
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            // copyStream closes fos, and try-with-resources then closes the descriptor; the path
            // is returned only when this copy succeeded.
            saveSucc = copyFileToStream(localPath, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + dirName + File.separator + displayName;
        return saveSucc ? saveFilePath : null;
    }

    /**
     * Same as saveBitmapToCacheWithQuality at quality 100.
     */
    public static File saveBitmapToCache(Bitmap bitmap, ImageMimeType mimeType) {
        return saveBitmapToCacheWithQuality(bitmap, mimeType, 100);
    }

    /**
     * Writes the bitmap to a time-named file in the main private directory and returns that File
     * even if saving failed, so callers that need the content should check that the file exists
     * and is not empty. Unless registered with AppSettings, the file is removed by
     * clearUnusedFiles.
     */
    public static File saveBitmapToCacheWithQuality(Bitmap bitmap, ImageMimeType mimeType, int quality) {
        File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }


        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + mimeType.getExtension();
        File targetFile = new File(cacheDir.getAbsolutePath(), fileName);

        try {
            MediaFileUtils.saveBitmap(bitmap, targetFile.getAbsolutePath(), mimeType, quality);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String e = StringDecoder.decode("", "") + targetFile;
        return targetFile;
    }

    public static File copyUriToCacheDefault(Context context, Uri uri) {
        // With a null extension, copyUriWithExtension derives one from the uri path.
        return copyUriWithExtension(context, uri, null);
    }

    /**
     * Copies uri into the main private directory. When extension is empty, it takes the text after
     * the last dot of the uri path, without the dot, or keeps the default if there is none. For a
     * path ending "pic.png" the extension is "png"; for "/external/images/media/42" the default
     * stays. Returns null if opening or copying throws.
     */
    public static File copyUriWithExtension(Context context, Uri uri, String extension) {
        File cacheDir = App.context().getDir(dirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        if (TextUtils.isEmpty(extension)) {
            // 如果后缀为空，则尝试从uri中获取后缀，如果获取不到则使用默认后缀
            extension = StringDecoder.decode("", "");
            try {
                String path = uri.getPath();
                if (path != null && path.lastIndexOf(AppSettings.key(StringDecoder.decode("", ""), ".")) != -1) {
                    extension = path.substring(path.lastIndexOf(AppSettings.key(StringDecoder.decode("", ""), ".")) + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + AppSettings.key(StringDecoder.decode("", ""), ".") + extension;
        File targetFile = new File(cacheDir.getAbsolutePath(), fileName);

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(targetFile)) {
            // copyStream's result is not checked, so the file is returned whenever both streams
            // opened.
            copyStream(inputStream, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return targetFile;
    }

    /**
     * Creates only the immediate parent directory when missing, saves at quality 100 and returns
     * the File whether or not saving succeeded.
     */
    public static File saveBitmapToPath(Bitmap image, ImageMimeType mimeType, String path) {
        File newFile = new File(path);
        if (newFile.getParentFile() != null && !newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdir();
        }

        try {
            MediaFileUtils.saveBitmap(image, newFile.getAbsolutePath(), mimeType, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String e = StringDecoder.decode("", "") + newFile;
        return newFile;
    }

    /**
     * Like saveBitmapToCache, but into the subDirName directory, which clearUnusedFiles leaves
     * alone; the File is returned even if saving failed.
     */
    public static File saveBitmapToSubDir(Bitmap bitmap, ImageMimeType mimeType) {
        File cacheDir = App.context().getDir(subDirName, Context.MODE_PRIVATE);
        File fileDir = new File(cacheDir.getAbsolutePath());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String fileName = StringDecoder.decode("", "") + System.currentTimeMillis() + mimeType.getExtension();
        File targetFile = new File(cacheDir.getAbsolutePath(), fileName);

        try {
            MediaFileUtils.saveBitmap(bitmap, targetFile.getAbsolutePath(), mimeType, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String e = StringDecoder.decode("", "") + targetFile;
        return targetFile;
    }

}
