/*
 * Runs an image editor screen. It decodes one image file in the background, shows it in a zoomable
 * preview and lets the user apply a chain of edits: local panels (effects, filter, sticker, text,
 * brush, adjust, border, crop) and generated results from tool fragments. Opening a panel stores
 * its key in currentTool and calls updateToolbarState; confirming through onToolClick commits the
 * preview by writing it to a cache file, which becomes currentBitmap/currentPath. Before a commit,
 * pushHistory records the previous path, so undo and redo move file paths between two lists and
 * decode them again. Saving draws stickers and text onto the preview's result bitmap on a worker
 * thread, writes it to cache and hands that path to PhotoEditorSaveActivity.
 */
package com.ai.photoart.fx.ui.photo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.adjust.AdjustFilterSurfaceView;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoEditorToolBusiness;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.beans.ToolConfig;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoResultEditorBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.smudge.MosaicGLSurfaceView;
import com.ai.photoart.fx.smudge.MosaicOperateDelegate;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.editor.adapter.PhotoResultEditorToolsAdapter;
import com.ai.photoart.fx.ui.photo.editor.fragment.EditorConfigRemoveObjectFragment;
import com.ai.photoart.fx.ui.photo.editor.fragment.PhotoResultEditorGenerateFragment;
import com.ai.photoart.fx.ui.photo.editor.view.AdjustPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.BrushPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.CropPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.EffectsPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.FilterPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.PatternPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.TextPageScrollView;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolConfigViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.utils.AiPhotoTaskDao;
import com.generator.art.ai.R;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.model.CropRatioInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.model.ResourceType;
import com.velritia.collage.service.material.MaterialManager;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.ui.crop.CropImageView;
import com.velritia.collage.ui.crop.CropMaskView;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerLayoutInfo;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.lib.MainLibraryActivity;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterMaskView;
import com.velritia.collage.ui.poster.view.PosterRenderer;
import com.velritia.collage.ui.poster.view.PosterStyleScrollView;
import com.velritia.collage.view.TouchScaleImageView;
import com.velritia.collage.view.compose.color.ColorItem;
import com.quametix.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import com.velritia.collage.filter.FilterRenderer;
import app.business.BusinessTypes;

/**
 * Implements the callback interfaces of every panel view, and the setup methods pass this to each
 * view. Panel events arrive here and are turned into changes of currentBitmap, currentPath and the
 * history lists.
 */
