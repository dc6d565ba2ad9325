/*
 * Bottom sheet that pairs each face of a photo style with a user photo and returns the filled
 * slots. show() stores the given photos in an array indexed by face pos. onCreateView builds the
 * preview, watches the VIP type, loads up to three recent photos and creates one slot per face
 * sorted by pos, remapping the photos to slot order. Tapping a slot sets selectedIndex and reveals
 * the recent-photos row. A recent photo, a picked and analyzed photo, or removal then writes
 * photoBeans at that index and clears the selection. Confirm collects the non-empty slots and
 * passes them to the callback.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FaceBean;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.FaceCropTransformation;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.DialogSelectFaceBinding;
import com.ai.photoart.fx.databinding.ItemFaceUploadBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import picker.PickerContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectFaceDialogFragment extends BaseBottomSheetDialogFragment {

    public interface FaceSelectListener {
        void onFacesConfirmed(ArrayList<PhotoBean> facePhotoBeanList);
    }

    public SelectFaceDialogFragment() {

    }

    /**
     * -1 means no slot is selected, and every photo action returns early in that case.
     */
    private int selectedIndex = -1; // 当前选中的面部索引

    // 人脸列表（从PhotoStyle获取）
    private FaceBean[] faces;
    // 照片列表（与人脸一一对应）
    private PhotoBean[] photoBeans;

    private PhotoStyle photoStyle;

    private FaceSelectListener callback;

    private DialogSelectFaceBinding binding;

    /**
     * In change mode the title changes, the preview is hidden and the first slot is preselected.
     */
    private boolean isChangeMode;

    /**
     * One binding per face slot, at the same index as faces and photoBeans.
     */
    private ItemFaceUploadBinding[] itemBindings;

    public static void show(FragmentManager fragmentManager, PhotoStyle style, ArrayList<PhotoBean> facePhotoList, boolean isChangeMode,
                            FaceSelectListener callback) {
        try {
            SelectFaceDialogFragment dialog = new SelectFaceDialogFragment();
            dialog.photoStyle = style;
            if (null != facePhotoList) {
                // The array length is the largest pos plus one. For example, positions 0 and 2
                // give length 3 with index 1 empty. A repeated pos keeps the last photo, and a
                // negative pos throws, which the catch below swallows so nothing is shown.
                int faceNum = 0;
                for (PhotoBean facePhotoBean : facePhotoList) {
                    faceNum = Math.max(facePhotoBean.getPos() + 1, faceNum);
                }

                dialog.photoBeans = new PhotoBean[faceNum];
                for (PhotoBean facePhotoBean : facePhotoList) {
                    // Each photo is rebuilt as a new bean, so assigning slots never changes the
                    // caller's list.
                    dialog.photoBeans[facePhotoBean.getPos()] = new PhotoBean(facePhotoBean.getPhotoPath(), facePhotoBean.getPos());
                }
            }
            dialog.callback = callback;
            dialog.isChangeMode = isChangeMode;
            dialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogSelectFaceBinding.inflate(inflater, container, false);

        // Without a style or callback, for example on a system-recreated instance whose fields are
        // empty, the sheet dismisses at once but must still return a view.
        if (null == photoStyle || null == callback) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return binding.getRoot();
        }

        setupPreview();
        observeLimitCondition();
        setupClickListeners();
        // Recent photos are loaded before the slots so presetPaths[0] is known when slots choose
        // their placeholder. On first creation itemBindings is still null, so the placeholder swap
        // inside is skipped.
        updatePresetFaces(AppSettings.getPhotoPaths(getContext()));
        setupFaceSlots();

        if (isChangeMode) {
            binding.tvSelectFace.setText(R.string.change_faces);
            binding.ivPreviewImg.setVisibility(View.GONE);
            // Preselecting reveals the recent-photos row straight away and hides continue.
            selectSlot(0);
        }
        return binding.getRoot();
    }

    private void setupPreview() {
        ConstraintLayout.LayoutParams previewLp =
                (ConstraintLayout.LayoutParams) binding.ivPreviewImg.getLayoutParams();
        // Locale.US keeps the decimal separator a dot, as ConstraintLayout expects in a ratio
        // string.
        previewLp.dimensionRatio =
                String.format(
                        Locale.US,
                        StringDecoder.decode("", ""),
                        photoStyle.getPreviewPicRatio());
        binding.ivPreviewImg.setLayoutParams(previewLp);
        Glide.with(this)
                .load(photoStyle.getPreviewPic())
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .into(binding.ivPreviewImg);
        binding.btnContinue.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
        // Continue stays disabled until updateConfirmEnabled finds at least one filled slot.
        binding.btnContinue.setEnabled(false);
        binding.btnContinue.setOnClickListener(this::onConfirmClick);
    }

    private void observeLimitCondition() {
        // Observed with the fragment as owner, so updates keep arriving until the fragment itself
        // is destroyed.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateLimit);
    }

    private void updateLimit(Integer type) {
        binding.btnContinue.setVipType(type);
    }

    private void setupClickListeners() {
        binding.btnFaceAdd.setOnClickListener(this::onPickPhotoClick);
        binding.btnFaceNone.setOnClickListener(this::onRemovePhotoClick);

        binding.ivFace0.setOnClickListener(this::usePresetFace0);
        binding.ivFace1.setOnClickListener(this::usePresetFace1);
        binding.ivFace2.setOnClickListener(this::usePresetFace2);
    }

    private void onPickPhotoClick(View v) {
        // 触发图片选择
        if (selectedIndex == -1) {
            return;
        }
        // The result lands in onPhotoAnalyzed, which fills whichever slot is selected when it
        // returns.
        pickerLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
    }

    private void onRemovePhotoClick(View v) {
        // 处理移除照片
        if (selectedIndex == -1) {
            return;
        }
        // Clearing the slot before clearSelection means its stroke is reset to the empty colour.
        photoBeans[selectedIndex] = null;
        itemBindings[selectedIndex].ivOrigin.setImageDrawable(null);
        updateConfirmEnabled();
        clearSelection();
    }

    private void usePresetFace0(View v) {
        // 处理图片选择成功
        if (selectedIndex == -1) {
            return;
        }
        // The new bean keeps the face's own pos, not the slot index, so the caller can match it
        // back to its face.
        photoBeans[selectedIndex] = new PhotoBean(presetPaths[0], faces[selectedIndex].getPos());
        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(itemBindings[selectedIndex].ivOrigin);
        updateConfirmEnabled();
        clearSelection();
    }

    private void usePresetFace1(View v) {
        // 处理图片选择成功
        if (selectedIndex == -1) {
            return;
        }
        // Same as the first preset button, using the second recent path.
        photoBeans[selectedIndex] = new PhotoBean(presetPaths[1], faces[selectedIndex].getPos());
        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(itemBindings[selectedIndex].ivOrigin);
        updateConfirmEnabled();
        clearSelection();
    }

    private void usePresetFace2(View v) {
        // 处理图片选择成功
        if (selectedIndex == -1) {
            return;
        }
        // Same again with the third recent path. The button is only visible when that path was
        // loaded.
        photoBeans[selectedIndex] = new PhotoBean(presetPaths[2], faces[selectedIndex].getPos());
        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(itemBindings[selectedIndex].ivOrigin);
        updateConfirmEnabled();
        clearSelection();
    }


    private void onConfirmClick(View v) {
        // 处理照片确认
        ArrayList<PhotoBean> pathList = new ArrayList<>();
        // Walks in slot order, which is ascending pos, and skips empty slots. An all-empty result
        // cannot come from the button, since it is disabled then.
        for (int i = 0; i < faces.length; i++) {
            if (null != photoBeans[i]) {
                pathList.add(photoBeans[i]);
            }
        }
        if (null != callback) {
            callback.onFacesConfirmed(pathList);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Paths of the recent photos behind the three preset buttons. A null first entry means there
     * are no recent photos, which makes slot taps open the picker directly.
     */
    private final String[] presetPaths = new String[3];

    private void updatePresetFaces(@NonNull ArrayList<String> presetPhotos) {
        // With recent photos present, slots show a photo icon instead of the face icon that
        // setupFaceSlots uses when there are none.
        if (!presetPhotos.isEmpty() && null != itemBindings) {
            for (ItemFaceUploadBinding itemFaceUploadBinding : itemBindings) {
                if (null != itemFaceUploadBinding) {
                    itemFaceUploadBinding.ivPlaceholder.setImageResource(R.drawable.ic_photo);
                }
            }
        }
        // Only the first three recent photos are offered; buttons without a photo are hidden.
        int photoSize = presetPhotos.size();
        binding.ivFace0.setVisibility(photoSize >= 1 ? View.VISIBLE : View.GONE);
        binding.ivFace1.setVisibility(photoSize >= 2 ? View.VISIBLE : View.GONE);
        binding.ivFace2.setVisibility(photoSize >= 3 ? View.VISIBLE : View.GONE);

        // Load photos with Glide
        if (photoSize >= 1) {
            presetPaths[0] = presetPhotos.get(0);
            Glide.with(this)
                    .load(presetPaths[0])
                    .into(binding.ivFace0);
        }
        if (photoSize >= 2) {
            presetPaths[1] = presetPhotos.get(1);
            Glide.with(this)
                    .load(presetPaths[1])
                    .into(binding.ivFace1);
        }
        if (photoSize >= 3) {
            presetPaths[2] = presetPhotos.get(2);
            Glide.with(this)
                    .load(presetPaths[2])
                    .into(binding.ivFace2);
        }
    }

    private void setupFaceSlots() {
        // 从PhotoStyle获取人脸数量和位置

        int[] ids;

        // With no faces the method returns, leaving faces null and no slots built.
        List<FaceBean> faceList = photoStyle.getFaceList();
        if (null == faceList || faceList.isEmpty()) {
            return;
        }
        int faceSize = faceList.size();
        faces = new FaceBean[faceSize];
        // Sorts the style's own list in place by ascending pos, then copies it into the slot
        // array.
        faceList.sort((face0, face1) -> comparePos(face0, face1));
        for (int i = 0; i < faceSize; i++) {
            faces[i] = faceList.get(i);
        }
        // 传入的照片按 pos 放到对应人脸的槽位
        PhotoBean[] givenBeans = photoBeans;
        photoBeans = new PhotoBean[faceSize];
        for (int i = 0; null != givenBeans && i < faceSize; i++) {
            // Converts pos-indexed photos to slot-indexed ones. For faces at pos 2 and 5 with a
            // given array of length 3, slot 0 gets given[2] and slot 1 stays empty because 5 is
            // out of range.
            photoBeans[i] = faces[i].getPos() < givenBeans.length ? givenBeans[faces[i].getPos()] : null;
        }
        updateConfirmEnabled();
        // Existing slot views are all detached and the first ones are reused, so they can be
        // re-added in order below without duplicates.
        ItemFaceUploadBinding[] oldBindings = itemBindings;
        itemBindings = new ItemFaceUploadBinding[faceSize];
        if (null != oldBindings) {
            for (ItemFaceUploadBinding itemFaceUploadBinding : oldBindings) {
                if (null != itemFaceUploadBinding) {
                    binding.facesContainer.removeView(itemFaceUploadBinding.getRoot());
                }
            }
            for (int i = 0; i < Math.min(faceSize, oldBindings.length); i++) {
                itemBindings[i] = oldBindings[i];
            }
        }
        int circleSize = getResources().getDimensionPixelSize(R.dimen.face_circle_size54dp);
        // Each slot is 5/3 of the circle size wide, with an initial 32dp gap between slots.
        int width = circleSize * 5 / 3;
        int gapSize = DisplayUtils.dp2px(getContext(), 32.0F);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        // 如果没有压缩到一屏，需要压缩一屏
        if ((width + gapSize) * faceSize + gapSize > screenWidth) {
            int safePadding = DisplayUtils.dp2px(getContext(), 16.0F);
            float minWeight = (width / 3f + safePadding) / (width + safePadding);
            float maxWeight = (width / 3f * 2 + safePadding) / (width + safePadding);
            float horizontalWeight = screenWidth * 1f / (width + safePadding);
            int intWeight = (int) horizontalWeight;
            float floatWeight = horizontalWeight - intWeight;
            if (floatWeight < minWeight) {
                floatWeight = intWeight + minWeight;
            } else if (floatWeight > maxWeight) {
                floatWeight = intWeight + maxWeight;
            } else {
                floatWeight = horizontalWeight;
            }
            gapSize = (int) (screenWidth / floatWeight - width);
        }
        FrameLayout.LayoutParams containerLayoutParams =
                (FrameLayout.LayoutParams) binding.facesContainer.getLayoutParams();
        // The container is at least screen width and otherwise as wide as all slots plus gaps,
        // here (270+44)*4+44 = 1300.
        containerLayoutParams.width = Math.max((width + gapSize) * faceSize + gapSize, screenWidth);
        binding.facesContainer.setLayoutParams(containerLayoutParams);
        ids = new int[faceSize];
        for (int i = 0; i < faces.length; i++) {
            FaceBean faceData = faces[i];
            if (itemBindings[i] == null) {
                // New slot views get generated ids because the flow helper references its children
                // by id.
                itemBindings[i] = ItemFaceUploadBinding.inflate(getLayoutInflater());
                itemBindings[i]
                        .getRoot()
                        .setId(View.generateViewId());
            }
            binding.facesContainer.addView(itemBindings[i].getRoot(),
                    width, circleSize);
            ids[i] = itemBindings[i].getRoot().getId();

            // With a preview video, the first frame of its proxy-cached URL is decoded at the
            // style's size and cropped to this face's bounds; otherwise the preview picture is
            // used the same way.
            if (!TextUtils.isEmpty(photoStyle.getPreviewVideo())) {
                String cachedPath = App.getProxyCacheServer().getProxyUrl(photoStyle.getPreviewVideo());
                Glide.with(this)
                        .load(cachedPath)
                        .placeholder(R.color.color_black_800)
                        .frame(0L)
                        .transform(new FaceCropTransformation(faceData.getBounds()))
                        .override(photoStyle.getWidth(), photoStyle.getHeight())
                        .into(itemBindings[i].ivPreview);
            } else {
                Glide.with(this)
                        .load(photoStyle.getPreviewPic())
                        .placeholder(R.color.color_black_800)
                        .transform(new FaceCropTransformation(faceData.getBounds()))
                        .override(photoStyle.getWidth(), photoStyle.getHeight())
                        .into(itemBindings[i].ivPreview);
            }
            // The face icon is only set when there are no recent photos, matching the swap done in
            // updatePresetFaces.
            if (null == presetPaths[0]) {
                itemBindings[i].ivPlaceholder.setImageResource(R.drawable.ic_face);
            }
            // A white stroke marks a filled slot and a dark one an empty slot; yellow is reserved
            // for the selected slot.
            itemBindings[i].ivStroke.setStrokeColorResource(photoBeans[i] == null ? R.color.color_black_700 : R.color.white);

            // The tag carries the slot index that onFaceSlotClick reads back.
            itemBindings[i].getRoot().setTag(i);
            itemBindings[i].getRoot().setOnClickListener(this::onFaceSlotClick);

            // 显示已存在的照片
            if (photoBeans[i] != null) {
                Glide.with(this).load(photoBeans[i].getPhotoPath())
                        .into(itemBindings[i].ivOrigin);
            } else {
                itemBindings[i].ivOrigin.setImageDrawable(null);
            }
        }
        binding.flow.setHorizontalGap(gapSize);
        // Ids are in slot order, so the flow lays slots out in ascending pos.
        binding.flow.setReferencedIds(ids);
    }

    private void onFaceSlotClick(View v) {
        // 处理人脸槽位点击
        if (v.getTag() instanceof Integer) {
            int tag = (int) (v.getTag());
            // Without recent photos there is nothing to choose from, so the tap records the slot
            // and opens the picker. The row stays hidden and the stroke unchanged.
            if (null == presetPaths[0]) {
                selectedIndex = tag;
                pickerLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
                return;
            }
            // 更新选中状态
            if (selectedIndex == tag) {
                clearSelection();
            } else {
                selectSlot(tag);
            }
        }
    }

    private void selectSlot(int index) {
        // 取消之前的选中状态
        if (selectedIndex >= 0 && selectedIndex < itemBindings.length) {
            itemBindings[selectedIndex].ivStroke.setStrokeColorResource(photoBeans[selectedIndex] == null ? R.color.color_black_700 : R.color.white);
        }
        selectedIndex = index;
        itemBindings[selectedIndex].ivStroke.setStrokeColorResource(R.color.color_yellow);
        binding.lyRecentFaces.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps continue's space, so the layout doesn't jump while the
        // row replaces it.
        binding.btnContinue.setVisibility(View.INVISIBLE);
    }

    private void clearSelection() {
        // 取消之前的选中状态
        if (selectedIndex >= 0 && selectedIndex < itemBindings.length) {
            itemBindings[selectedIndex].ivStroke.setStrokeColorResource(photoBeans[selectedIndex] == null ? R.color.color_black_700 : R.color.white);
        }
        selectedIndex = -1;
        binding.lyRecentFaces.setVisibility(View.INVISIBLE);
        // Continue returns after 200 ms, and only if no slot has been selected again in the
        // meantime.
        ThreadUtils.postDelayed(this::restoreConfirmButton, 200L);
    }

    private void restoreConfirmButton() {
        // Skips the update when the delayed call runs after the binding is gone.
        if (null != binding) {
            // 没有重新选中
            if (binding.lyRecentFaces.getVisibility() == View.INVISIBLE) {
                binding.btnContinue.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created along with the fragment; each analyzed photo is delivered to onPhotoAnalyzed.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>,
            PickerInput, AnalyzeStep.Output> pickerLauncher =
            registerContract(PickerContracts.pickAndAnalyze(), this::onPhotoAnalyzed);

    private void onPhotoAnalyzed(@NonNull AnalyzeStep.Output output) {
        // 处理图片选择成功
        ArrayList<String> presetPaths = AppSettings.getPhotoPaths(getContext());
        // The recent-photos row is refreshed even when no slot can be filled.
        updatePresetFaces(presetPaths);

        // Guards against a result arriving with no selection or before the slots exist.
        if (selectedIndex == -1 || photoBeans == null || faces == null || itemBindings == null) {
            return;
        }
        // Uses the face's pos, like the preset handlers, so the returned beans map back to faces.
        photoBeans[selectedIndex] = new PhotoBean(output.getPhotoPath(), faces[selectedIndex].getPos());
        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(itemBindings[selectedIndex].ivOrigin);
        updateConfirmEnabled();
        clearSelection();
    }

    private void updateConfirmEnabled() {
        boolean enabled = false;
        // Enabled as soon as any slot holds a photo. This needs photoBeans to be built first,
        // which setupFaceSlots does before calling it.
        for (PhotoBean photoBean : photoBeans) {
            if (null != photoBean) {
                enabled = true;
                break;
            }
        }
        binding.btnContinue.setEnabled(enabled);
    }

    /**
     * Null faces count as pos -1 and sort first; otherwise the order is ascending pos.
     */
    private static int comparePos(FaceBean faceBean, FaceBean faceBean1) {
        int p0 = null == faceBean ? -1 : faceBean.getPos();
        int p1 = null == faceBean1 ? -1 : faceBean1.getPos();
        return p0 - p1;
    }
}
