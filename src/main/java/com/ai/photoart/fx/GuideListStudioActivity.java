/*
 * Guides the user through picking one to six base styles from a scrollable grid, then hands off to
 * the upload screen. setupViews fills the grid adapter from StyleRepository businesses whose tab
 * categories include TAB_CATEGORY_KEY. Taps on either list change selectedStyles, and
 * refreshSelection pushes that list to both adapters, the count label, the upload button and the
 * selected panel. The upload buttons write the chosen styles, or an empty list, into
 * StyleRepository under TAB_CATEGORY_KEY before starting GuideListUploadActivity. When the
 * activity is brought back with navigation type 1301, onNewIntent consumes the saved facial
 * features, opens the main screen, may start generation, and finishes.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityGuideListStuidoBinding;
import com.ai.photoart.fx.databinding.ItemGuideAllStyleBinding;
import com.ai.photoart.fx.databinding.ItemGuideSelStyleBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.PhotoStyleGenerateActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.basic.StyleStatusManager;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * 引导页面：从列表中选择底图，并跳转上传
 */
public class GuideListStudioActivity extends BaseActivity {

    /**
     * Category key with several uses: it filters businesses when the grid is built, keys the
     * selection stored for upload, is the business type of the generated style and is the logged
     * event name.
     */
    private static final String TAB_CATEGORY_KEY = StringDecoder.decode("", "");

    public static final String EXTRA_NAVIGATION_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_NAVIGATION_TYPE");

    /**
     * The upload button is enabled once selectedStyles reaches this count.
     */
    private static final int MIN_SELECTION = 1;

    /**
     * onAllStyleClicked refuses picks beyond this count and shows a toast instead.
     */
    private static final int MAX_SELECTION = 6;

    private ActivityGuideListStuidoBinding binding;

    private GuideAllStyleAdapter allStyleAdapter;

    private GuideSelStyleAdapter selStyleAdapter;

    /**
     * Ordered selection. Its order sets the index badge shown in the grid (the first pick shows 1)
     * and the order stored for upload. Membership goes through remove and contains, so PhotoStyle
     * equality decides what counts as a duplicate.
     */
    private final ArrayList<PhotoStyle> selectedStyles = new ArrayList<>();

    /**
     * Scroll gathered since the last check of the button's visibility. It is reset to 0 whenever
     * its magnitude reaches scrollThreshold, so visibility is re-evaluated at most once per 100 px
     * of movement in either direction.
     */
    private int scrollDistance;

    private final int scrollThreshold = 100;

    /**
     * Net vertical offset of the grid from its top, summed from onScrolled deltas and reset by
     * onScrollToTopClicked.
     */
    private int totalScrollY;