public class PhotoResultEditorActivity extends BaseActivity
        implements PosterComposeView.ComposeDelegate, StickerPageScrollView.StickerDelegate,
        EffectsPageScrollView.EffectsDelegate, FilterPageScrollView.FilterDelegate,
        AdjustPageScrollView.AdjustDelegate, TextPageScrollView.TextDelegate,
        TextStickerComposeView.TextStickerDelegate, CropPageScrollView.CropPageDelegate,
        BrushPageScrollView.BrushPageDelegate, MosaicOperateDelegate,
        PatternPageScrollView.PatternSelectListener  {

    /**
     * Source tag passed to BillingUtm.obtain when opening the credits screen and when checking a
     * tool's usage limit.
     */
    private static final String BILLING_SOURCE = StringDecoder.decode("", "");
    /**
     * The key is also reused as the saved-state key in onSaveInstanceState and onCreate.
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_BUSINESS_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BUSINESS_TYPE");
    /**
     * EXTRA_RESULT_FROM and EXTRA_RESULT_VALUE are read back in onActivityResult: FROM selects the
     * tool, and VALUE carries a PhotoStyle or an int position.
     */
    public static final String EXTRA_RESULT_FROM = AppSettings.key(StringDecoder.decode("", ""), "RESULT_KEY_EDITOR_TOOL");
    public static final String EXTRA_RESULT_VALUE = AppSettings.key(StringDecoder.decode("", ""), "RESULT_KEY_INFO");

    ActivityPhotoResultEditorBinding binding;
    /**
     * Base image that effect styles are generated from; styleResults holds results for this path
     * only and is cleared when showEffectsPanel moves it.
     */
    private String effectsSourcePath;

    /**
     * Starts as the input file; flattenEditedImage replaces it with the flattened output path
     * before the save screen opens, and the close-all dialog resets currentPath to it.
     */
    String imagePath;
    /**
     * Set by pushHistory(true). While set, a further effects push is skipped, so switching between
     * styles adds just one undo step; undo, close-all and any non-effect push clear it.
     */
    boolean isFromEffects;
    /**
     * File behind currentBitmap; undoPaths holds earlier files and redoPaths later ones, both as
     * plain paths that are decoded again on demand.
     */
    String currentPath;
    final ArrayList<String> undoPaths = new ArrayList<>();
    final ArrayList<String> redoPaths = new ArrayList<>();
    private final HashMap<PhotoStyle, PhotoStyleParamsResult> styleResults = new HashMap<>();
    /**
     * originBitmap is decoded once and used by the compare touch and by close-all; currentBitmap
     * is the last committed edit.
     */
    Bitmap originBitmap, currentBitmap; // Bitmap

    /**
     * An empty string means no panel is open; handleBack and updateToolbarState both branch on it.
     */
    private String currentTool = ""; // Current selected tool
    /**
     * panelHeightDp is converted to pixels on each call. lastPanelHeight keeps that pixel value as
     * the start offset of the closing animation; before any panel opens it is the raw 100.
     */
    private int panelHeightDp = 50, lastPanelHeight = 100;
    private float scale = 1f;

    // GL
    private MosaicGLSurfaceView mosaicView;
    /**
     * Size of the preview fitted to the image's aspect ratio, set by layoutPreview.
     */
    private int previewWidth, previewHeight;

    /**
     * Created again each time the adjust panel opens, and removed from its container after the
     * panel hides.
     */
    private AdjustFilterSurfaceView adjustSurfaceView;

    // Poster
    private TPhotoComposeInfo composeInfo;

    private TextFontInfo textFontInfo;
    private int textColor;
    private PatternInfo textBgPattern;

    // Crop/rotate
    private ImageView rotateImageView;
    private CropImageView cropImageView;
    private CropMaskView cropMaskView;
    /**
     * Working copy for the crop panel; rotations and flips replace it with new bitmaps, and
     * currentBitmap only changes when the crop is confirmed.
     */
    private Bitmap cropSourceBitmap;
    /**
     * Maps cropSourceBitmap into rotateImageView: scale by cropScale, rotate about the scaled
     * centre, then centre in the crop area.
     */
    private Matrix cropMatrix;
    /**
     * Screen-space rectangle of the fitted image inside the crop area, in integer pixels;
     * renderEditedBitmap measures the crop frame against it.
     */
    private Rect cropRect;
    private float cropScale = 1f;
    private float rotationAngle = 0f;
    /**
     * Source pixels per screen pixel of cropRect; renderEditedBitmap multiplies screen sizes by it
     * to reach full resolution.
     */
    private float bitmapScale = 1f;
    /**
     * Bounding box of cropRect after rotation by rotationAngle, in screen pixels, truncated to
     * whole numbers.
     */
    private float rotatedWidth = 0f;
    private float rotatedHeight = 0f;
    /**
     * Measured size of rotateImageView, taken when the crop panel opens; every crop geometry
     * method reads it.
     */
    private float cropAreaWidth = 0;
    private float cropAreaHeight = 0;

    private PhotoResultEditorToolsAdapter toolsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhotoResultEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A first launch reads the path from the intent, and a recreation reads it from the saved
        // state. A null path leaves currentPath and effectsSourcePath unset.
        try{
            if (null == savedInstanceState) {
                imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
            } else {
                imagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH);
            }
            if (null != imagePath) {
                effectsSourcePath = imagePath;
                currentPath = imagePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setupListeners must run before handleIntentTool, because the latter looks up
        // toolsAdapter to scroll the tool strip. loadBitmapAsync returns at once, so currentBitmap
        // stays null until the background decode posts layoutPreview.
        setupInsets();
        initMaterialService();

        setupListeners();

        observeViewModels();

        loadBitmapAsync();

        handleIntentTool();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A GLSurfaceView has to be paused and resumed together with its activity so that its
        // render thread and GL context follow the lifecycle.
        GLSurfaceView view = mosaicView;
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GLSurfaceView view = mosaicView;
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString(EXTRA_IMAGE_PATH, imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomLayout, (v, insets) -> applyWindowInsets(v, insets));
    }

    /**
     * Pads the overlay views by the system bar and cutout insets. When the keyboard shows, the
     * text input layout takes the larger inset that includes the IME, so it sits above the
     * keyboard, and it becomes visible; otherwise it becomes INVISIBLE. The insets are returned
     * unconsumed.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemMask = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());

        binding.customCreditImage.setPadding(systemMask.left, systemMask.top, systemMask.right, systemMask.bottom);
        binding.loadingOriginImage.setPadding(systemMask.left, systemMask.top, systemMask.right, 0);
        binding.unlockProButton.setPadding(systemMask.left, 0, systemMask.right, systemMask.bottom);

        if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
            // soft keyboard visible
            Insets imeMask = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout()
                            | WindowInsetsCompat.Type.ime());
            binding.rewardIntersCancelButton.inputLayout.setPadding(imeMask.left, 0, imeMask.right, imeMask.bottom);
            binding.rewardIntersCancelButton.inputLayout.setVisibility(View.VISIBLE);
        } else {
            binding.rewardIntersCancelButton.inputLayout.setPadding(systemMask.left, 0, systemMask.right, 0);
            binding.rewardIntersCancelButton.inputLayout.setVisibility(View.INVISIBLE);
        }

        return insets;
    }

    public static void start(Context context, String imgPath) {
        Intent intent = new Intent(context, PhotoResultEditorActivity.class);
        intent.putExtra(PhotoResultEditorActivity.EXTRA_IMAGE_PATH, imgPath);
        context.startActivity(intent);
    }

    /**
     * The tool string is stored as EXTRA_BUSINESS_TYPE, and handleIntentTool reads it to start
     * generation right away.
     */
    public static void startWithType(Context context, String imagePath, String tool) {
        Intent intent = new Intent(context, PhotoResultEditorActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_BUSINESS_TYPE, tool);
        context.startActivity(intent);
    }

    private void observeViewModels() {
        // Both observers are bound to this activity's lifecycle, so they stop once it is
        // destroyed.
        AppSettings.getInstance().liveData.getVipTypeLiveData()
                .observe(this, this::updateCreditBadge);

        UserManager.getInstance()
                .getUserInfoLiveData()
                .observe(this, this::updateUserCredits);

    }

    private void updateCreditBadge(Integer credit) {
        // Any non-zero value shows the credit button, and zero hides it.
        binding.creditButton.setVisibility(credit != 0 ? View.VISIBLE : View.GONE);
    }

    private void updateUserCredits(UserInfo userInfo) {
        // A null user shows a credit count of 0.
        if (null != userInfo) {
            binding.creditButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditButton.setCreditNum(0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        binding.closeButton.setOnClickListener(this::onBackClick);
        binding.creditButton.setOnClickListener(this::onVipClick);
        binding.doneButton.setOnClickListener(this::onSaveClick);
        // Hides customButton while the preview is zoomed; pressing customButton (onHideClick)
        // resets the zoom. The binding check guards callbacks that arrive after teardown.
        binding.loadingMainLayout.setTouchListener(new TouchScaleImageView.OnScaleListener() {
            @Override
            public void onScaleChanged() {
                if (null == binding) return;

                binding.customButton.setVisibility(binding.loadingMainLayout.isScaled() ? View.GONE : View.VISIBLE);
            }
        });
        binding.customButton.setOnClickListener(this::onHideClick);
        binding.watermarkButton.setOnClickListener(this::onToggleClick);

        // List order sets adapter positions, which handleIntentTool searches by business type to
        // scroll the strip.
        List<PhotoEditorToolBusiness> toolList = new ArrayList<>();
        toolList.add(new PhotoEditorToolBusiness(BusinessTypes.FACE_SWAP.getValue(), 2131165765, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "effect"), 2131165764, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "filter"), 2131165766, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "sticker"), 2131165770, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "text"), 2131165771, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "brush"), 2131165762, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(StyleBusinessHelper.ToolTypeKeys.ENHANCE, 2131165767, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(BusinessTypes.UPSCALE.getValue(), 2131165768, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "adjust"), 2131165760, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "border"), 2131165761, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(AppSettings.key(StringDecoder.decode("", ""), "crop"), 2131165763, false, false, false));
        toolList.add(new PhotoEditorToolBusiness(BusinessTypes.REMOVE_BACKGROUND.getValue(), 2131165769, false, false, false));

        toolsAdapter = new PhotoResultEditorToolsAdapter();
        toolsAdapter.setNewData(toolList);
        toolsAdapter.setOnToolClickListener(this::onToolSelected);
        binding.waitInBackgroundButton.setAdapter(toolsAdapter);

        // Undo, redo and close-all start disabled; refreshUndoButtons enables them from the sizes
        // of the two history lists.
        binding.gridPhotoButton.setEnabled(false);
        binding.gridPhotoButton.setOnClickListener(this::onUndoClick);
        binding.customContainer.setEnabled(false);
        binding.customContainer.setOnClickListener(this::onRedoClick);

        binding.imageEditorButton.setEnabled(false);
        binding.imageEditorButton.setOnClickListener(this::onCloseClick);

        // Mutable holder shared by the DOWN and UP events of one press, so UP restores saveButton
        // only when DOWN hid it.
        AtomicBoolean saveButtonHidden = new AtomicBoolean(false);
        binding.changeOriginButton.setOnTouchListener((v, event) -> handleCompareTouch(saveButtonHidden, v, event));

        // These setups call default-selection callbacks. setupCropViews creates cropImageView
        // before onCropRatioSelected uses it, and setupMosaicView creates mosaicView before
        // onPatternSelected configures it.
        bindStyleDelegate();
        setupStickerPanel();
        setupPosterStyleList();

        // Filter
        bindFilterDelegate();

        // Adjust
        bindAdjustDelegate();

        // text
        setupTextPanel();

        // Crop
        setupCropViews();

        // GL
        setupMosaicView();

        bindTextListeners();
    }

    private void bindAdjustDelegate() {
        binding.seriesPhotoButton.setDelegate(this);
    }

    private void bindFilterDelegate() {
        binding.compareImage.setDelegate(this);
    }

    private void bindStyleDelegate() {
        binding.creditView.setDelegate(this);
    }

    private void bindTextListeners() {
        binding.toolPageView.setActionListener(this);
        binding.toolPageView.setListener(this);
    }

    private void onHideClick(View v) {
        binding.loadingMainLayout.resetScale();
        binding.customButton.setVisibility(View.GONE);
    }

    private void onToggleClick(View v) {
        hideEditorPanels();
    }

    /**
     * On confirm, all edits are dropped: the preview goes back to originBitmap and imagePath, and
     * both history lists are cleared. No cache files are touched.
     */
    private void onCloseClick(View v) {
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                currentBitmap = originBitmap;
                currentPath = imagePath;

                showBitmap(currentBitmap);

                undoPaths.clear();
                redoPaths.clear();
                refreshUndoButtons();

                isFromEffects = false;
                hideEditorPanels();
                binding.saveButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    private static void onStickerSelected(StickerInfo sticker) {
    }

    /**
     * Example: undo [A, B] with current C becomes undo [A], redo [C], current B, with B decoded
     * from disk again. isFromEffects is cleared so the next effects commit records a new step.
     */
    private void onUndoClick(View v) {
        int size = undoPaths.size();
        if (size > 0) {
            redoPaths.add(currentPath);
            currentPath = undoPaths.remove(size - 1);
            currentBitmap = BitmapUtils.decodeFileSafe(currentPath);
            showBitmap(currentBitmap);
            refreshUndoButtons();

            isFromEffects = false;
        }
        hideEditorPanels();
    }

    /**
     * Mirror of undo: current goes to undoPaths and the last redo entry becomes current.
     * isFromEffects is left as it is.
     */
    private void onRedoClick(View v) {
        int size = redoPaths.size();
        if (size > 0) {
            undoPaths.add(currentPath);
            currentPath = redoPaths.remove(size - 1);
            currentBitmap = BitmapUtils.decodeFileSafe(currentPath);
            showBitmap(currentBitmap);
            refreshUndoButtons();
        }
        hideEditorPanels();
    }

    private void onSaveClick(View v) {
        // Saving needs both paths and a live binding; otherwise the click does nothing.
        if (null == effectsSourcePath || null == imagePath || binding == null) return;

        hideEditorPanels();
        saveInBackground();
    }

    private void onVipClick(View v) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, BILLING_SOURCE));
    }

    private void onBackClick(View v) {
        handleBack();
    }

    private void handleBack() {
        // An open panel is closed first, and only with no panel open does back ask to discard the
        // photo and leave.
        if (!TextUtils.isEmpty(currentTool)) {
            handleToolClick(currentTool);
        } else {
            confirmExit();
        }
    }

    // Closes the open tool panel, keeping what was applied
    private void handleToolClick(String tool) {
        if (AppSettings.key(StringDecoder.decode("", ""), "sticker").equals(tool)) {
            hideStickerPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "filter").equals(tool)) {
            if (currentBitmap != binding.loadingMainLayout.getSrcImage()) {
                markEdited();
                currentBitmap = binding.loadingMainLayout.getSrcImage();
                File resultFile = MediaFileUtils.saveBitmapToCache(currentBitmap, ImageMimeType.JPEG);
                currentPath = resultFile.getAbsolutePath();
                showBitmap(currentBitmap);
            }
            hideFilterPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "effect").equals(tool)) {
            if (currentBitmap != binding.loadingMainLayout.getSrcImage()) {
                pushHistory(true);
                currentBitmap = binding.loadingMainLayout.getSrcImage();
                File resultFile = MediaFileUtils.saveBitmapToCache(currentBitmap, ImageMimeType.JPEG);
                currentPath = resultFile.getAbsolutePath();
            }
            hideEffectsPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "adjust").equals(tool)) {
            hideAdjustPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "text").equals(tool)) {
            hideTextPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "crop").equals(tool)) {
            hideCropPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "brush").equals(tool)) {
            hideMosaicPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "poster").equals(tool)) {
            hidePosterStylePanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "border").equals(tool)) {
            hideToolPanel();
        } else if (BusinessTypes.fromType(tool) == BusinessTypes.HEAD_SWAP || BusinessTypes.UPSCALE.getValue().equals(tool)) {
            hideToolPanel();
        }
    }

    @Override
    public void onToolClick(String tool) {
        if (AppSettings.key(StringDecoder.decode("", ""), "sticker").equals(tool)) {
            binding.imgToImgButton.clearStickerSelection();
            hideStickerPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "filter").equals(tool)) {
            if (currentBitmap != binding.loadingMainLayout.getSrcImage()) {
                markEdited();
                currentBitmap = binding.loadingMainLayout.getSrcImage();
                File resultFile = MediaFileUtils.saveBitmapToCache(currentBitmap, ImageMimeType.JPEG);
                currentPath = resultFile.getAbsolutePath();
            }
            hideFilterPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "effect").equals(tool)) {
            if (currentBitmap != binding.loadingMainLayout.getSrcImage()) {
                // Only push once.
                pushHistory(true);
                currentBitmap = binding.loadingMainLayout.getSrcImage();
                File resultFile = MediaFileUtils.saveBitmapToCache(currentBitmap, ImageMimeType.JPEG);
                currentPath = resultFile.getAbsolutePath();
            }
            hideEffectsPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "adjust").equals(tool)) {
            hideAdjustPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "text").equals(tool)) {
            binding.rewardIntersLayout.clearTextSelection();
            hideTextPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "crop").equals(tool)) {
            // renderEditedBitmap can return cropSourceBitmap when the crop frame falls outside the
            // rendered area, so the uncropped working copy is committed in that case.
            if (rotationAngle != 0f || cropScale != 1f) {
                markEdited();
                currentBitmap = renderEditedBitmap();
                File resultFile = MediaFileUtils.saveBitmapToCache(currentBitmap, ImageMimeType.JPEG);
                currentPath = resultFile.getAbsolutePath();
                showBitmap(currentBitmap);
            }
            hideCropPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "brush").equals(tool)) {
            MosaicGLSurfaceView view = mosaicView;
            if (view != null) {
                if (view.hasEdit()) {
                    // Leaves the panel open here; it closes when the exported bitmap comes back
                    // through onBitmapChanged.
                    mosaicView.exportBitmap(0);
                } else {
                    hideMosaicPanel();
                }
            } else {
                hideMosaicPanel();
            }
        } else if (AppSettings.key(StringDecoder.decode("", ""), "poster").equals(tool)) {
            hidePosterStylePanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "border").equals(tool)) {
            binding.resultImage.setVisibility(View.INVISIBLE);
            hideToolPanel();
        } else if (BusinessTypes.fromType(tool) == BusinessTypes.HEAD_SWAP || BusinessTypes.UPSCALE.getValue().equals(tool)) {
            hideToolPanel();
        }
    }

    @Override
    public void onToolClose(String tool) {
        if (AppSettings.key(StringDecoder.decode("", ""), "crop").equals(tool)) {
            hideCropPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "brush").equals(tool)) {
            hideMosaicPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "border").equals(tool) || BusinessTypes.UPSCALE.getValue().equals(tool)) {
            hideToolPanel();
        }
    }

    /**
     * Every non-effect commit goes through here, so isFromEffects resets and an undo entry for
     * currentPath is added before currentPath is replaced.
     */
    private void markEdited() {
        pushHistory(false);
    }

    private void confirmExit() {
        CommonDialogFragment.showDiscardPhotoDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    // Save result
    private void saveInBackground() {
        // Flattening and the file write run on a plain thread so the UI thread is not blocked; the
        // result is posted back with runOnUiThread.
        new Thread(this::saveAndFinish).start();
    }

    private void saveAndFinish() {
        flattenEditedImage();
        runOnUiThread(this::openSaveEditor);
    }

    /**
     * finish only schedules teardown, so starting the next screen afterwards still works.
     * imagePath is the flattened file, or the unchanged input when the preview gave no result
     * bitmap.
     */
    private void openSaveEditor() {
        // Quit current editor
        finish();
        PhotoEditorSaveActivity.start(this, imagePath);
    }

    /**
     * Common tool selected
     */
    private void onToolSelected(PhotoEditorToolBusiness item) {
        // analytics
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                Pair.create(StringDecoder.decode("", ""), item.getBusinessType()),
                Pair.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        String type = item.getBusinessType();
        binding.customButton.setVisibility(View.GONE);
        switch (BusinessTypes.fromType(type)) {
            case FACE_SWAP:
            case HEAD_SWAP:
            case BACKGROUND_GENERATE:
            case REMOVE_BACKGROUND:
            case ENHANCE:
            case IMAGE_EXTEND:
            case REMOVE_OBJECT:
                showToolPreview(type, item);
                break;
            default:
                dispatchToolType(type);
        }
        hideEditorPanels();
    }

    private void initMaterialService() {
        MaterialManager.getInstance().init();
    }

    private void openToolPreview(final String type) {
        openToolGenerate(type);
    }

    /**
     * dispatchTool is passed as the action to checkLimit together with a limit condition and a
     * billing tag for this type, and results come back to onToolResult.
     */
    private void openToolGenerate(final String type) {
        PhotoResultEditorGenerateFragment.ResultCallback<PhotoToolParamsResult> callback = this::onToolResult;
        checkLimit(LimitCondition.obtainTool(type), BillingUtm.obtain(this, BILLING_SOURCE, type),
                () -> dispatchTool(type, callback));
    }

    /**
     * Lets the remove-object config fragment return the ToolConfig it built, so the generate
     * fragment can start with it.
     */
    public interface EditCallback {
        void onConfigReady(ToolConfig config);
    }

    private void showGenerateFragment(
            String businessType,
            PhotoResultEditorGenerateFragment.ResultCallback callback,
            ToolConfig config
    ) {
        // Uses currentPath at the moment the config returns, so generation works on the latest
        // committed edit.
        PhotoToolParamsOrigin photoToolParamsOrigin = new PhotoToolParamsOrigin(businessType, currentPath, config);
        PhotoResultEditorGenerateFragment f = PhotoResultEditorGenerateFragment.newToolInstance(photoToolParamsOrigin, callback);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tools_container, f)
                .commitAllowingStateLoss();
    }

    /**
     * Replaces whatever fragment is in tools_container; commitAllowingStateLoss keeps the commit
     * from throwing when the state has already been saved. Types not listed do nothing.
     */
    private void dispatchTool(final String type, PhotoResultEditorGenerateFragment.ResultCallback callback) {
        switch (BusinessTypes.fromType(type)) {
            case FACE_SWAP:
            case HEAD_SWAP:
            case BACKGROUND_GENERATE:
            case REMOVE_BACKGROUND:
            case ENHANCE:
            case IMAGE_EXTEND:
                PhotoResultEditorGenerateFragment f = PhotoResultEditorGenerateFragment.newToolInstance(
                        new PhotoToolParamsOrigin(type, currentPath, null), callback);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.tools_container, f)
                        .commitAllowingStateLoss();
                break;

            case REMOVE_OBJECT:
                // The view model is scoped to this activity, so the config fragment can read the
                // same instance and its photo path.
                ToolConfigViewModel vm = new ViewModelProvider(this).get(ToolConfigViewModel.class);
                vm.setPhotoPath(currentPath);
                EditCallback editCallback = config -> {
                    showGenerateFragment(type, callback, config);
                };
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.tools_container,
                                EditorConfigRemoveObjectFragment.newInstance(editCallback))
                        .commitAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    private void showToolPreview(String businessType, PhotoEditorToolBusiness item) {
        ToolPreviewDialogFragment.show(getSupportFragmentManager(),
                item.getBusinessType(),
                null,
                () -> openToolPreview(businessType));
    }

    /**
     * markEdited runs before currentPath changes, so undo leads back to the image the tool started
     * from. FACE_SWAP results also show saveButton, and HEAD_SWAP results open the tool panel for
     * that type.
     */
    private void onToolResult(PhotoToolParamsResult result) {
        markEdited();
        currentPath = result.getPhotoPath();
        currentBitmap = BitmapUtils.decodeFileSafe(result.getPhotoPath());
        showBitmap(currentBitmap);
        switch (BusinessTypes.fromType(result.getBusinessType())) {
            case FACE_SWAP:
                binding.saveButton.setVisibility(View.VISIBLE);
                break;
            case HEAD_SWAP:
                showToolPanel(result.getBusinessType());
                break;
            default:
                break;
        }
    }

    // -------------- Adjust ----------------
    private void showAdjustPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.seriesPhotoButton, View.VISIBLE);
        currentTool = AppSettings.key(StringDecoder.decode("", ""), "adjust");
        updateToolbarState();

        // Capture data, set to surface
        adjustSurfaceView = new AdjustFilterSurfaceView(this);
        Bitmap bmp = currentBitmap;
        // Aspect ratio of the committed image, for example 1200x800 gives 1.5; the surface uses it
        // to size itself.
        float ratio = bmp.getWidth() * 1f / bmp.getHeight();
        adjustSurfaceView.setRatio(ratio);
        adjustSurfaceView.setImage(bmp);
        binding.seriesPhotoButton.setOriginImage(bmp);
        binding.reportButton.addView(adjustSurfaceView);
        binding.reportButton.setVisibility(View.VISIBLE);
    }

    public AdjustFilterSurfaceView getAdjustSurface() {
        return adjustSurfaceView;
    }

    /**
     * The container hides at once, and its child surface views are removed 100 ms later through
     * removeStickerViews, which clears reportButton.
     */
    private void hideAdjustPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.seriesPhotoButton, View.INVISIBLE);
        currentTool = "";
        updateToolbarState();
        binding.reportButton.setVisibility(View.GONE);
        ThreadUtils.runOnMainDelayed(this::removeStickerViews, 100L);
    }

    public void showLoadingPreview() {
        binding.loadingPreviewImage.setVisibility(View.VISIBLE);
    }

    public void hideLoadingPreview() {
        binding.loadingPreviewImage.setVisibility(View.GONE);
    }

    // ----------- crop -------------------
    private void setupCropViews() {
        // Setup container views
        int padding = DisplayUtils.dpToPx(this, 16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;
        params.leftMargin = params.rightMargin = params.topMargin = params.bottomMargin = padding;

        rotateImageView = new ImageView(this);
        rotateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        binding.flow.addView(rotateImageView, params);

        cropImageView = new CropImageView(this);
        binding.flow.addView(cropImageView, params);

        cropMaskView = new CropMaskView(this);
        cropMaskView.setVisibility(View.INVISIBLE);
        binding.flow.addView(cropMaskView, params);

        // Bottom panel setup
        binding.redoButton.setDelegate(this);
        onCropRatioSelected(binding.redoButton.getDefaultItem());
    }
    /**
     * Reads the view size as the crop area before computing geometry. hideCropPanel uses
     * INVISIBLE, so flow stays laid out and these sizes are still measured the next time the panel
     * opens.
     */
    private void showCropPanel() {
        // Capture data
        cropSourceBitmap = currentBitmap;
        cropAreaHeight = rotateImageView.getHeight();
        cropAreaWidth = rotateImageView.getWidth();
        rotateImageView.setImageBitmap(cropSourceBitmap);
        resetCropMatrix();
        binding.flow.setVisibility(View.VISIBLE);
        AiPhotoTaskDao.setVisibilityAnimated(binding.redoButton, View.VISIBLE);
        currentTool = AppSettings.key(StringDecoder.decode("", ""), "crop");
        updateToolbarState();
    }
    private void hideCropPanel() {
        binding.flow.setVisibility(View.INVISIBLE);
        AiPhotoTaskDao.setVisibilityAnimated(binding.redoButton, View.GONE);
        currentTool = "";
        updateToolbarState();
    }
    /**
     * Rotates the working copy for good, for example 90 degrees turns 800x600 into 600x800.
     * resetCropMatrix then fits the new shape and sets rotationAngle back to 0.
     */
    private void rotateBitmap(float degree) {
        Bitmap bmp = rotateBitmapCopy(cropSourceBitmap, degree);
        if (bmp != cropSourceBitmap) {
            rotateImageView.setImageBitmap(bmp);
            cropSourceBitmap = bmp;
            resetCropMatrix();
        }
    }
    // --------------------- Brush ----------------------

    private void setupMosaicView() {
        mosaicView = new MosaicGLSurfaceView(this);
        mosaicView.setOperateDelegate(this);

        binding.backButton.setDelegate(this);
        onBrushSizeChanged(binding.backButton.getDefaultProgress());
        onPatternSelected(binding.backButton.getDefaultItem());
    }

    private void showMosaicPanel() {
        // attachMosaicView is the completion callback, so the GL view joins the container after
        // the image has been set.
        mosaicView.setImage(currentBitmap, true, this::attachMosaicView);
        binding.mosaicContainer.setVisibility(View.VISIBLE);
        binding.backButton.loadData();
        AiPhotoTaskDao.setVisibilityAnimated(binding.backButton, View.VISIBLE);
        currentTool = AppSettings.key(StringDecoder.decode("", ""), "brush");
        updateToolbarState();
    }

    private void attachMosaicView() {
        if (binding == null) {
            return;
        }
        // mosaicView is reused each time the panel opens, and adding a view that still has a
        // parent throws in Android, so the container is emptied first.
        binding.mosaicContainer.removeAllViews();
        binding.mosaicContainer.addView(mosaicView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void hideMosaicPanel() {
        mosaicView.clearPaint();
        binding.mosaicContainer.setVisibility(View.INVISIBLE);
        binding.backButton.clear();
        AiPhotoTaskDao.setVisibilityAnimated(binding.backButton, View.GONE);
        currentTool = "";
        updateToolbarState();
    }

    private void setupPosterStyleList() {
        binding.posterStyleView.setListener(new PosterStyleScrollView.OnComposeSelectListener() {
            @Override
            public void onComposeSelected(TPhotoComposeInfo info, int position) {
                // A negative resId means no poster: the plain preview shows and composeInfo is
                // cleared; otherwise the compose view is refreshed and given currentBitmap.
                if (info.resId < 0) {
                    composeInfo = null;
                    binding.loadingMainLayout.setVisibility(View.VISIBLE);
                    binding.resultImage.setVisibility(View.INVISIBLE);
                } else {
                    composeInfo = info;
                    binding.loadingMainLayout.setVisibility(View.INVISIBLE);
                    binding.resultImage.setVisibility(View.VISIBLE);
                    refreshPosterCompose();
                    showPosterBitmap(currentBitmap);
                }
            }
        });
        binding.posterStyleView.setActionListener(this);
    }

    private void setupTextPanel() {
        binding.rewardIntersLayout.setInputLayout(binding.rewardIntersCancelButton.inputLayout);
        binding.rewardIntersLayout.setTextInput(binding.rewardIntersCancelButton.textInput);
        binding.rewardIntersLayout.setDelegate(this);

        binding.resultPanelLayout.setDelegate(this);
        // Defaults go through the same callbacks as user picks, so the fields and the text view
        // start in the same state.
        onTextFontSelected(binding.resultPanelLayout.getDefaultFontItem());
        onTextColorSelected(binding.resultPanelLayout.getDefaultColorItem());
        onTextBgSelected(binding.resultPanelLayout.getDefaultBgItem());
    }

    private void setupStickerPanel() {
        binding.stickerPageView.setDelegate(this);

        binding.imgToImgButton.setStickerViewActionLisener(info -> onStickerSelected(info));
    }

    private void showStickerPanel() {
        // The visibility check keeps a repeated tap from animating again and resetting
        // currentTool.
        if (binding.stickerPageView.getVisibility() != View.VISIBLE) {
            AiPhotoTaskDao.setVisibilityAnimated(binding.stickerPageView, View.VISIBLE);
            binding.imgToImgButton.setVisibility(View.VISIBLE);
            currentTool = AppSettings.key(StringDecoder.decode("", ""), "sticker");
            updateToolbarState();
        }
    }
    private void hideStickerPanel() {
        if (binding.stickerPageView.getVisibility() == View.VISIBLE) {
            AiPhotoTaskDao.setVisibilityAnimated(binding.stickerPageView, View.INVISIBLE);
            currentTool = "";
            updateToolbarState();
        }
    }

    private void showTextPanel() {
        binding.rewardIntersLayout.setVisibility(View.VISIBLE);

        // When an existing text sticker is being edited its content stays; otherwise the input is
        // cleared and the keyboard opens for new text.
        if (!binding.rewardIntersLayout.isEditing()) {
            resetTextPanel();
        }

        AiPhotoTaskDao.setVisibilityAnimated(binding.resultPanelLayout, View.VISIBLE);
        currentTool = AppSettings.key(StringDecoder.decode("", ""), "text");
        updateToolbarState();
    }

    private void hideToolPanel() {
        binding.loadingMainLayout.setScrollEnabled(true);

        binding.toolPageView.clearAll();
        AiPhotoTaskDao.setVisibilityAnimated(binding.toolPageView, View.GONE);

        currentTool = "";
        updateToolbarState();
    }

    private void hideTextPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.resultPanelLayout, View.GONE);

        currentTool = "";
        updateToolbarState();
    }

    private void setupPatternPanel() {

    }

    private void hideEffectsPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.creditView, View.INVISIBLE);
        currentTool = "";
        updateToolbarState();
    }

    private void showEffectsPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.creditView, View.VISIBLE);

        // After a non-effect step, a currentPath different from effectsSourcePath becomes the new
        // base, and cached styles are dropped. For example, base A, filter commit to B gives base
        // B and an empty cache. After an effect step, the preview falls back to the base so the
        // next style replaces the last one instead of stacking on it.
        if (!isFromEffects) {
            if (!currentPath.equalsIgnoreCase(effectsSourcePath)) {
                effectsSourcePath = currentPath;
                styleResults.clear();
                binding.creditView.reset();
            }
        } else {
            currentPath = effectsSourcePath;
            currentBitmap = BitmapUtils.decodeFileSafe(currentPath);
        }
        binding.creditView.setProgressBitmapPath(currentPath);

        currentTool = AppSettings.key(StringDecoder.decode("", ""), "effect");
        updateToolbarState();
    }

    private void showFilterPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.compareImage, View.VISIBLE);
        binding.compareImage.observeVipChanges();

        currentTool = AppSettings.key(StringDecoder.decode("", ""), "filter");
        updateToolbarState();
    }

    private void hideFilterPanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.compareImage, View.INVISIBLE);
        binding.compareImage.release();

        currentTool = "";
        updateToolbarState();
    }

    private void showPatternPanel() {

    }

    private void hidePatternPanel() {

    }

    private void showPosterStylePanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.posterStyleView, View.VISIBLE);

        currentTool = AppSettings.key(StringDecoder.decode("", ""), "poster");
        updateToolbarState();
    }

    private void hidePosterStylePanel() {
        AiPhotoTaskDao.setVisibilityAnimated(binding.posterStyleView, View.GONE);

        currentTool = "";
        updateToolbarState();
    }

    /**
     * The type itself becomes currentTool, so back and confirm route through the type string as
     * well.
     */
    private void showToolPanel(String type) {
        binding.toolPageView.setToolType(type);
        binding.loadingMainLayout.setScrollEnabled(false);

        binding.toolPageView.loadGroups();
        AiPhotoTaskDao.setVisibilityAnimated(binding.toolPageView, View.VISIBLE);

        currentTool = type;
        updateToolbarState();
    }

    // Slides the preview and the top bar depending on whether a tool panel is open
    private void updateToolbarState() {
        boolean hasTool = !TextUtils.isEmpty(currentTool);
        int panelHeight = DisplayUtils.dpToPx(this, panelHeightDp);
        int toY = hasTool ? -panelHeight : 0;
        int fromY = hasTool ? 0 : -lastPanelHeight;
        if (hasTool) {
            lastPanelHeight = panelHeight;
            binding.loadingMainLayout.setScrollEnabled(false);
            binding.loadingMainLayout.resetScale();
            binding.toolListLayout.setVisibility(View.INVISIBLE);
        } else {
            binding.loadingMainLayout.setScrollEnabled(true);
            binding.toolListLayout.setVisibility(View.VISIBLE);
        }
        binding.watermarkButton.clearAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.watermarkButton, StringDecoder.decode("", ""),
                new float[]{fromY, toY});
        animator.setDuration(200L);
        animator.start();
        binding.loadingOriginImage.clearAnimation();
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(binding.loadingOriginImage, StringDecoder.decode("", ""),
                new float[]{hasTool ? 0f : -binding.loadingOriginImage.getHeight(),
                        hasTool ? -binding.loadingOriginImage.getHeight() : 0f});
        topAnimator.setDuration(200L);
        topAnimator.start();
    }

    // Undo / redo
    private void pushHistory(boolean fromEffects) {
        if (isFromEffects && fromEffects) {
            return;
        }
        isFromEffects = fromEffects;

        undoPaths.add(currentPath);
        redoPaths.clear();

        runOnUiThread(this::refreshUndoButtons);
    }

    /**
     * Close-all is enabled under the same condition as undo, because both need at least one
     * recorded step.
     */
    final void refreshUndoButtons() {
        binding.gridPhotoButton.setEnabled(undoPaths.size() > 0);
        binding.customContainer.setEnabled(redoPaths.size() > 0);
        binding.imageEditorButton.setEnabled(undoPaths.size() > 0);
    }

    /**
     * Handles the panel types only; generating types go through showToolPreview instead. An
     * unmatched type opens nothing. onActivityResult can also route the poster key here.
     */
    private void dispatchToolType(String type) {
        if (AppSettings.key(StringDecoder.decode("", ""), "effect")
                .equals(type)) {
            showEffectsPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "sticker")
                .equals(type)) {
            showStickerPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "filter")
                .equals(type)) {
            showFilterPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "adjust")
                .equals(type)) {
            showAdjustPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "poster")
                .equals(type)) {
            showPosterStylePanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "text")
                .equals(type)) {
            showTextPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "crop")
                .equals(type)) {
            showCropPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "brush")
                .equals(type)) {
            showMosaicPanel();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "border")
                .equals(type)) {
            showToolPanel(type);
        } else if (BusinessTypes.UPSCALE.getValue().equals(type)) {
            // upscale
            showToolPanel(type);
        }
    }

    /**
     * Clears the sticker and text selection only; the panels' visibility is not changed.
     */
    final void hideEditorPanels() {
        binding.imgToImgButton.clearStickerSelection();
        binding.rewardIntersLayout.clearTextSelection();
    }

    /**
     * Fits the image inside watermarkButton. Example: area 1080x1200 (0.9) and image 600x1000
     * (0.6): 0.9 > 0.6, so height 1200 and width 720. Area 1080x1500 (0.72) and image 4000x3000
     * (1.333): width 1080 and height 810. A null decode finishes the activity.
     */
    private void layoutPreview() {
        Bitmap origin = originBitmap;
        if (origin == null) {
            finish();
            return;
        }
        final float targetRatio = origin.getWidth() * 1.f / originBitmap.getHeight();
        int width = binding.watermarkButton.getWidth();
        int height = binding.watermarkButton.getHeight();

        if (width * 1.f / height > targetRatio) {
            // Wide
            previewHeight = height;
            previewWidth = (int) (height * 1.f * targetRatio);
        } else {
            previewWidth = width;
            previewHeight = (int) (width * 1.f / targetRatio);
        }

        ViewGroup.LayoutParams vlp = binding.libraryButton.getLayoutParams();
        vlp.width = previewWidth;
        vlp.height = previewHeight;
        binding.libraryButton.setLayoutParams(vlp);
        binding.loadingMainLayout.setViewWidth(previewWidth);
        binding.loadingMainLayout.setViewHeight(previewHeight);
        binding.resultImage.setViewSize(previewWidth, previewHeight);
        binding.loadingMainLayout.setImageBitmap(currentBitmap);
    }

    private void loadBitmapAsync() {
        if (isDestroyed() || isFinishing()) return;
        ThreadUtils.runInBackground(this::loadOriginBitmap);
    }

    /**
     * Starts generation for the tool from the intent, then scrolls the strip to it, or to position
     * 0 when it is not in the list. Example offset: screen 1080 px at density 3 gives
     * (1080-24)/5.5 = 192, clamped to [117, 280.8] by 78 dp = 234; the item is offset by 96 px.
     */
    private void handleIntentTool() {
        String tool = getIntent().getStringExtra(EXTRA_BUSINESS_TYPE);
        if (null == binding || isDestroyed() || isFinishing() || TextUtils.isEmpty(tool)) {
            return;
        }

        openToolGenerate(tool);
        if (toolsAdapter == null) return;

        int position = 0;
        for (int idx = 0; idx < toolsAdapter.getItemCount(); idx++) {
            if (Objects.equals(tool, toolsAdapter.getItem(idx).getBusinessType())) {
                position = idx;
                break;
            }
        }
        binding.waitInBackgroundButton.scrollToPosition(position);
        RecyclerView.LayoutManager layoutManager = binding.waitInBackgroundButton.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            final float divider = 5.5f;
            final float width = (float) (DisplayUtils.screenWidth(this) - DisplayUtils.dpToPx(this, 8)) / divider;
            final float height = (float) DisplayUtils.dpToPx(this, 78);
            final float itemWidth = Math.max(Math.min(width, 1.2f * height), 0.5f * height);
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, (int)itemWidth / 2);
        } else {
            binding.waitInBackgroundButton.scrollToPosition(position);
        }
    }

    /**
     * Runs on a background thread; both fields point to the same instance until the first commit,
     * and layoutPreview runs on the UI thread afterwards.
     */
    private void loadOriginBitmap() {
        Bitmap bitmap =  BitmapUtils.decodeFileQuietly(imagePath);
        originBitmap = currentBitmap = bitmap;

        runOnUiThread(this::layoutPreview);
    }

    private void resetTextPanel() {
        binding.rewardIntersLayout.clearInputText();
        binding.rewardIntersLayout.showKeyboard();
    }

    private void refreshPosterCompose() {
        binding.resultImage.setComposeInfo(composeInfo);
        binding.resultImage.setPosterComposeViewDelegate(this);
        binding.resultImage.refreshLayout();
    }

    /**
     * Each render starts from currentBitmap, not from the previous preview, so switching filters
     * never stacks them; nothing is committed until the panel closes.
     */
    private void applyFilterAsync(FilterInfo filterInfo, int percent) {
        ThreadUtils.runInBackground(() -> applyFilter(percent, filterInfo));
    }

    private void applyFilter(int percent, FilterInfo info) {
        Bitmap bitmapSrc = currentBitmap;
        Bitmap bitmapTarget;
        // For the two group ids tested, the renderer takes a program built from getGlitchProgram;
        // other groups use the common filter info. Strength is percent / 100, so 75 renders at
        // 0.75.
        if (info.getGroupId() != 110 && info.getGroupId() != 109) {
            bitmapTarget = FilterRenderer.render(this, bitmapSrc, info.getCommonFilterInfo(), percent / 100f);
        } else {
            bitmapTarget = FilterRenderer.render(this, bitmapSrc, info.getGlitchProgram(percent / 100f), percent / 100f);
        }
        runOnUiThread(() -> showFilterResult(bitmapTarget));
    }

    private void showPosterBitmap(Bitmap bitmap) {
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bitmap);
        binding.resultImage.setBitmaps(bitmapList);
    }

    private void showFilterResult(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    final void showBitmap(Bitmap bitmap) {
        binding.loadingMainLayout.updateImage(bitmap);
    }

    private void restoreBitmap() {
        showBitmap(currentBitmap);
    }

    /**
     * Holding the button shows originBitmap and releasing it shows currentBitmap.
     * requestDisallowInterceptTouchEvent keeps the parent from taking the gesture mid-press, and
     * returning true makes sure the UP event is delivered here.
     */
    private boolean handleCompareTouch(AtomicBoolean saveButtonHidden, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showBitmap(originBitmap);
                binding.changeOriginButton.getParent().requestDisallowInterceptTouchEvent(true);

                hideEditorPanels();
                if (binding.saveButton.getVisibility() == View.VISIBLE) {
                    saveButtonHidden.set(true);
                    binding.saveButton.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                showBitmap(currentBitmap);
                binding.changeOriginButton.getParent().requestDisallowInterceptTouchEvent(false);

                if (saveButtonHidden.get()) {
                    saveButtonHidden.set(false);
                    binding.saveButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }

    /**
     * Runs on a worker thread. Stickers and text are drawn into getResultBitmap's bitmap scaled by
     * bitmap width / sticker view width, for example 3000 / 1000 = 3. Canvas needs that bitmap to
     * be mutable. A null result leaves imagePath unchanged.
     */
    private void flattenEditedImage() {
        Bitmap bitmap = binding.loadingMainLayout.getResultBitmap();
        if (null == bitmap) return;

        Paint bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStrokeWidth(4);

        Canvas mCanvas = new Canvas(bitmap);
        float ratio = bitmap.getWidth() * 1f / binding.imgToImgButton.getWidth();
        binding.imgToImgButton.drawStickers(mCanvas, ratio, bitmapPaint);
        binding.rewardIntersLayout.drawTextStickers(mCanvas, ratio, bitmapPaint);
        File resultFile = MediaFileUtils.saveBitmapToCache(bitmap, ImageMimeType.JPEG);
        imagePath = resultFile.getAbsolutePath();
    }

    @Override
    public void onRenderReady(PosterRenderer render) {

    }

    @Override
    public void onTextFontSelected(TextFontInfo textFontInfo) {
        this.textFontInfo = textFontInfo;
        binding.rewardIntersLayout.setTextFontInfo(textFontInfo);
    }

    @Override
    public void onTextColorSelected(ColorItem colorItem) {
        textColor = colorItem.getColor();
        binding.rewardIntersLayout.setTextStickerColor(textColor);
    }

    @Override
    public void onTextBgSelected(PatternInfo patternInfo) {
        textBgPattern = patternInfo;
        binding.rewardIntersLayout.setTextBGColor(patternInfo);
    }

    /**
     * Ratio type 0 sets 0, which resetCropMatrix also uses; the others set width divided by
     * height, for example type 4 is 16/9 ≈ 1.778. Unknown types and null keep the current ratio.
     */
    @Override
    public void onCropRatioSelected(CropRatioInfo bean) {
        if (null == bean) {
            return;
        }
        switch (bean.getRatioType()) {
            case 0:
                cropImageView.setFloatRationWH(0f);
                break;
            case 1:
                cropImageView.setFloatRationWH(1f);
                break;
            case 2:
                cropImageView.setFloatRationWH(3 / 4f);
                break;
            case 3:
                cropImageView.setFloatRationWH(2 / 3f);
                break;
            case 4:
                cropImageView.setFloatRationWH(16 / 9f);
                break;
            case 5:
                cropImageView.setFloatRationWH(4 / 3f);
                break;
            case 6:
                cropImageView.setFloatRationWH(1.5f);
                break;
            case 7:
                cropImageView.setFloatRationWH(9 / 16f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFlipVertical() {
        flipBitmap(false);
    }

    @Override
    public void onFlipHorizontal() {
        flipBitmap(true);
    }

    @Override
    public void onRotateDegreeChanged(float degree) {
        rotateBitmap(degree);
    }

    /**
     * Drops all rotations and flips by starting again from the committed currentBitmap.
     */
    @Override
    public void onBitmapReset() {
        cropSourceBitmap = currentBitmap;
        rotateImageView.setImageBitmap(cropSourceBitmap);
        resetCropMatrix();
    }

    private void flipBitmap(boolean horizon) {
        // Horizontal passes code 0 (x mirrored) and vertical passes code 1 (y mirrored);
        // dimensions do not change, so the crop geometry is not reset.
        Bitmap bmp = flipBitmapCopy(cropSourceBitmap, !horizon ? 1 : 0);

        if (bmp != cropSourceBitmap) {
            cropSourceBitmap = bmp;
            rotateImageView.setImageBitmap(cropSourceBitmap);
        }
    }

    /**
     * The nine values fill a 3x3 matrix by rows; a -1 on the diagonal mirrors that axis. Codes
     * other than 0 or 1 return null, and both callers pass only those two.
     */
    private Bitmap flipBitmapCopy(Bitmap bmp, int flip) {
        float[] floats = null;
        switch (flip) {
            case 0: // 水平翻转
                floats = new float[]{-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
                break;
            case 1: // 垂直翻转
                floats = new float[]{1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f};
                break;
            default:
                break;
        }

        if (null != floats) {
            Matrix matrix = new Matrix();
            matrix.setValues(floats);
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        return null;
    }

    /**
     * createBitmap with a rotation matrix grows the output to the rotated bounding box; at 90
     * degrees width and height swap.
     */
    private Bitmap rotateBitmapCopy(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        int height = bitmap.getHeight(); // 原始图片的高
        int width = bitmap.getWidth(); // 原始图片的宽
        matrix.postRotate(degree); // 围绕原地进行旋转
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Order matters: the content rect needs cropSourceBitmap and the measured crop area, cropRect
     * comes from it, and bitmapScale needs cropRect. Example: 3000 px wide source in a 1000 px
     * wide rect gives bitmapScale 3. applyRotation(0) then builds the display matrix.
     */
    private void resetCropMatrix() {
        binding.redoButton.reset();
        RectF tempRect = computeContentRect();
        cropImageView.setCropContentRect(new RectF(tempRect));
        cropImageView.setFloatRationWH(0f);
        cropRect = computeCropRect(tempRect);
        cropMaskView.setClearRect(cropRect);
        bitmapScale = (float) cropSourceBitmap.getWidth() / cropRect.width();
        applyRotation(0f);
    }

    /**
     * w1 x w2 is the bounding box of cropRect rotated by diff; rotatedWidth and rotatedHeight
     * rotate that box back. At 0 degrees with rect 1000x750, both equal 1000x750. At 90 degrees,
     * w1=750 and w2=1000, giving rotatedWidth 1000 and rotatedHeight 750. cropScale is the larger
     * ratio of box to bitmap, for example 1000/3000 → 1/3.
     */
    private void applyRotation(float diff) {
        rotationAngle = diff;
        double radian = diff * Math.PI / 180;

        double p1 = Math.abs(cropRect.height() * Math.sin(radian));
        double p2 = Math.abs(cropRect.width() * Math.cos(radian));
        double p3 = Math.abs(cropRect.width() * Math.sin(radian));
        double p4 = Math.abs(cropRect.height() * Math.cos(radian));
        double w1 = p2 + p1;
        double w2 = p3 + p4;
        rotatedHeight = (int) (Math.abs(Math.cos(radian) * w2) + Math.abs(Math.sin(radian) * w1));
        rotatedWidth = (int) (Math.abs(Math.sin(radian) * w2) + Math.abs(Math.cos(radian) * w1));

        cropScale = (float) Math.max(w1 / (float) cropSourceBitmap.getWidth(), w2 / (float) cropSourceBitmap.getHeight());
        if (null == cropMatrix) {
            cropMatrix = new Matrix();
        } else {
            cropMatrix.reset();
        }
        cropMatrix.postScale(cropScale, cropScale);
        cropMatrix.postRotate(diff, cropScale * cropSourceBitmap.getWidth() / 2, cropScale * cropSourceBitmap.getHeight() / 2);
        cropMatrix.postTranslate((cropAreaWidth / 2 - cropScale * cropSourceBitmap.getWidth() / 2),
                (cropAreaHeight - cropScale * cropSourceBitmap.getHeight()) / 2);
        rotateImageView.setImageMatrix(cropMatrix);
    }

    /**
     * Fits the bitmap inside the crop area. Area 1000x1200 with bitmap 3000x2000 (1.5 ≥ 0.833):
     * scale 3, giving 1000x666.7 at top 266.7. A 2000x3000 bitmap (0.667 < 0.833): scale 2.5,
     * giving 800x1200 at left 100.
     */
    private RectF computeContentRect() {
        float contentW = cropAreaWidth;
        float contentH = cropAreaHeight;
        float bmpW = cropSourceBitmap.getWidth();
        float bmpH = cropSourceBitmap.getHeight();
        float finalBmpW;
        float finalBmpH;
        float left;
        float top;

        float scale = bmpW / contentW;
        if (bmpW / bmpH < contentW / contentH) {
            scale = bmpH / contentH;
        }
        finalBmpW = bmpW / scale;
        finalBmpH = bmpH / scale;
        left = (contentW - finalBmpW) / 2f;
        top = (contentH - finalBmpH) / 2f;
        LogUtils.debug(StringDecoder.decode("", "")
                + contentW + StringDecoder.decode("", "") + contentH
                + StringDecoder.decode("", "") + bmpW + StringDecoder.decode("", "") + bmpH);
        LogUtils.debug(StringDecoder.decode("", "") + scale
                + StringDecoder.decode("", "") + finalBmpW + StringDecoder.decode("", "") + finalBmpH
                + StringDecoder.decode("", "") + left + StringDecoder.decode("", "") + top);
        return new RectF(left, top, left + finalBmpW, top + finalBmpH);
    }

    /**
     * Fits the content rect's aspect ratio into the area again, truncated to whole pixels.
     * Example: 1000x666.7 in 1000x1200 gives width 1000, height 666, top (1200-666)/2 = 267, so
     * Rect(0, 267, 1000, 933).
     */
    private Rect computeCropRect(RectF tempRect) {
        float containerWidth = cropAreaWidth;
        float containerHeight = cropAreaHeight;
        float w1 = tempRect.width();
        float h1 = tempRect.height();
        float scale1 = w1 / h1;
        float finalW;
        float finalH;
        int left;
        int top;
        int right;
        int bottom;

        if (scale1 > containerWidth / containerHeight) {
            finalW = containerWidth;
            finalH = (int) (containerWidth / scale1);
        } else {
            finalW = (int) (containerHeight * scale1);
            finalH = containerHeight;
        }
        left = (int) ((containerWidth - finalW) / 2f);
        top = (int) ((containerHeight - finalH) / 2f);
        right = (int) (left + finalW);
        bottom = (int) (top + finalH);
        LogUtils.debug(StringDecoder.decode("", "") + left + " " + top + " " + right + " " + bottom);
        return new Rect(left, top, right, bottom);
    }

    private void showBitmapAndCloseMosaic(Bitmap bmp) {
        showBitmap(bmp);
        hideMosaicPanel();
    }

    /**
     * Result callback of the style generation fragment. The cached entry lets a later pick of the
     * same style show its file with no new generation, and the effect branch of onToolClick
     * compares currentBitmap with the preview's source image to decide whether to commit.
     */
    private void cacheStyleResult(PhotoStyle style, PhotoStyleParamsResult result) {
        styleResults.put(style, result);
        showBitmap(BitmapUtils.decodeFileSafe(result.getPhotoPath()));
        binding.creditView.applyStyle(style, false);
    }

    /**
     * Draws the working bitmap at full resolution into the rotated box, then cuts out the crop
     * frame. Example: bitmapScale 3, box 1000x666, so the canvas is 3000x1998. cropScale 1/3 makes
     * totalScale 1. Frame (100,367)-(600,767) against cropRect (0,267) gives x1=300, y1=300 and a
     * 1500x1200 cut.
     */
    private Bitmap renderEditedBitmap() {
        if (rotatedHeight <= 0 || rotatedWidth <= 0) {
            return currentBitmap;
        }
        try {
            // Combine bitmap
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setColor(Color.WHITE);
            bitmapPaint.setStrokeWidth(4);
            int finishWidth = (int) (rotatedWidth * bitmapScale);
            int finishHeight = (int) (rotatedHeight * bitmapScale);
            Bitmap finishResult = Bitmap.createBitmap(finishWidth, finishHeight, Bitmap.Config.ARGB_8888);
            Canvas mCavasCandidateResult = new Canvas(finishResult);
            Matrix matrix = new Matrix();
            float totalScale = cropScale * bitmapScale;
            matrix.setScale(totalScale, totalScale);
            matrix.postRotate(rotationAngle,
                    cropSourceBitmap.getWidth() * totalScale / 2,
                    cropSourceBitmap.getHeight() * totalScale / 2);
            matrix.postTranslate(
                    (finishResult.getWidth() / 2 - (cropSourceBitmap.getWidth() * totalScale / 2)),
                    (finishResult.getHeight() / 2 - (totalScale * cropSourceBitmap.getHeight() / 2)));
            mCavasCandidateResult.drawBitmap(cropSourceBitmap, matrix, bitmapPaint);

            Rect tempRect = cropImageView.getCropRect();
            // Same coordinate mode
            int x1 = (int) (bitmapScale * ((rotatedWidth - cropRect.width()) / 2f + (tempRect.left - cropRect.left)));
            int y1 = (int) (bitmapScale * ((rotatedHeight - cropRect.height()) / 2f + (tempRect.top - cropRect.top)));
            // Negative offsets are clamped to the canvas edge; a frame that still falls outside
            // returns the uncropped working copy.
            if (x1 < 0) {
                x1 = 0;
            }
            if (y1 < 0) {
                y1 = 0;
            }
            int width = (int) (bitmapScale * tempRect.width());
            int height = (int) (bitmapScale * tempRect.height());
            if (x1 + width > finishResult.getWidth() || y1 + height > finishResult.getHeight()
                    || height <= 0 || width <= 0) {
                return cropSourceBitmap;
            }
            Bitmap resultCropBitmap = Bitmap.createBitmap(finishResult, x1, y1, width, height);
            LogUtils.debug(StringDecoder.decode("", "")
                    + resultCropBitmap.getWidth() + StringDecoder.decode("", "") + resultCropBitmap.getHeight());
            // Keep both dimensions even
            int wt = resultCropBitmap.getWidth();
            int hi = resultCropBitmap.getHeight();
            if (wt % 2 == 0 && hi % 2 == 0) {

            } else if (wt % 2 == 0 && hi % 2 != 0) {
                hi--;
            } else if (wt % 2 != 0 && hi % 2 == 0) {
                wt--;
            } else if (wt % 2 != 0 && hi % 2 != 0) {
                wt--;
                hi--;
            }
            return Bitmap.createScaledBitmap(resultCropBitmap, wt, hi, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onTextReset() {
        resetTextPanel();
    }

    /**
     * New non-empty text while no sticker is being edited becomes a sticker; empty text closes the
     * panel; text typed while editing is not handled here.
     */
    @Override
    public void onTextChanged(String text) {
        if (!binding.rewardIntersLayout.isEditing() && !TextUtils.isEmpty(text)) {
            applyLabelText(text);
        } else if (TextUtils.isEmpty(text)) {
            hideTextPanel();
        }
    }

    /**
     * After the sticker is added, font, color and background go back to the defaults, and the
     * panel's selection is updated from the fields, so the next sticker starts fresh.
     */
    private void applyLabelText(String labelText) {
        binding.rewardIntersLayout.addTextSticker(labelText);

        // Reset
        TextFontInfo fontInfo = binding.resultPanelLayout.getDefaultFontItem();
        ColorItem colorInfo = binding.resultPanelLayout.getDefaultColorItem();
        PatternInfo bgInfo = binding.resultPanelLayout.getDefaultBgItem();
        onTextFontSelected(fontInfo);
        onTextColorSelected(colorInfo);
        onTextBgSelected(bgInfo);
        binding.resultPanelLayout.setFontSelectedItem(textFontInfo);
        binding.resultPanelLayout.setColorSelectedItem(textColor);
        binding.resultPanelLayout.setBgSelectedItem(textBgPattern);
    }

    /**
     * Syncs the panel with the selected sticker; a sticker without layout info keeps the previous
     * color and background.
     */
    @Override
    public void onTextStickerSelected(TextStickerView view) {
        if (null != view) {
            textFontInfo = view.getFontInfo();
            TextStickerLayoutInfo stickerLayoutInfo = view.getStickerLayoutInfo();
            if (null != stickerLayoutInfo) {
                textColor = stickerLayoutInfo.textColor;
                textBgPattern = stickerLayoutInfo.bgPattern;
            }
            binding.resultPanelLayout.setFontSelectedItem(textFontInfo);
            binding.resultPanelLayout.setColorSelectedItem(textColor);
            binding.resultPanelLayout.setBgSelectedItem(textBgPattern);
        }
    }

    @Override
    public void onTextStickerDismissed(TextStickerView textView) {

    }

    /**
     * Handles one request code carrying a tool key and value: effect passes a PhotoStyle, and
     * filter, sticker and border pass positions with -1 as default. When another panel is open it
     * is closed and the returned tool's panel opens, except that border returned while upscale is
     * open reopens upscale.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1006 && null != data && data.hasExtra(EXTRA_RESULT_FROM)) {
            String from = data.getStringExtra(EXTRA_RESULT_FROM);
            if (AppSettings.key(StringDecoder.decode("", ""), "effect")
                    .equals(from)) {
                onStyleSelected((PhotoStyle) data.getParcelableExtra(EXTRA_RESULT_VALUE));
            }

            if (AppSettings.key(StringDecoder.decode("", ""), "filter")
                    .equals(from)) {
                int position = data.getIntExtra(EXTRA_RESULT_VALUE, -1);
                binding.compareImage.refreshGroup(position);
            }

            if (AppSettings.key(StringDecoder.decode("", ""), "sticker")
                    .equals(from)) {
                int position = data.getIntExtra(EXTRA_RESULT_VALUE, -1);
                binding.stickerPageView.selectStickerGroup(position);
            }

            // currentTool starts as "" and is never set to null in the code here, so with no panel
            // open handleToolClick does nothing and the returned tool's panel simply opens.
            if (null != currentTool && !currentTool.equals(from)) {
                handleToolClick(currentTool);

                if (BusinessTypes.UPSCALE.getValue().equals(currentTool) &&
                        AppSettings.key(StringDecoder.decode("", ""), "border")
                                .equals(from)) {
                    dispatchToolType(BusinessTypes.UPSCALE.getValue());
                } else {
                    dispatchToolType(from);
                }
            }

            // after the panel has opened and listed its groups
            if (AppSettings.key(StringDecoder.decode("", ""), "border")
                    .equals(from)) {
                int position = data.getIntExtra(EXTRA_RESULT_VALUE, -1);
                binding.toolPageView.selectGroupById(position);
            }
        }
    }

    private void removeStickerViews() {
        binding.reportButton.removeAllViews();
    }

    /**
     * Styles are always generated from effectsSourcePath, not currentPath, so each new style
     * starts from the base instead of from the last style.
     */
    @Override
    public void onStyleSelected(PhotoStyle photoStyle) {
        PhotoStyleParamsResult styleParamsResult = styleResults.get(photoStyle);
        if (null == styleParamsResult) {
            PhotoResultEditorGenerateFragment.ResultCallback<PhotoStyleParamsResult> callback =
                    result -> cacheStyleResult(photoStyle, result);
            PhotoStyleParamsOrigin photoStyleParamsOrigin = new PhotoStyleParamsOrigin(photoStyle, effectsSourcePath);
            PhotoResultEditorGenerateFragment f = PhotoResultEditorGenerateFragment.newStyleInstance(photoStyleParamsOrigin, callback);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tools_container, f)
                    .commitAllowingStateLoss();
        } else {
            showBitmap(BitmapUtils.decodeFileSafe(styleParamsResult.getPhotoPath()));
            binding.creditView.applyStyle(photoStyle, false);
        }
    }

    /**
     * Null selects the default mode. Color patterns paint a solid pen color. Emoji and brush
     * patterns both use image-brush mode with the item's URL. Other patterns use mosaic mode,
     * where network items that are not mosaics use their local file path and the rest use their
     * URL.
     */
    @Override
    public void onPatternSelected(PatternInfo item) {
        if (null == item) {
            mosaicView.setDefaultMode();
            mosaicView.setPenColor(0);
            mosaicView.setMosaicImagePath(null);
            mosaicView.setBrushImagePath(StringDecoder.decode("", ""));
        } else {
            if (item.isColor()) {
                mosaicView.setColorMode();
                mosaicView.setPenColor(item.getBgColor());
                mosaicView.setMosaicImagePath(null);
                mosaicView.setBrushImagePath(StringDecoder.decode("", ""));
            } else if (item.isMosaicEmoji()) {
                mosaicView.setImageBrushMode();
                mosaicView.setPenColor(0);
                mosaicView.setMosaicImagePath(null);
                mosaicView.setBrushImagePath(item.getImageURL());
            } else if (item.isMosaicBrush()) {
                mosaicView.setImageBrushMode();
                mosaicView.setPenColor(0);
                mosaicView.setMosaicImagePath(null);
                mosaicView.setBrushImagePath(item.getImageURL());
            } else {
                mosaicView.setMosaicMode();
                mosaicView.setPenColor(0);

                if (!item.isMosaic() & item.getResType() == ResourceType.NETWORK) {
                    mosaicView.setMosaicImagePath(item.getImageFilePath());
                } else {
                    mosaicView.setMosaicImagePath(item.getImageURL());
                }
                mosaicView.setBrushImagePath(StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * The two-argument pattern callback changes the preview's background info, not the brush.
     */
    @Override
    public void onPatternSelected(PatternInfo info, int pos) {
        binding.loadingMainLayout.setBGInfo(info);
    }

    @Override
    public void onPrevNextState(boolean hasPrev, boolean hasNext) {
        binding.backButton.setNavigationEnabled(hasPrev, hasNext);
    }

    /**
     * The panel maps progress to a radius, and the brush takes the diameter, so a radius of 20
     * sets 40.
     */
    @Override
    public void onBrushSizeChanged(int value) {
        int brushSize = binding.loadingBottomLayout.progressToRadius(value);
        mosaicView.setBrushSize(brushSize * 2);
    }

    @Override
    public void onEraseClick() {
        MosaicGLSurfaceView view = mosaicView;
        if (view != null) {
            view.clearPaint();
        }
    }

    @Override
    public void onUndo() {
        MosaicGLSurfaceView view = mosaicView;
        if (null != view) {
            view.undo();
        }
    }

    @Override
    public void onRedo() {
        MosaicGLSurfaceView view = mosaicView;
        if (null != view) {
            view.redo();
        }
    }

    @Override
    public void onSizeTrackingStart() {
        binding.faceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSizeTrackingEnd() {
        binding.faceLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCountChanged(int count) {

    }

    /**
     * Result of exportBitmap from the brush panel. History and the cache file are written on the
     * calling thread, and only the view updates are posted to the UI thread.
     */
    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        markEdited();
        currentBitmap = bitmap;
        File resultFile = MediaFileUtils.saveBitmapToCache(bitmap, ImageMimeType.JPEG);
        String filePath = resultFile.getAbsolutePath();
        currentPath = filePath;
        runOnUiThread(() -> showBitmapAndCloseMosaic(bitmap));
    }

    /**
     * Same commit order as the brush result: history first, then the new bitmap and its cache
     * file, then the panel closes.
     */
    @Override
    public void onAdjustResult(Bitmap bmp) {
        markEdited();
        currentBitmap = bmp;
        File resultFile = MediaFileUtils.saveBitmapToCache(bmp, ImageMimeType.JPEG);
        currentPath = resultFile.getAbsolutePath();
        showBitmap(bmp);
        hideAdjustPanel();
    }

    @Override
    public void onStickerAdded(StickerInfo sticker) {
        binding.imgToImgButton.addSticker(sticker, true);
    }

    @Override
    public void onProgressChanged(float ratio) {
        // The value is divided by 100, so 25 becomes a border ratio of 0.25.
        binding.loadingMainLayout.setBorderRatio(ratio / 100f);
    }

    @Override
    public void onTagRange(int startTag, int endTag) {

    }

    // Filter
    @Override
    public void onFilterSelected(FilterInfo filterInfo, int progress) {
        // Null or the original filter shows currentBitmap again. Otherwise strength comes from the
        // filter's own level, for example 0.8 becomes 80.
        if (filterInfo == null || filterInfo.isOrigin()) {
            restoreBitmap();
            return;
        }

        applyFilterAsync(filterInfo, Math.round(filterInfo.getFilterLevel() * 100));
    }

    @Override
    public void onLibraryRequested(String tab) {
        MainLibraryActivity.start(PhotoResultEditorActivity.this, tab, -1);
    }

    /**
     * For effect and filter, the preview returns to the committed bitmap when a group is tapped;
     * for border, the tool panel closes.
     */
    @Override
    public void onToolGroupClick(String tool) {
        if (AppSettings.key(StringDecoder.decode("", ""), "effect")
                .equals(tool)) {
            showBitmap(currentBitmap);
        } else if (AppSettings.key(StringDecoder.decode("", ""), "filter")
                .equals(tool)) {
            restoreBitmap();
        }  else if (AppSettings.key(StringDecoder.decode("", ""), "border")
                .equals(tool)) {
            hideToolPanel();
        }
    }

    @Override
    public void onMaskViewsSwapped(PosterMaskView startView, PosterMaskView endView) {

    }

    @Override
    public void onBottomBarClick(PosterMaskView maskView) {

    }
}
