/*
 * Shows a horizontal list of couple-category styles, two image slots and a generate button, and
 * reports user actions to a host through UploadCallback. The host pushes state in through setters:
 * the two image paths, the chosen style and the VIP level. Each setter refreshes the previews and
 * calls updateGenerateButton, which enables generation only once a style and both paths are
 * present. Tapping a style row goes through setPhotoStyle, which redraws the list so only the
 * matching row shows its selected icon, and then notifies the callback. Upload and generate taps
 * do nothing here but forward to the callback.
 */
package com.ai.photoart.fx.ui.couple.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemAiCoupleStyleBinding;
import com.ai.photoart.fx.databinding.ViewAiCoupleUploadBinding;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

public class AiCoupleUploadView extends FrameLayout {
    private final String tag = StringDecoder.decode("", "");

    private ViewAiCoupleUploadBinding binding;
    private StyleAdapter adapter;

    /**
     * Paths come from the host; both must be non-empty, together with photoStyle, before the
     * generate button is enabled.
     */
    private String maleImagePath;
    private String femaleImagePath;
    /**
     * May stay null; every click handler checks it first and then does nothing.
     */
    private UploadCallback callback;
    private PhotoStyle photoStyle;

    public AiCoupleUploadView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AiCoupleUploadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AiCoupleUploadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface UploadCallback {

        void onStyleSelected(PhotoStyle style);

        void onMaleUploadRequest();

        void onFemaleUploadRequest();

        void onGenerateRequest(String maleImagePath, String femaleImagePath);
    }

    private void initView(Context context) {
        // Attaches the inflated layout to this view, so binding exists before setupViews wires the
        // adapter and listeners.
        binding = ViewAiCoupleUploadBinding.inflate(LayoutInflater.from(context), this, true);
        setupViews();
    }

    private void setupViews() {
        adapter = new StyleAdapter();
        // The style list is read once, at construction, from the couple category of the
        // repository, and is not resubmitted later.
        adapter.submitList(StyleRepository.getInstance().getPhotoStylesByCategory(MaterialCategory.COUPLE));
        binding.styleList.setAdapter(adapter);

        binding.maleUploadButton.setOnClickListener(this::onMaleUploadClick);
        binding.femaleUploadButton.setOnClickListener(this::onFemaleUploadClick);
        binding.generateButton.setOnClickListener(this::onGenerateClick);

        // At this point there is no style and no path, so the button starts disabled.
        updateGenerateButton();
    }

    private void onMaleUploadClick(View ignored) {
        if (null != callback) {
            callback.onMaleUploadRequest();
        }
    }

    private void onFemaleUploadClick(View ignored) {
        if (null != callback) {
            callback.onFemaleUploadRequest();
        }
    }

    private void onGenerateClick(View ignored) {
        if (null != callback) {
            // Passes whatever paths are stored at tap time; either may still be null.
            callback.onGenerateRequest(maleImagePath, femaleImagePath);
        }
    }

    private void updateGenerateButton() {
        final boolean canGenerate = photoStyle != null && !TextUtils.isEmpty(maleImagePath) && !TextUtils.isEmpty(femaleImagePath);

        binding.generateButton.setEnabled(canGenerate);
        // The limit condition is recomputed on every state change from the current style,
        // including while photoStyle is still null.
        binding.generateButton.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
    }

    public String getFemaleImagePath() {
        return femaleImagePath;
    }

    public String getMaleImagePath() {
        return maleImagePath;
    }

    /**
     * Stores the path, loads it into the female preview with a dark placeholder, shows the
     * selected mark and re-checks the generate button; setMaleImagePath mirrors this for the male
     * slot.
     */
    public void setFemaleImagePath(String imagePath) {
        femaleImagePath = imagePath;
        Glide.with(this)
                .load(imagePath)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_800)
                .into(binding.femaleImageView);
        binding.femaleSelectedIcon.setVisibility(VISIBLE);

        updateGenerateButton();
    }

    public void setMaleImagePath(String imagePath) {
        maleImagePath = imagePath;
        Glide.with(this)
                .load(imagePath)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_800)
                .into(binding.maleImageView);
        binding.maleSelectedIcon.setVisibility(VISIBLE);

        updateGenerateButton();
    }

    public void setPhotoStyle(PhotoStyle photoStyle) {
        this.photoStyle = photoStyle;
        // A full refresh is needed because both the old and the new selected rows change; bindItem
        // decides each row's icon by comparing it with photoStyle.
        adapter.notifyDataSetChanged();
        // Scrolls so the chosen style is visible, using the position the adapter finds for it.
        binding.styleList.scrollToPosition(adapter.getPosition(photoStyle));
        updateGenerateButton();
        // Records the prompt against the style's business type; photoStyle must be non-null here
        // because its getter is called.
        AppSettings.BusinessFlagPrefs.markStartPromptShown(getContext(), photoStyle.getBusinessType());
    }

    public void setVipLevel(@VipType int vipLevel) {
        // VIP level only affects the generate button, not the enabled check above.
        binding.generateButton.setVipType(vipLevel);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Inner class, so bindItem and onItemClick read and change the outer view's photoStyle and
     * callback directly.
     */
    public class StyleAdapter extends DataBoundListAdapter<PhotoStyle, ItemAiCoupleStyleBinding> {
        @Override
        protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
            return false;
        }

        @NonNull
        @Override
        protected ItemAiCoupleStyleBinding createBinding(ViewGroup parent) {
            final Context context = parent.getContext();
            final ItemAiCoupleStyleBinding binding = ItemAiCoupleStyleBinding.inflate(LayoutInflater.from(context), parent, false);

            // Size items so that about 4.75 of them fit across the screen
            final float showColumn = 4.75f;
            final int screenWidth = DisplayUtils.getScreenWidth(context);
            final int scrollWidth = DisplayUtils.dpToPx(context, 10.0f);
            final int margin = DisplayUtils.dpToPx(context, 6.0f);
            // Only the integer part of showColumn counts margins, while the full 4.75 divides;
            // e.g. 1080 px wide at 3x density gives scroll 30 and margin 18, so (1080 - 30 - 18 -
            // 18*2*4) / 4.75 = 888 / 4.75 = 186.9, truncated to 186 px.
            final int itemWidth = (int) ((screenWidth - scrollWidth - margin - margin * 2 * (int) showColumn) / showColumn);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) binding.cardView.getLayoutParams();
            params.width = itemWidth;
            params.setMargins(margin, 0, margin, 0);
            binding.cardView.setLayoutParams(params);

            // The listener reads the bound item at tap time, so a recycled row reports the item it
            // currently shows.
            binding.getRoot().setOnClickListener(v -> onItemClick(binding, v));
            return binding;
        }

        @Override
        protected void bindItem(ItemAiCoupleStyleBinding binding, PhotoStyle item) {
            binding.setItem(item);

            Glide.with(binding.getRoot().getContext())
                    .load(item.getPreviewListPic())
                    .into(binding.previewImage);

            // Selection is matched through PhotoStyle.equals against the outer photoStyle.
            binding.selectedIcon.setVisibility(item.equals(photoStyle) ? VISIBLE : GONE);
        }

        private void onItemClick(ItemAiCoupleStyleBinding binding, View view) {
            // Selection is updated before the callback runs, so the host sees the list already in
            // its new state.
            setPhotoStyle(binding.getItem());
            if (null != callback) {
                callback.onStyleSelected(binding.getItem());
            }
        }
    }
}