    /**
     * 是否无底图上传
     */
    private boolean uploadWithoutSelection = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideListStudioActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike start, this sets CLEAR_TOP and SINGLE_TOP, so an existing instance in the task is
     * reused and receives the extra through onNewIntent rather than onCreate.
     */
    public static void startWithNavigationType(Context context, @NavigationType int navigationType) {
        Intent intent = new Intent(context, GuideListStudioActivity.class);
        intent.putExtra(EXTRA_NAVIGATION_TYPE, navigationType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Does not call super, so the system back action does nothing on this screen; the screen is
     * closed by finish() in onNewIntent.
     */
    @Override
    public void onBackPressed() {
        // Block back press
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityGuideListStuidoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Views and adapters must exist before the observer is registered, because the observer
        // calls refreshStyleTitles, which uses allStyleAdapter.
        setupWindowInsets();
        setupViews();
        observeUploadState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to 0 when the extra is absent, and 0 matches no case, so such intents are
        // ignored.
        int navigationType = intent.getIntExtra(EXTRA_NAVIGATION_TYPE, 0);
        switch (navigationType) {
            // This is the same value that GuideListUploadActivity passes to
            // PhotoPickerActivity.launch from its camera button.
            case 1301:

                ArrayList<FacialFeature> featureList = AppSettings.getFacialFeatures(this);
                // With no saved features nothing is consumed and the activity stays open.
                if (featureList.isEmpty()) {
                    return;
                }
                // Cleared before navigating, so a repeated intent cannot reuse the same features.
                AppSettings.clearFacialFeatures(this);

                MainActivity.startFromSource(this);

                // Generation starts only after the selected-styles upload path, not the empty one,
                // and the Math.max guard needs at least one selected style. The new style carries
                // only the category key as its business type, and the first feature's photo path
                // is the input.
                if (!uploadWithoutSelection
                        && selectedStyles.size() >= Math.max(MIN_SELECTION, 1)) {
                    PhotoStyle style = new PhotoStyle();
                    style.setBusinessType(TAB_CATEGORY_KEY);
                    PhotoStyleGenerateActivity.start(this, new PhotoStyleParamsOrigin(style, featureList.get(0).getPhotoPath()));
                }

                finish();
                break;
        }
    }

    /**
     * 设置窗口 inset 适配
     */
    private void setupWindowInsets() {
        // Insets delivered to the top bar's listener pad both the top bar and the bottom bar.
        binding.topBar.setOnApplyWindowInsetsListener(this::applyWindowInsets);
    }

    /**
     * 监听底图状态
     */
    private void observeUploadState() {
        // Bound to this activity's lifecycle. Every status value reaches refreshStyleTitles, which
        // reloads titles from the repository only when the value is false.
        StyleStatusManager.getInstance().getStatusData().observe(this, success -> {
            refreshStyleTitles(success);
        });
    }

    /**
     * 初始化 View
     */
    private void setupViews() {
        // Initialize selected count text
        binding.selectedCountView.setText(getString(R.string.sth_selected, String.valueOf(0)));

        // Setup upload empty button
        binding.uploadEmptyButton.setOnClickListener(this::onUploadEmptyClicked);

        // Setup upload button
        binding.uploadButton.setEnabled(false);
        binding.uploadButton.setOnClickListener(this::onUploadSelectedClicked);

        // Setup scroll to top button
        binding.scrollTopButton.setOnClickListener(this::onScrollToTopClicked);
        // selectedStyles is still empty here, so the panel starts hidden.
        binding.selectedPanel.setVisibility(selectedStyles.isEmpty() ? View.GONE : View.VISIBLE);

        // Initialize all-style adapter
        allStyleAdapter = new GuideAllStyleAdapter(this::onAllStyleClicked);
        // With the item animator removed, the per-item notifyItemChanged calls made on selection
        // changes redraw badges without change animations.
        binding.allStyleList.setItemAnimator(null);
        binding.allStyleList.setAdapter(allStyleAdapter);
        binding.allStyleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: on a screen 1080 px wide, the button appears once the net offset passes
                // 540 px, and this is checked only after each 100 px of scroll.
                totalScrollY += dy;
                scrollDistance += dy;
                if (Math.abs(scrollDistance) >= scrollThreshold) {
                    scrollDistance = 0;
                    binding.scrollTopButton.setVisibility(totalScrollY > DisplayUtils.getScreenWidth(GuideListStudioActivity.this) / 2 ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Initialize selected-style adapter
        selStyleAdapter = new GuideSelStyleAdapter(this::onSelStyleClicked);
        binding.selStyleList.setAdapter(selStyleAdapter);

        // Populate styles
        ArrayList<PhotoStyle> styleList = new ArrayList<>();
        // Collects styles from every business tagged with the category key, in business order. If
        // none match, it falls back to styles stored directly under the key.
        for (PhotoStyleBusiness business : StyleRepository.getInstance().getBusinesses()) {
            if (business.getTabCategoryList() != null
                    && business.getTabCategoryList().contains(TAB_CATEGORY_KEY)) {
                styleList.addAll(StyleRepository.getInstance().getPhotoStyles(business.getBusinessType()));
            }
        }

        if (styleList.isEmpty()) {
            styleList.addAll(StyleRepository.getInstance().getPhotoStyles(TAB_CATEGORY_KEY));
        }
        allStyleAdapter.setItems(styleList);
    }

    /**
     * 处理系统栏 inset
     */
    private WindowInsets applyWindowInsets(View view, WindowInsets insets) {
        // The top bar takes the top system inset as top padding and the bottom bar takes the
        // bottom inset as bottom padding; the insets are returned unconsumed.
        binding.topBar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        binding.bottomBar.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets;
    }

    /**
     * 刷新标题展示
     */
    private void refreshStyleTitles(Boolean success) {
        // On false, copies title text and language from repository styles onto grid items matched
        // by style id, so bind decides title visibility with fresh values. The grid is redrawn in
        // either case.
        if (!success) {
            for (PhotoStyleBusiness business : StyleRepository.getInstance().getBusinesses()) {
                if (business.getTabCategoryList() != null
                        && business.getTabCategoryList().contains(TAB_CATEGORY_KEY)) {
                    for (PhotoStyle style : StyleRepository.getInstance().getPhotoStyles(business.getBusinessType())) {
                        for (int i = 0; i < allStyleAdapter.getItemCount(); i++) {
                            PhotoStyle adapterStyle = allStyleAdapter.getItem(i);
                            if (Objects.equals(adapterStyle.getStyleId(), style.getStyleId())) {
                                adapterStyle.setTitleText(style.getTitleText());
                                adapterStyle.setLanguage(style.getLanguage());
                                break;
                            }
                        }
                    }
                }
            }
        }
        allStyleAdapter.notifyDataSetChanged();
    }

    /**
     * 点击无底图上传
     */
    private void onUploadEmptyClicked(View view) {
        // Recorded so onNewIntent skips generation; an empty list replaces any stored selection
        // under the category key.
        uploadWithoutSelection = true;
        StyleRepository.getInstance().setStyles(TAB_CATEGORY_KEY, new ArrayList<>());

        // Start upload
        GuideListUploadActivity.start(this);

        // Reset style status
        StyleStatusManager.getInstance().setStatus(false);
    }

    /**
     * 选择多个底图跳转上传
     */
    private void onUploadSelectedClicked(View view) {
        // Cleared so that onNewIntent may start generation for the selected styles.
        uploadWithoutSelection = false;

        // Stores a copy, so later changes to selectedStyles do not alter the stored list.
        StyleRepository.getInstance().setStyles(TAB_CATEGORY_KEY, new ArrayList<>(selectedStyles));

        EventTracker.logEvent(TAB_CATEGORY_KEY);

        // Start upload
        GuideListUploadActivity.start(this);

        // Reset style status
        StyleStatusManager.getInstance().setStatus(false);
    }

    /**
     * 回到顶部
     */
    private void onScrollToTopClicked(View view) {
        // Resets both counters with the jump; otherwise the next scroll would be measured from the
        // old offset and could show the button again.
        binding.allStyleList.scrollToPosition(0);
        totalScrollY = 0;
        scrollDistance = 0;
        binding.scrollTopButton.setVisibility(View.GONE);
    }

    /**
     * 点击所有底图
     */
    private void onAllStyleClicked(PhotoStyle style) {
        // Tapping a selected style removes it, and a new style is appended only while fewer than
        // MAX_SELECTION are chosen. Example: with six picks, tapping a seventh style shows the
        // toast and changes nothing.
        if (selectedStyles.remove(style)) {
            refreshSelection();
        } else {
            if (selectedStyles.size() < MAX_SELECTION) {
                selectedStyles.add(style);
                refreshSelection();
            } else {
                Toast.makeText(this, getString(R.string.more_than_sth_pic, String.valueOf(MAX_SELECTION)), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 点击已选底图
     */
    private void onSelStyleClicked(PhotoStyle style) {
        // remove returns false for an item not in the selection, so no refresh is done.
        if (selectedStyles.remove(style)) {
            refreshSelection();
        }
    }

    /**
     * 更新已选底图
     */
    private void refreshSelection() {
        // The grid adapter copies this list into its own selectedItems to number its badges.
        allStyleAdapter.setSelectedItems(selectedStyles);
        selStyleAdapter.setItems(selectedStyles);
        binding.selectedCountView.setText(getString(R.string.sth_selected, String.valueOf(selectedStyles.size())));
        binding.uploadButton.setEnabled(selectedStyles.size() >= MIN_SELECTION);
        binding.selectedPanel.setVisibility(selectedStyles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Callback both adapters use to hand a tapped item back to the activity.
     */
    @FunctionalInterface
    public interface OnStyleClickListener {
        void onStyleClick(PhotoStyle style);
    }

    /**
     * 所有底图展示
     */
    public static class GuideAllStyleAdapter extends DataBoundListAdapter<PhotoStyle, ItemGuideAllStyleBinding> {

        private final OnStyleClickListener clickListener;

        /**
         * Mirror of the activity's selection in the same order, which bind uses to number badges.
         */
        private final ArrayList<PhotoStyle> selectedItems = new ArrayList<>();

        public GuideAllStyleAdapter(OnStyleClickListener onItemClickListener) {
            this.clickListener = onItemClickListener;
        }

        @Override
        protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
            return false;
        }

        @Override
        protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
            return false;
        }

        @Override
        protected void bind(ItemGuideAllStyleBinding binding, PhotoStyle item) {
            if (null == item) {
                return;
            }
            binding.setItem(item);
            Glide.with(binding.getRoot().getContext())
                    .load(item.getPreviewPic())
                    .placeholder(R.color.color_black_900)
                    .into(binding.imageView);
            String title = item.getTitleText();
            binding.titleView.setText(title);
            // The title shows only when the item's language equals the current remote-config
            // language and the text is non-empty, which hides titles in another language.
            binding.titleView.setVisibility(Objects.equals(item.getLanguage(), RemoteConfigManager.getInstance().getCurrentLanguage())
                    && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
            // The badge number is the 1-based position in selectedItems, so the third pick shows
            // 3.
            if (selectedItems.contains(item)) {
                binding.indexView.setText(String.valueOf(selectedItems.indexOf(item) + 1));
                binding.indexView.setBackgroundResource(R.drawable.bg_choose_index_corner_selected_box);
            } else {
                binding.indexView.setText("");
                binding.indexView.setBackgroundResource(R.drawable.bg_choose_index_corner_not_selected_box);
            }
        }

        @NonNull
        @Override
        protected ItemGuideAllStyleBinding createBinding(ViewGroup parent) {
            ItemGuideAllStyleBinding binding = ItemGuideAllStyleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // The item is read from the binding at tap time, so a recycled view reports the item
            // it currently shows.
            binding.getRoot().setOnClickListener(view -> handleItemClick(binding, view));
            return binding;
        }

        private void handleItemClick(ItemGuideAllStyleBinding binding, View view) {
            if (clickListener != null) {
                clickListener.onStyleClick(binding.getItem());
            }
        }

        public void setSelectedItems(ArrayList<PhotoStyle> selItems) {
            // Union of the old and new selections, so items just removed lose their badge and the
            // remaining ones are renumbered. Example: old [A,B,C] and new [A,C] redraw A, B and C;
            // B's badge clears and C's changes from 3 to 2.
            HashSet<PhotoStyle> changedSet = new HashSet<>();
            changedSet.addAll(selectedItems);
            changedSet.addAll(selItems);

            selectedItems.clear();
            selectedItems.addAll(selItems);
            for (PhotoStyle style : changedSet) {
                notifyItemChanged(getItemPosition(style));
            }
        }
    }

    /**
     * 已选择底图展示
     */
    public static class GuideSelStyleAdapter extends DataBoundListAdapter<PhotoStyle, ItemGuideSelStyleBinding> {

        private final OnStyleClickListener clickListener;

        public GuideSelStyleAdapter(OnStyleClickListener onItemClickListener) {
            this.clickListener = onItemClickListener;
        }

        @Override
        protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
            return false;
        }

        @Override
        protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
            return false;
        }

        @Override
        protected void bind(ItemGuideSelStyleBinding binding, PhotoStyle item) {
            if (null == item) {
                return;
            }
            binding.setItem(item);
            Glide.with(binding.getRoot().getContext())
                    .load(item.getPreviewPic())
                    .placeholder(R.color.color_black_800)
                    .into(binding.imageView);
        }

        @NonNull
        @Override
        protected ItemGuideSelStyleBinding createBinding(ViewGroup parent) {
            ItemGuideSelStyleBinding binding = ItemGuideSelStyleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // Only the remove control triggers the callback; taps elsewhere on the thumbnail do
            // nothing.
            binding.removeView.setOnClickListener(view -> handleItemClick(binding, view));
            return binding;
        }

        private void handleItemClick(ItemGuideSelStyleBinding binding, View view) {
            if (clickListener != null) {
                clickListener.onStyleClick(binding.getItem());
            }
        }
    }
}
