/*
 * Activity result contract that maps a PhotoAction to the screen that carries it out and forwards
 * the rest of the chain. createIntent picks the target activity by comparing the action type with
 * keys built the same way as PhotoAction's constants. It attaches the action, pending list and
 * business type under the keys PhotoActionActivity reads. getSynchronousResult lets a
 * face-analysis step finish without launching when the input path matches a stored facial feature.
 * The instance is mutable: PhotoActionActivity resets its action, pending list and business type
 * before each synchronous attempt or launch.
 */
package com.ai.photoart.fx.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity;
import com.ai.photoart.fx.ui.camera.SimpleCameraActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoCropActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;

import java.util.ArrayList;
import java.util.Objects;

public class PhotoActionContract extends ActivityResultContract<String, String> {
    public static final String EXTRA_RESULT = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RESULT");

    @NonNull
    private PhotoAction action;
    @NonNull
    private ArrayList<PhotoAction> pendingActions;
    @Nullable
    private String businessType;

    protected PhotoActionContract(@NonNull PhotoAction action, @NonNull ArrayList<PhotoAction> pendingActions) {
        this.action = action;
        this.pendingActions = pendingActions;
    }

    /**
     * Each type is wrapped with obtain in argument order. Calling with no pending types gives an
     * empty list, never null.
     */
    public static PhotoActionContract fromEntry(@NonNull EntryType entryType, @PhotoAction.ActionType String... pendingActionType) {
        ArrayList<PhotoAction> pendingActions = new ArrayList<>();
        for (String t : pendingActionType) {
            pendingActions.add(PhotoAction.obtain(t));
        }
        return new PhotoActionContract(PhotoAction.entry(entryType), pendingActions);
    }

    /**
     * Same as fromEntry, except the first action is the given type instead of one derived from an
     * EntryType.
     */
    public static PhotoActionContract fromAction(@PhotoAction.ActionType String actionType, @PhotoAction.ActionType String... pendingActionType) {
        ArrayList<PhotoAction> pendingActions = new ArrayList<>();
        for (String t : pendingActionType) {
            pendingActions.add(PhotoAction.obtain(t));
        }
        return new PhotoActionContract(PhotoAction.obtain(actionType), pendingActions);
    }

    @Override
    public final String parseResult(int resultCode, @Nullable Intent intent) {
        // A non-OK code or a missing Intent gives null, and so does RESULT_OK without the result
        // extra.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getStringExtra(EXTRA_RESULT);
        }
        return null;
    }

    public void setAction(@NonNull PhotoAction action) {
        this.action = action;
    }

    public void setPendingActions(@NonNull ArrayList<PhotoAction> pendingActions) {
        this.pendingActions = pendingActions;
    }

    public void setBusinessType(@Nullable String businessType) {
        this.businessType = businessType;
    }

    @NonNull
    @Override
    public final Intent createIntent(@NonNull Context context, String input) {
        Intent intent = new Intent();
        String actionType = action.getActionType();
        // Example: a type built from "crop_custom_body" falls through to the crop branch and opens
        // PhotoCropActivity with the input attached. Album and camera steps receive no input
        // string.
        if (AppSettings.key(StringDecoder.decode("", ""), "pick_album").equals(actionType)) {
            intent.setClass(context, PhotoSelectActivity.class);
        } else if (AppSettings.key(StringDecoder.decode("", ""), "take_camera").equals(actionType)) {
            intent.setClass(context, SimpleCameraActivity.class);
        } else if (AppSettings.key(StringDecoder.decode("", ""), "analysis_face").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "analysis_body").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "analysis_body_x").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "analysis_x").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "analysis_body_group").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "analysis_body_couple").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "analysis_body_single").equals(actionType)) {
            intent.setClass(context, AnalysisFaceActivity.class);
            intent.putExtra(StringDecoder.decode("", ""), input);
        } else if (AppSettings.key(StringDecoder.decode("", ""), "crop_normal").equals(actionType)
                || AppSettings.key(StringDecoder.decode("", ""), "crop_custom_body").equals(actionType)) {
            intent.setClass(context, PhotoCropActivity.class);
            intent.putExtra(StringDecoder.decode("", ""), input);
        } else {
            // Any other type leaves the Intent without a target class; only the extras below are
            // added.
            StringDecoder.decode("", "");
        }

        // These keys are built by the same expressions as PhotoActionActivity's EXTRA_ constants,
        // so the started activity's restoreState finds them.
        intent.putExtra(AppSettings.key(StringDecoder.decode("", ""), "EXTRA_ACTION"), action);
        intent.putParcelableArrayListExtra(AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PENDING_ACTIONS"), pendingActions);
        intent.putExtra(AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BUSINESS_TYPE"), businessType);
        return intent;
    }

    @Nullable
    @Override
    public final SynchronousResult<String> getSynchronousResult(@NonNull Context context, String input) {
        // Only the face-analysis type can complete without an activity; every other type returns
        // null, which makes the caller launch createIntent's target.
        String actionType = action.getActionType();
        if (AppSettings.key(StringDecoder.decode("", ""), "analysis_face").equals(actionType)) {
            // The first stored feature whose photo path equals the input is saved and the input is
            // returned unchanged. Example: input "/a.jpg" matching a stored feature's path yields
            // "/a.jpg" without starting AnalysisFaceActivity.
            for (FacialFeature facialFeature : AppSettings.getFacialFeatures(context)) {
                if (Objects.equals(facialFeature.getPhotoPath(), input)) {
                    AppSettings.getInstance().saveFacialFeature(context, facialFeature);
                    return new SynchronousResult<>(input);
                }
            }
        }

        // A null SynchronousResult tells the AndroidX contract machinery and launchPendingActions
        // that a real launch is needed.
        return null;
    }
}
