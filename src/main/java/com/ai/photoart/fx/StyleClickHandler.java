/*
 * Turns a tap on a displayed style item into navigation, analytics and a per-business flag update.
 * handleStyleClick checks the item's runtime type and hands it to routeRecommend, routeStyle or
 * openStyleGroup. Those methods pick a destination from the item's material category: an upload
 * activity, the photo picker, a preview dialog, a MainActivity tab or a style list. routeRecommend
 * can fall back to looking up matching styles in StyleRepository and then delegate to the other
 * two routers. Each routing method returns a result string, which the caller logs together with a
 * tracking key from buildTrackKey.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.contract.PhotoPickerActivity;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.RecommendOpType;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.baby.BabyPredictionUploadActivity;
import com.ai.photoart.fx.ui.couple.AiCoupleUploadActivity;
import com.ai.photoart.fx.ui.dialog.StylePreviewDialogFragment;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.home.HomeFaceSwapFragment;
import com.ai.photoart.fx.ui.kisseverywhere.KissEverywhereUploadActivity;
import com.ai.photoart.fx.ui.photo.AiPortraitUploadActivity;
import com.ai.photoart.fx.ui.photo.MultiFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.SwapFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import app.business.BusinessTypes;

public class StyleClickHandler {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Marks the handler and the routing methods that return a result string; its three constants
     * are decoded when the class loads.
     */
    public @interface TrackingEvent {
        String RESULT_OPENED = StringDecoder.decode("", "");
        String RESULT_NOT_FOUND = StringDecoder.decode("", "");
        String RESULT_NOT_SUPPORTED = StringDecoder.decode("", "");
    }

    /**
     * Skips a null or empty value entirely, so an absent field leaves no label behind. A separator
     * is written only when the builder already holds text, so the key never starts with one. For
     * example, if only tabCategory and styleId are set, the key holds exactly two label/value
     * pairs joined by one separator.
     */
    private static void appendParam(@NonNull StringBuilder builder,
                            @NonNull String label,
                            @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            if (builder.length() > 0) {
                builder.append(StringDecoder.decode("", ""));
            }
            builder.append(label)
                    .append(StringDecoder.decode("", ""))
                    .append(value);
        }
    }

    /**
     * Always appends in the same order (tab, op type, business type, group, style), so keys from
     * different click paths stay comparable; callers pass null for pieces their item type lacks.
     */
    @NonNull
    private static String buildTrackKey(@Nullable String tabCategory,
                                 @Nullable String opType,
                                 @Nullable String businessType,
                                 @Nullable String groupId,
                                 @Nullable String styleId) {
        StringBuilder builder = new StringBuilder();
        appendParam(builder, StringDecoder.decode("", ""), tabCategory);
        appendParam(builder, StringDecoder.decode("", ""), opType);
        appendParam(builder, StringDecoder.decode("", ""), businessType);
        appendParam(builder, StringDecoder.decode("", ""), groupId);
        appendParam(builder, StringDecoder.decode("", ""), styleId);
        return builder.toString();
    }

    /**
     * Item types other than the three checked below skip routing and logging, and keep the initial
     * result. A recommendation with no op type is only logged and returns early, so it never
     * reaches the prompt-flag update at the end.
     */
    @TrackingEvent
    public static String handleStyleClick(@NonNull Context context,
                                 @Nullable FragmentManager fragmentManager,
                                 @NonNull DisplayableStyle clickedDisplayStyle,
                                 @NonNull TabCategory tabCategory) {

        String result = StringDecoder.decode("", "");
        if (clickedDisplayStyle instanceof PhotoStyleRecommend) {
            PhotoStyleRecommend recommendStyle = (PhotoStyleRecommend) clickedDisplayStyle;
            // Recommendation without operation
            if (recommendStyle.getOpType() == null) {
                AnalyticsUtils.logStringEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), recommendStyle.getBusinessType(),
                        StringDecoder.decode("", ""), recommendStyle.getGroupId(),
                        StringDecoder.decode("", ""), recommendStyle.getStyleId(),
                        StringDecoder.decode("", ""), tabCategory.getValue()
                );
                return StringDecoder.decode("", "");
            } else {
                // Routing runs before logging so the event can record the routing result;
                // getOpType is known to be non-null in this branch.
                result = routeRecommend(context, fragmentManager, recommendStyle);
                AnalyticsUtils.logStringEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), recommendStyle.getOpType().getValue(),
                        StringDecoder.decode("", ""), recommendStyle.getActionUri(),
                        StringDecoder.decode("", ""), recommendStyle.getBusinessType(),
                        StringDecoder.decode("", ""), recommendStyle.getGroupId(),
                        StringDecoder.decode("", ""), recommendStyle.getStyleId(),
                        StringDecoder.decode("", ""), result,
                        StringDecoder.decode("", ""),
                        buildTrackKey(tabCategory.getValue(), recommendStyle.getOpType().getValue(), recommendStyle.getBusinessType(), recommendStyle.getGroupId(), recommendStyle.getStyleId()),
                        StringDecoder.decode("", ""), tabCategory.getValue()
                );
            }
        } else if (clickedDisplayStyle instanceof PhotoStyle) {
            PhotoStyle clickedPhotoStyle = (PhotoStyle) clickedDisplayStyle;
            // A plain style has no op type, so null fills that slot of the tracking key.
            result = routeStyle(context, fragmentManager, clickedPhotoStyle);
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), clickedPhotoStyle.getBusinessType(),
                    StringDecoder.decode("", ""), clickedPhotoStyle.getStyleId(),
                    StringDecoder.decode("", ""), result,
                    StringDecoder.decode("", ""),
                    buildTrackKey(tabCategory.getValue(), null, clickedPhotoStyle.getBusinessType(), clickedPhotoStyle.getGroupId(), clickedPhotoStyle.getStyleId()),
                    StringDecoder.decode("", ""), tabCategory.getValue()
            );
        } else if (clickedDisplayStyle instanceof PhotoStyleGroup) {
            PhotoStyleGroup clickedPhotoStyleGroup = (PhotoStyleGroup) clickedDisplayStyle;
            // No style id is passed, so openStyleGroup falls back to the group's first child.
            result = openStyleGroup(context, fragmentManager, clickedPhotoStyleGroup, null);
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), clickedPhotoStyleGroup.getBusinessType(),
                    StringDecoder.decode("", ""), clickedPhotoStyleGroup.getGroupId(),
                    StringDecoder.decode("", ""), result,
                    StringDecoder.decode("", ""),
                    buildTrackKey(tabCategory.getValue(), null, clickedPhotoStyleGroup.getBusinessType(), clickedPhotoStyleGroup.getGroupId(), null),
                    StringDecoder.decode("", ""), tabCategory.getValue()
            );
        }
        // Any result other than the one compared here records that the start prompt was shown for
        // the clicked item's business type.
        if (!StringDecoder.decode("", "").equals(result)) {
            AppSettings.BusinessFlagPrefs.markStartPromptShown(context, clickedDisplayStyle.getBusinessType());
        }
        return result;
    }

    /**
     * Uses the default entry type whatever the recommendation's business is, unlike
     * launchPickerForStyle.
     */
    private static void launchPickerForRecommend(Context context, PhotoStyleRecommend item) {
        PhotoPickerActivity.startForBusiness(context, EntryType.DEFAULT, item.getBusinessType(), 4);
    }

    /**
     * Takes the entry type from the business registered in StyleRepository and uses DEFAULT when
     * the business type is unknown there.
     */
    private static void launchPickerForStyle(String businessType, Context context, PhotoStyle item) {
        PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
        EntryType entryType = business != null ? business.getEntryType() : EntryType.DEFAULT;
        PhotoPickerActivity.startForStyle(context, entryType, businessType, item, 1);
    }

    /**
     * Sets op type, category, business type and style id only; group id and action URI stay unset.
     * The category must be non-null, because routeRecommend switches on it.
     */
    public static PhotoStyleRecommend createFeaturedRecommend(MaterialCategory categoryId, String businessType, String styleId) {
        PhotoStyleRecommend recommend = new PhotoStyleRecommend();
        recommend.setOpType(RecommendOpType.FEATURED);
        recommend.setCategoryId(categoryId);
        recommend.setBusinessType(businessType);
        recommend.setStyleId(styleId);
        return recommend;
    }

    public static PhotoStyleRecommend createPopularRecommend(MaterialCategory categoryId, String businessType, String styleId) {
        PhotoStyleRecommend recommend = new PhotoStyleRecommend();
        recommend.setOpType(RecommendOpType.POPULAR);
        recommend.setCategoryId(categoryId);
        recommend.setBusinessType(businessType);
        recommend.setStyleId(styleId);
        return recommend;
    }

    public static PhotoStyleRecommend createNewestRecommend(MaterialCategory categoryId, String businessType, String styleId) {
        PhotoStyleRecommend recommend = new PhotoStyleRecommend();
        recommend.setOpType(RecommendOpType.NEWEST);
        recommend.setCategoryId(categoryId);
        recommend.setBusinessType(businessType);
        recommend.setStyleId(styleId);
        return recommend;
    }

    /**
     * Special categories are handled by the switch and return at once. Any other category goes
     * through three fallbacks in turn. First, a recommendation with a business type but no style
     * id opens a style list. Next, the repository's styles for the business are searched for a
     * matching style or group. Last, the first item in that list is routed.
     */
    @TrackingEvent
    private static String routeRecommend(@NonNull Context context,
                                     @Nullable FragmentManager fragmentManager,
                                     @NonNull PhotoStyleRecommend clickedRecommend) {
        switch (clickedRecommend.getCategoryId()) {
            case DREAM_AI:
                // Only the PRIMARY and SECONDARY business types open the tools tab; any other
                // business type returns without navigating.
                switch (BusinessTypes.fromBusinessType(clickedRecommend.getBusinessType())) {
                    case PRIMARY:
                    case SECONDARY:
                        // A running MainActivity switches tabs in place; any other context starts
                        // MainActivity carrying the recommendation.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).showTabFragment(TabCategory.TOOLS, clickedRecommend);
                        } else {
                            MainActivity.startFromSourceWithRecommend(context, TabCategory.TOOLS, clickedRecommend);
                        }
                        return StringDecoder.decode("", "");
                    default:
                        return StringDecoder.decode("", "");
                }
            case AI_MOTION: {
                // Without a fragment manager no dialog can be shown, so the picker opens directly
                // and the limit check is skipped.
                if (fragmentManager != null) {
                    LimitCondition condition = LimitCondition.obtainTool(clickedRecommend.getBusinessType());
                    // A nonzero limit result for the current VIP type shows the preview dialog
                    // instead, and the picker then opens only from the dialog's callback.
                    if (condition.checkLimit(AppSettings.getVipType(App.context())) != 0) {
                        ToolPreviewDialogFragment.show(fragmentManager, clickedRecommend.getBusinessType(), () -> launchPickerForRecommend(context, clickedRecommend));
                        return StringDecoder.decode("", "");
                    }
                }
                launchPickerForRecommend(context, clickedRecommend);
                return StringDecoder.decode("", "");
            }

            case VOICE_REPLICATION:
            case AI_TALKING: {
                // The logged value is a prefix joined with the op type's value; this branch
                // requires a non-null op type.
                AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")+clickedRecommend.getOpType().getValue());
                if (context instanceof MainActivity) {
                    // The static flag is set only on the in-activity path, before the tab is
                    // selected; starting a new MainActivity leaves it untouched.
                    HomeFaceSwapFragment.autoRefresh = true;
                    ((MainActivity) context).selectTab(TabCategory.FACE_SWAP);
                } else {
                    MainActivity.startFromSourceWithTab(context, TabCategory.FACE_SWAP);
                }
                return StringDecoder.decode("", "");
            }

            case EDIT_ANIME:{
                PhotoPickerActivity.startForBusiness(context, EntryType.DEFAULT, clickedRecommend.getBusinessType(), 3);
                return StringDecoder.decode("", "");
            }

            case PHOTO_MOTION: {
                final String businessType = clickedRecommend.getBusinessType();
                PhotoPickerActivity.startForBusiness(context, EntryType.MOTION, businessType, 6);
                return StringDecoder.decode("", "");
            }

            case NEW_TOOL:
            case AI_SOUND: {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).showTabFragment(TabCategory.TOOLS, clickedRecommend);
                } else {
                    MainActivity.startFromSourceWithRecommend(context, TabCategory.TOOLS, clickedRecommend);
                }
                return StringDecoder.decode("", "");
            }
        }
        // Applies only when the style id is empty and the business type is not. It opens the list
        // for the first tab of the business that is not HIDDEN. If the business is unknown, has no
        // tabs or has only HIDDEN tabs, control falls through to the repository search.
        if (TextUtils.isEmpty(clickedRecommend.getStyleId()) && !TextUtils.isEmpty(clickedRecommend.getBusinessType())) {
            PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(clickedRecommend.getBusinessType());
            if (business != null && business.getTabCategoryList() != null && !business.getTabCategoryList().isEmpty()) {
                for (TabCategory tabCategory : business.getTabCategoryList()) {
                    if (tabCategory != TabCategory.HIDDEN) {
                        PhotoStyleListActivity.start(context, tabCategory, clickedRecommend.getBusinessType());
                        return StringDecoder.decode("", "");
                    }
                }
            }
        }
        // The list is used without a null check, so getStyles must return a list even when it is
        // empty.
        ArrayList<DisplayableStyle> styleList = StyleRepository.getInstance().getStyles(clickedRecommend.getBusinessType());
        if (!styleList.isEmpty()) {
            for (DisplayableStyle displayStyle : styleList) {
                if (displayStyle instanceof PhotoStyle) {
                    PhotoStyle photoStyle = (PhotoStyle) displayStyle;
                    // Both business type and style id must match; Objects.equals lets a null style
                    // id match a style whose id is also null.
                    if (Objects.equals(clickedRecommend.getBusinessType(), photoStyle.getBusinessType()) && Objects.equals(clickedRecommend.getStyleId(), photoStyle.getStyleId())) {
                        return routeStyle(context, fragmentManager, photoStyle);
                    }
                } else if (displayStyle instanceof PhotoStyleGroup) {
                    PhotoStyleGroup photoStyleGroup = (PhotoStyleGroup) displayStyle;
                    // Groups are matched by group id; the recommendation's style id then chooses
                    // the child inside the group.
                    if (Objects.equals(clickedRecommend.getBusinessType(), photoStyleGroup.getBusinessType()) && Objects.equals(clickedRecommend.getGroupId(), photoStyleGroup.getGroupId())) {
                        return openStyleGroup(context, fragmentManager, photoStyleGroup, clickedRecommend.getStyleId());
                    }
                }
            }
            // When nothing matched, the first listed item is routed instead. Its own result is not
            // passed on: a result other than the compared constant returns a fixed constant, and
            // otherwise control drops to the final return.
            final DisplayableStyle clickedDisplayStyle = styleList.get(0);
            String result;
            if (clickedDisplayStyle instanceof PhotoStyle) {
                result = routeStyle(context, fragmentManager, (PhotoStyle) clickedDisplayStyle);
                if (!StringDecoder.decode("", "").equals(result)) {
                    return StringDecoder.decode("", "");
                }
            } else if (clickedDisplayStyle instanceof PhotoStyleGroup) {
                result = openStyleGroup(context, fragmentManager, (PhotoStyleGroup) clickedDisplayStyle, clickedRecommend.getStyleId());
                if (!StringDecoder.decode("", "").equals(result)) {
                    return StringDecoder.decode("", "");
                }
            }
        }
        // Reached when the category was not special, the style list was empty, the first item was
        // neither type, or the fallback routing returned the compared constant.
        return StringDecoder.decode("", "");
    }

    /**
     * Each listed category starts its screen and returns at once; a category with no case falls to
     * the final return without navigating.
     */
    @TrackingEvent
    private static String routeStyle(@NonNull Context context,
                                     @Nullable FragmentManager fragmentManager,
                                     @NonNull PhotoStyle clickedPhotoStyle) {
        switch (clickedPhotoStyle.getCategoryId()) {
            case STAR_TO_ME:
            case FACE_SWAP:
            case VIDEO_FACE_SWAP:
            case LIVE_PHOTO:
            case FAKE_CHECK:
                SwapFaceUploadActivity.start(context, clickedPhotoStyle);
                return StringDecoder.decode("", "");
            case MULTI_FACE_SWAP:
                MultiFaceUploadActivity.launch(context, clickedPhotoStyle);
                return StringDecoder.decode("", "");
            case PHOTO_STYLE:
            case IMAGE_EDIT: {
                final String businessType = clickedPhotoStyle.getBusinessType();
                // The callback captures the clicked style's business type, so a style chosen in
                // the dialog is launched with that business's entry type.
                StylePreviewDialogFragment.PreviewCallback callback = new StylePreviewDialogFragment.PreviewCallback() {
                    @Override
                    public void onStyleSelected(PhotoStyle photoStyle) {
                        launchPickerForStyle(businessType, context, photoStyle);
                    }
                };
                // Without a fragment manager, the preview is skipped and the picker opens straight
                // away for the clicked style.
                if (fragmentManager != null) {
                    // The dialog receives every photo style of the business, so the user can
                    // switch to another style before the picker opens.
                    StylePreviewDialogFragment.show(fragmentManager, clickedPhotoStyle, StyleRepository.getInstance().getPhotoStyles(businessType), callback);
                } else {
                    callback.onStyleSelected(clickedPhotoStyle);
                }
                return StringDecoder.decode("", "");
            }

            case PHOTO_VIDEO:
            case PHOTO_VIDEO_EFFECT:
                PhotoToVideoUploadActivity.start(context, clickedPhotoStyle);
                return StringDecoder.decode("", "");
            case LIGHT_PAINTING: {
                // Uses the default entry type rather than the business's own, unlike the
                // PHOTO_STYLE path.
                PhotoPickerActivity.startForStyle(context, EntryType.DEFAULT, clickedPhotoStyle.getBusinessType(), clickedPhotoStyle, 5);
                return StringDecoder.decode("", "");
            }
            case AI_HUG:
                AiCoupleUploadActivity.launch(context, clickedPhotoStyle);
                return StringDecoder.decode("", "");
            case PHOTO_EVOLUTION:
                BabyPredictionUploadActivity.start(context, clickedPhotoStyle);
                return StringDecoder.decode("", "");
            case TOOL_KISS:
                KissEverywhereUploadActivity.startWithStyle(context, clickedPhotoStyle);
                return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * A null or empty child list returns before the category is checked, so nothing opens. Only
     * the three face-swap categories navigate; any other category returns the default constant.
     */
    @TrackingEvent
    private static String openStyleGroup(@NonNull Context context,
                                  @Nullable FragmentManager fragmentManager,
                                  @NonNull PhotoStyleGroup clickedStyleGroup,
                                  @Nullable String clickedStyleId) {
        List<PhotoStyle> childPhotoStyleList = clickedStyleGroup.getChildList();
        if (childPhotoStyleList == null || childPhotoStyleList.isEmpty()) {
            return StringDecoder.decode("", "");
        }
        // Group's first style as default
        PhotoStyle photoStyle = childPhotoStyleList.get(0);
        // An empty or null id keeps the first child, and so does an id that matches no child; the
        // first match wins when ids repeat.
        if (!TextUtils.isEmpty(clickedStyleId)) {
            for (PhotoStyle displayStyle : childPhotoStyleList) {
                if (clickedStyleId.equals(displayStyle.getStyleId())) {
                    photoStyle = displayStyle;
                    break;
                }
            }
        }
        switch (clickedStyleGroup.getCategoryId()) {
            case VIDEO_FACE_SWAP:
            case FACE_SWAP:
            case STAR_TO_ME:
                // The whole group goes along with the chosen child, so the upload screen gets both
                // the group and the starting style.
                AiPortraitUploadActivity.launch(context, clickedStyleGroup, photoStyle);
                return StringDecoder.decode("", "");
            default:
                return StringDecoder.decode("", "");
        }
    }
}
