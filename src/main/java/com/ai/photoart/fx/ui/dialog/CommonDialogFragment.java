/*
 * Builds and shows one reusable info or confirm dialog whose content is set by many static
 * factories. Each factory creates a new fragment, fills its private fields with resource ids,
 * strings and flags, and calls show(). onCreateView later reads those fields: a zero id or null
 * string hides the matching view, and an ad layout may be inflated. Button taps call the caller's
 * Callback and then dismiss, and onDismiss sends one last onDismiss to the same Callback. Every
 * factory catches an exception from show() and only prints it, so a failed show produces no
 * callback.
 */
package com.ai.photoart.fx.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogCommonBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.generator.art.ai.R;
import com.vellaria.ad.view.NativeView;
import com.vellaria.ad.view.NativeViewMulti;

public class CommonDialogFragment extends BaseDialogFragment {

    /**
     * Drawable id for the top image; 0, the default, makes onCreateView hide the image view.
     */
    private int imageRes;
    /**
     * A non-zero titleRes wins over title. The title string is used only when titleRes is 0, and
     * the title view is hidden when both are missing.
     */
    private int titleRes;
    private String title;
    /**
     * Same rule as the title: descRes wins, then desc, otherwise the description view is hidden.
     */
    private int descRes;
    private String desc;
    /**
     * Button labels are string resource ids, not text; 0 hides that button entirely.
     */
    private int okText;
    private int cancelText;
    /**
     * When true, onCreateView gives both button ids to the flow helper so they are laid out as one
     * group. When false, the layout's own arrangement is kept.
     */
    private boolean stackButtons;
    /**
     * Only showReportDialog can set this to true; every other path leaves the close button hidden.
     */
    private boolean closeVisible;
    /**
     * May be null, and each use checks for null before calling it.
     */
    private Callback callback;
    private NativeView nativeView;
    private NativeViewMulti nativeViewMulti;
    /**
     * Layout inflated into the ad container; 0, the default, means no ad is shown.
     */
    private int adLayoutRes;
    /**
     * Only showNativeAdDialog sets this; a null or empty value leaves the ad view's entrance
     * unchanged.
     */
    private String nativeEntrance;

    /**
     * Set in onCreateView, so it is null until then; onDestroyView checks it for that reason.
     */
    private DialogCommonBinding binding;

