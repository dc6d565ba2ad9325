/*
 * Starts Android share, send and clipboard actions for text and files. File shares take the path
 * of the given Uri and turn it into a FileProvider content URI under fileAuthority. They pick a
 * MIME type from the file name through typeOf, then start either a chooser or one fixed package.
 * The shareVia methods and shareIfUriNotNull fill in default text and fixed package and message
 * strings, then call launchPackageShare. launchPackageShare checks that the package is installed,
 * waits 200 ms on a Handler and reports the outcome through ShareCallback. Several methods catch
 * and print failures instead of throwing them.
 */
package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ai.photoart.fx.settings.AppSettings;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.quametix.common.utils.ToastUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

public class ShareUtils {

    /**
     * Authority passed to FileProvider.getUriForFile; it must equal the authority of a
     * FileProvider declared in the manifest, or getUriForFile throws IllegalArgumentException.
     */
    public static final String fileAuthority = AppSettings.key(StringDecoder.decode("", ""), "com.generator.art.ai.files");

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        // String.valueOf turns a null text into the four characters null instead of failing.
        ClipData clip = ClipData.newPlainText(StringDecoder.decode("", ""), String.valueOf(text));
        clipboard.setPrimaryClip(clip);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null package name counts as not installed, and no query is made.
        if (packageName == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra package details; a missing package throws
            // NameNotFoundException, which leaves packageInfo null and gives false.
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void sendReportWithAttachment(@NonNull Context context, @Nullable File file) {
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setType(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), new String[]{StringDecoder.decode("", "")});
            intent.putExtra(StringDecoder.decode("", ""),
                    context.getString(R.string.unexpected_results_report_title) + StringDecoder.decode("", "")
                            + context.getString(R.string.app_name));
            intent.putExtra(StringDecoder.decode("", ""), "");
            if (file != null) {
                // The file must lie under a path the provider exposes, or getUriForFile throws and
                // the catch below abandons the whole send.
                Uri uri = FileProvider.getUriForFile(context, fileAuthority, file);
                intent.putExtra(StringDecoder.decode("", ""), uri);
            }
            // Read permission on the attachment is granted only on API 29 and later.
            if (Build.VERSION.SDK_INT  > 28) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // find apps that handle the selector intent
            final Intent selectorIntent = new Intent(StringDecoder.decode("", ""),
                    Uri.fromParts(StringDecoder.decode("", ""), "", null));
            // The query lists activities that can handle the selector intent. The first one with a
            // non-empty package name becomes the only allowed target of the real intent. If none
            // match, the intent stays open to any handler.
            final List<ResolveInfo> matchingApps = context.getPackageManager()
                    .queryIntentActivities(selectorIntent, 0);
            for (ResolveInfo resolveInfo : matchingApps) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (!TextUtils.isEmpty(activityInfo.packageName)) {
                    // target the first such app
                    intent.setPackage(activityInfo.packageName);
                    break;
                }
            }
            // A missing handler, like any earlier exception, is only printed; the caller gets no
            // signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean shareFileToPackage(Activity activity, String packageName, String subject,
            String extraText, Uri uri) {
        try {
            Intent shareIntent = new Intent(AppSettings.key(StringDecoder.decode("", ""), Intent.ACTION_SEND));
            // A null uri fails inside typeOf, ends in the catch and returns false.
            String fileType = typeOf(uri);
            // The two branches differ only in the key given to AppSettings.key; both pass the same
            // guessed type.
            if (uri != null && uri.toString().contains(StringDecoder.decode("", ""))) {
                shareIntent.setType(AppSettings.key(StringDecoder.decode("", ""), fileType));
            } else {
                shareIntent.setType(AppSettings.key(StringDecoder.decode("", ""), fileType));
            }

            // Only the path of the incoming Uri is used; it is wrapped again as a FileProvider
            // content URI, so the path must point to a file under a provider root.
            Uri fileUri = FileProvider.getUriForFile(activity, fileAuthority,
                    new File(uri.getPath()));
            shareIntent.putExtra(AppSettings.key(StringDecoder.decode("", ""), Intent.EXTRA_STREAM), fileUri);
            shareIntent.putExtra(AppSettings.key(StringDecoder.decode("", ""), Intent.EXTRA_SUBJECT), subject);
            shareIntent.putExtra(AppSettings.key(StringDecoder.decode("", ""), Intent.EXTRA_TEXT), extraText);
            // With the package fixed, startActivity throws ActivityNotFoundException when that app
            // has no matching activity, and the method returns false.
            shareIntent.setPackage(packageName);

            activity.startActivity(shareIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports through the callback: (false, false) when the package is missing, (true, false) when
     * the delayed share fails, and (true, true) when the share activity was started.
     */
    protected static void launchPackageShare(final Activity activity, final Uri uri,
            final String packageName, final String subject, final String extraText,
            final String sendText, final String notInstallText, final ShareCallback callback) {
        // target app missing: show a notice and stop
        if (!isPackageInstalled(activity, packageName)) {
            ToastUtils.showToast(activity, notInstallText, Toast.LENGTH_SHORT);
            if (callback != null) {
                callback.onResult(false, false);
            }
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread; the share then runs 200 ms later on that same
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!shareFileToPackage(activity, packageName, subject, extraText, uri)) {
                    ToastUtils.showToast(activity, sendText, Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true, false);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, true);
                    }
                }
            }
        }, 200);

    }

    public static void shareFile(final Context context, final Uri uri) {
        Intent shareIntent = new Intent(AppSettings.key(StringDecoder.decode("", ""), Intent.ACTION_SEND));
        // This stores the integer resource id under the decoded key, not the resolved text.
        shareIntent.putExtra(StringDecoder.decode("", ""), R.string.action_share);

        int currentApiVersion = Build.VERSION.SDK_INT;
        Uri fileUri = FileProvider.getUriForFile(context, fileAuthority,
                new File(uri.getPath()));
        shareIntent.putExtra(AppSettings.key(StringDecoder.decode("", ""), Intent.EXTRA_STREAM), fileUri);

        // The substring test only chooses which key goes to AppSettings.key for the type; the
        // guessed type is the same in both cases.
        boolean uriMatches = uri != null && uri.toString().contains(StringDecoder.decode("", ""));
        String fileType = typeOf(uri);
        if (uriMatches) {
            shareIntent.setType(AppSettings.key(StringDecoder.decode("", ""), fileType));
        } else {
            shareIntent.setType(AppSettings.key(StringDecoder.decode("", ""), fileType));
        }

        // On API 29 and later the content URI also becomes the intent data. setDataAndType
        // replaces the type set above with the one given here. Read permission is granted to the
        // receiving app.
        if (currentApiVersion > 28) {
            if (uriMatches){
                shareIntent.setDataAndType(fileUri, AppSettings.key(StringDecoder.decode("", ""), fileType));
            }else{
                shareIntent.setDataAndType(fileUri, AppSettings.key(StringDecoder.decode("", ""), fileType));
            }

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        if (context != null) {
            // The chooser is titled with the action_share string.
            context.startActivity(
                    Intent.createChooser(shareIntent, context.getString(R.string.action_share)));
        }
    }

    /**
     * Share Via First Target
     */
    public static void shareViaFirstTarget(final Activity activity, final Uri shareUri,
            String contentText, final ShareCallback callback) {
        String defaultText = activity.getString(R.string.action_share);
        // Falls back to the action_share string when contentText is null, then passes a fixed
        // package, subject, send-failure text and not-installed text to launchPackageShare.
        String shareText = contentText != null ? contentText : defaultText;
        launchPackageShare(activity, shareUri, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), shareText, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), callback);
    }

    /**
     * Share Via Second Target
     */
    public static void shareViaSecondTarget(final Activity activity, final Uri shareUri,
            String contentText, final ShareCallback callback) {
        String defaultText = activity.getString(R.string.action_share);
        String shareText = contentText != null ? contentText : defaultText;
        // Same flow as shareViaFirstTarget, with its own decoded package and message strings.
        launchPackageShare(activity, shareUri, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), shareText, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), callback);
    }

    /**
     * Share Via Third Target
     */
    public static void shareViaThirdTarget(final Activity activity, final Uri shareUri,
            String contentText, final ShareCallback callback) {
        String defaultText = activity.getString(R.string.action_share);
        String shareText = contentText != null ? contentText : defaultText;
        launchPackageShare(activity, shareUri, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), shareText, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), callback);
    }

    /**
     * Share Via Fourth Target
     */
    public static void shareViaFourthTarget(final Activity activity, final Uri shareUri,
            String contentText, final ShareCallback callback) {
        String defaultText = activity.getString(R.string.action_share);
        String shareText = contentText != null ? contentText : defaultText;
        launchPackageShare(activity, shareUri, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), shareText, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), callback);
    }

    /**
     * Share Via Fifth Target
     */
    public static void shareViaFifthTarget(final Activity activity, final Uri shareUri,
            String contentText, final ShareCallback callback) {
        String defaultText = activity.getString(R.string.action_share);
        String shareText = contentText != null ? contentText : defaultText;
        launchPackageShare(activity, shareUri, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), shareText, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), callback);
    }

    /**
     * Share only when the uri is not null
     */
    public static void shareIfUriNotNull(final Activity activity, final Uri shareUri,
            String contentText, final ShareCallback callback) {
        String defaultText = activity.getString(R.string.action_share);
        String shareText = contentText != null ? contentText : defaultText;
        // A null shareUri returns without calling the callback, so a caller waiting on it gets no
        // result.
        if (shareUri == null) {
            return;
        }
        launchPackageShare(activity, shareUri, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), shareText,
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                callback);
    }

    public static void shareText(final Context context, final String text){
        Intent intent = new Intent();
        intent.setAction(AppSettings.key(StringDecoder.decode("", ""), Intent.ACTION_SEND));
        // As in shareFile, the extra holds the integer resource id.
        intent.putExtra(StringDecoder.decode("", ""), R.string.action_share);
        intent.putExtra(AppSettings.key(StringDecoder.decode("", ""), Intent.EXTRA_TEXT), text);
        intent.setType(AppSettings.key(StringDecoder.decode("", ""), "text/plain"));
        context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.action_share)));
    }


    /** The file's media type by its name, where the hidden type names are blank; any type when the name tells none. */
    private static String typeOf(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.getPath());
        return type != null ? type : "*/*";
    }

    /**
     * launched tells whether the target package was installed; success tells whether the share
     * activity was started.
     */
    public interface ShareCallback {
        void onResult(boolean launched, boolean success);
    }
}