    /**
     * Assumes that OK is discard, close hidden
     */
    public static void showResDialog(FragmentManager fragmentManager, int titleRes, int descRes,
                                     Callback callback) {
        // show() commits a fragment transaction and can throw, for example after the
        // FragmentManager has saved its state. Here the exception is printed and swallowed, and
        // the caller gets no signal.
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 0;
            commonDialogFragment.titleRes = titleRes;
            commonDialogFragment.descRes = descRes;
            commonDialogFragment.okText = R.string.discard;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows two strings with a single "got it" button and no callback, so a tap only dismisses the
     * dialog.
     */
    public static void showSimpleDialog(FragmentManager fragmentManager, String title, String desc) {
        showTextDialog(fragmentManager, title, desc, null);
    }

    /**
     * titleRes and descRes are zeroed so the passed strings are used; cancelText 0 leaves only the
     * OK button.
     */
    public static void showTextDialog(FragmentManager fragmentManager, String title, String desc,
                                      Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 0;
            commonDialogFragment.titleRes = 0;
            commonDialogFragment.descRes = 0;
            commonDialogFragment.okText = R.string.got_it;
            commonDialogFragment.cancelText = 0;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.callback = callback;
            commonDialogFragment.title = title;
            commonDialogFragment.desc = desc;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * imageRes, titleRes and descRes keep their default of 0, so there is no image and the strings
     * are shown. The simple ad layout is inflated for users without VIP, and the entrance is
     * passed to it.
     */
    public static void showNativeAdDialog(FragmentManager fragmentManager, String title, String desc,
                                          @StringRes int okText, @StringRes int cancelText,
                                          String nativeEntrance,
                                          Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.okText = okText;
            commonDialogFragment.cancelText = cancelText;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = R.layout.ad_layout_dialog_simple;
            commonDialogFragment.nativeEntrance = nativeEntrance;
            commonDialogFragment.callback = callback;
            commonDialogFragment.title = title;
            commonDialogFragment.desc = desc;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * titleRes and descRes stay 0, so the passed strings fill the texts under the caller's image,
     * and both buttons are stacked.
     */
    public static void showTopImageDialog(FragmentManager fragmentManager, @DrawableRes int imageRes,
                                          String title, String desc,
                                          @StringRes int okText, @StringRes int cancelText,
                                          Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = imageRes;
            commonDialogFragment.okText = okText;
            commonDialogFragment.cancelText = cancelText;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.title = title;
            commonDialogFragment.desc = desc;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button is only shown when reload is offered
     */
    public static void showReportDialog(FragmentManager fragmentManager, boolean reload,
                                        Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165733;
            commonDialogFragment.titleRes = R.string.report;
            commonDialogFragment.descRes = R.string.unexpected_results_report_desc;
            commonDialogFragment.okText = R.string.report;
            // With reload, the cancel button reads "reload" and the close button appears as a
            // third exit through onClose. Without it, cancel is a plain cancel and there is no
            // close button.
            commonDialogFragment.cancelText = reload ? R.string.reload : R.string.cancel;
            commonDialogFragment.closeVisible = reload;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Example, showGenerationTipsDialog: imageRes 0 hides the image, both text ids are set so
        // both texts show, okText shows "got it", and cancelText 0 hides cancel.
        binding = DialogCommonBinding.inflate(inflater, container, false);
        if (imageRes != 0) {
            binding.ivTop.setImageResource(imageRes);
        } else {
            binding.ivTop.setVisibility(View.GONE);
        }
        if (titleRes != 0) {
            binding.tvTitle.setText(titleRes);
        } else if (title != null) {
            binding.tvTitle.setText(title);
        } else {
            binding.tvTitle.setVisibility(View.GONE);
        }
        if (descRes != 0) {
            binding.tvDesc.setText(descRes);
        } else if (desc != null) {
            binding.tvDesc.setText(desc);
        } else {
            binding.tvDesc.setVisibility(View.GONE);
        }
        if (okText != 0) {
            binding.btnOk.setText(okText);
        } else {
            binding.btnOk.setVisibility(View.GONE);
        }
        if (cancelText != 0) {
            binding.btnCancel.setText(cancelText);
        } else {
            binding.btnCancel.setVisibility(View.GONE);
        }

        // Only the ids are handed over. A hidden button stays GONE and still takes no space.
        if (stackButtons) {
            binding.flowButton.setReferencedIds(new int[]{
                    binding.btnOk.getId(), binding.btnCancel.getId()
            });
        }

        binding.btnClose.setVisibility(closeVisible ? View.VISIBLE : View.GONE);

        // The listener is attached even when the button is hidden, which is harmless because a
        // GONE view receives no taps.
        binding.btnClose.setOnClickListener(this::onCloseClicked);

        // Ad
        if (adLayoutRes != 0) {
            // The ad is inflated only for users without VIP, so VIP users see an empty ad
            // container.
            if (!AppSettings.hasVip(getContext())) {
                // With attachToRoot true, inflate returns the root it was given, so adContainer is
                // binding.adContainer itself. The loop therefore scans that container's direct
                // children.
                ViewGroup adContainer = (ViewGroup) inflater.inflate(adLayoutRes, binding.adContainer, true);
                // The first direct child of either native type wins, and the break stops the
                // search, so this pass sets at most one of the two fields.
                for (int i = 0; i < adContainer.getChildCount(); i++) {
                    View child = adContainer.getChildAt(i);
                    if (child instanceof NativeView) {
                        nativeView = (NativeView) child;
                        break;
                    }
                    if (child instanceof NativeViewMulti) {
                        nativeViewMulti = (NativeViewMulti) child;
                        break;
                    }
                }

                // The entrance goes to whichever native view the loop found. An empty entrance, as
                // from the discard factories, leaves the ad view's own setting in place.
                if (!TextUtils.isEmpty(nativeEntrance)) {
                    if (nativeViewMulti != null) {
                        nativeViewMulti.setShowEntrance(nativeEntrance);
                    }
                    if (nativeView != null) {
                        nativeView.setShowEntrance(nativeEntrance);
                    }
                }
            }
        }

        // OK and cancel listeners are attached after the ad setup, and each one calls its Callback
        // method before dismissing.
        binding.btnOk.setOnClickListener(this::onConfirmClicked);
        binding.btnCancel.setOnClickListener(this::onCancelClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            // Clears the ad views when the fragment's view goes away, before super tears the view
            // down.
            binding.adContainer.removeAllViews();
        }

        if (nativeView != null) {
            nativeView.removeAllViews();
        }

        if (nativeViewMulti != null) {
            nativeViewMulti.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * Calls onClose first, then dismisses. dismissAllowingStateLoss does not throw when state has
     * already been saved, so a late tap cannot crash.
     */
    private void onCloseClicked(View view) {
        if (callback != null) {
            callback.onClose();
        }
        dismissAllowingStateLoss();
    }

    /**
     * A tap on OK gives onConfirm, then onDismiss through onDismiss below.
     */
    private void onConfirmClicked(View view) {
        if (callback != null) {
            callback.onConfirm();
        }
        dismissAllowingStateLoss();
    }

    /**
     * A tap on cancel gives onCancel, then onDismiss.
     */
    private void onCancelClicked(View view) {
        if (callback != null) {
            callback.onCancel();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal. A button tap therefore reaches the Callback twice, while any
        // other kind of dismissal reaches it only through onDismiss.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    // ---- For Special Dialogs ----

    public static void showBrushHintDialog(FragmentManager fragmentManager,
                                           @StringRes int okText,
                                           Callback callback) {
        // Title only, with no description; the caller picks the single button's label.
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165725;
            commonDialogFragment.titleRes = R.string.brush_over_area_to_change;
            commonDialogFragment.descRes = 0;
            commonDialogFragment.okText = okText;
            commonDialogFragment.cancelText = 0;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete confirmation with stacked "delete" and "cancel" buttons. onConfirm means delete.
     */
    public static void showDeleteConfirmDialog(FragmentManager fragmentManager,
                                               Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165726;
            commonDialogFragment.titleRes = R.string.remove_generate_history_tips;
            commonDialogFragment.descRes = 0;
            commonDialogFragment.okText = R.string.action_delete;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * error must be a string resource id because it becomes descRes; passing 0 hides the
     * description.
     */
    public static void showErrorDialog(FragmentManager fragmentManager,
                                       int error,
                                       Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165727;
            commonDialogFragment.titleRes = R.string.error;
            commonDialogFragment.descRes = error;
            commonDialogFragment.okText = R.string.ok;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.cancelText = 0;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buttons sit side by side. OK means re-upload and cancel means delete, so callers must
     * treat onCancel as the delete action.
     */
    public static void showExpiredDialog(FragmentManager fragmentManager, Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165729;
            commonDialogFragment.titleRes = R.string.expired;
            commonDialogFragment.descRes = R.string.expired_desc;
            commonDialogFragment.okText = R.string.re_upload;
            commonDialogFragment.cancelText = R.string.action_delete;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the discard ad layout but sets no entrance, so the ad view keeps its own entrance.
     */
    public static void showDiscardPhotoDialog(FragmentManager fragmentManager, Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165727;
            commonDialogFragment.titleRes = R.string.discard_photo;
            commonDialogFragment.descRes = R.string.discard_photo_desc;
            commonDialogFragment.okText = R.string.discard;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = R.layout.ad_layout_dialog_discard;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies title, description and OK label ids, and the second button is always
     * "cancel".
     */
    public static void showThreeArgDialog(FragmentManager fragmentManager, int title, int desc,
                                          int okText, Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165727;
            commonDialogFragment.titleRes = title;
            commonDialogFragment.descRes = desc;
            commonDialogFragment.okText = okText;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No callback, so "got it" just closes the dialog.
     */
    public static void showGenerationTipsDialog(FragmentManager fragmentManager) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 0;
            commonDialogFragment.titleRes = R.string.tips_for_generation;
            commonDialogFragment.descRes = R.string.text_dream_or_choose_style;
            commonDialogFragment.okText = R.string.got_it;
            commonDialogFragment.cancelText = 0;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = null;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the generation tips dialog, with the fixed image and no callback.
     */
    public static void showInappropriateDialog(FragmentManager fragmentManager) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165727;
            commonDialogFragment.titleRes = R.string.inappropriate_tips_title;
            commonDialogFragment.descRes = R.string.inappropriate_tips_desc;
            commonDialogFragment.okText = R.string.got_it;
            commonDialogFragment.cancelText = 0;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = null;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as showDiscardPhotoDialog, including the ad layout, with different texts.
     */
    public static void showImageCloseDialog(FragmentManager fragmentManager, Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 2131165727;
            commonDialogFragment.titleRes = R.string.image_close_dialog_title;
            commonDialogFragment.descRes = R.string.image_close_dialog_tip;
            commonDialogFragment.okText = R.string.discard;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = R.layout.ad_layout_dialog_discard;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No image. Every text is a caller-supplied id, and any id of 0 hides its view.
     */
    public static void showTwoButtonDialog(FragmentManager fragmentManager, int titleRes, int descRes,
                                           @StringRes int okText, @StringRes int cancelText,
                                           Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = 0;
            commonDialogFragment.titleRes = titleRes;
            commonDialogFragment.descRes = descRes;
            commonDialogFragment.okText = okText;
            commonDialogFragment.cancelText = cancelText;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = false;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller-chosen image and texts as resource ids, with stacked "delete" and "cancel" buttons.
     */
    public static void showTopImageDeleteDialog(FragmentManager fragmentManager, int topImg, int titleRes,
                                                int descRes, Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = topImg;
            commonDialogFragment.titleRes = titleRes;
            commonDialogFragment.descRes = descRes;
            commonDialogFragment.okText = R.string.action_delete;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showTopImageDeleteDialog, but titleRes and descRes stay 0, so the passed strings are
     * shown.
     */
    public static void showTopImageTextDialog(FragmentManager fragmentManager, int topImg, String title,
                                              String desc, Callback callback) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.imageRes = topImg;
            commonDialogFragment.okText = R.string.action_delete;
            commonDialogFragment.cancelText = R.string.cancel;
            commonDialogFragment.closeVisible = false;
            commonDialogFragment.stackButtons = true;
            commonDialogFragment.adLayoutRes = 0;
            commonDialogFragment.callback = callback;
            commonDialogFragment.title = title;
            commonDialogFragment.desc = desc;
            commonDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four methods have empty defaults, so callers override only the events they need. With no
     * abstract method, the interface cannot be written as a lambda and needs an anonymous class.
     */
    public interface Callback {
        default void onClose() {
        }

        default void onCancel() {
        }

        default void onConfirm() {
        }

        default void onDismiss() {
        }
    }
}
