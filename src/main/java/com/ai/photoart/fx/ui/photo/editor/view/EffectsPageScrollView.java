/*
 * Builds a tabbed effects picker. Each constructor first fills tabItems from the style repository
 * with the styles of the three effect business types, then inflates the layout. It sizes cells
 * from the screen width and hands those groups to a TabListView backed by a ResultTabListAdapter;
 * that order matters because initViews passes the filled list to setGroups. A leading original tab
 * holding one synthetic style is added or refreshed through setProgressBitmapPath, which rebuilds
 * the groups. Style taps go through onStyleClick, which sends pro styles to billing, marks the
 * original style locally and passes every other style to the delegate.
 */
package com.ai.photoart.fx.ui.photo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemResultStyleBinding;
import com.ai.photoart.fx.databinding.ScrollPageViewEffectsBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.adapter.ResultTabListAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.widget.TabListView;
import com.generator.art.ai.R;

import editor.EditorActionListener;
import app.business.BusinessTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EffectsPageScrollView extends LinearLayout {

    private ScrollPageViewEffectsBinding binding;

    /**
     * Ordered tab groups shared with tabList; after setProgressBitmapPath has run, index 0 is the
     * original tab, and any change here only shows once setGroups or rebuildGroups is called.
     */
    @NonNull
    private final ArrayList<TabListView.GroupData<PhotoStyle>> tabItems;
    private ResultTabListAdapter adapter;
    private TabListView.TabGroupData<PhotoStyle, ItemResultStyleBinding> tabList;

    private EffectsDelegate delegate;

    /**
     * Business type that marks the synthetic original tab and its single style; it is compared
     * with the type of the first tab and, ignoring case, with the type of clicked styles.
     */
    private final String originalType = StringDecoder.decode("", "");
    private final String placeholderType = StringDecoder.decode("", "");

    public EffectsPageScrollView(@NonNull Context context) {
        super(context);

        tabItems = new ArrayList<>();
        loadStyleTabs();

        initViews();
    }

    public EffectsPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        tabItems = new ArrayList<>();
        loadStyleTabs();

        initViews();
    }

    public EffectsPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tabItems = new ArrayList<>();
        loadStyleTabs();

        initViews();
    }

    /**
     * Makes sure tabItems starts with an original group, then replaces that group's contents, e.g.
     * the first call on tabs [A, B] inserts O to give [O, A, B] and passes true to rebuildGroups,
     * while later calls find O at index 0, refill it and pass false.
     */
    private void updateOriginalStyle(PhotoStyle originalStyle) {
        boolean isNewOriginal = false;
        if (tabItems.isEmpty() || !originalType.equals(tabItems.get(0).businessType)) {
            isNewOriginal = true;
            tabItems.add(0, new TabListView.GroupData<>(
                    originalType,
                    getContext().getString(R.string.original),
                    new ArrayList<>()
            ));
        }
        // Clearing before adding keeps the original tab at exactly one style however often the
        // preview changes.
        tabItems.get(0).dataList.clear();
        tabItems.get(0).dataList.add(0, originalStyle);

        tabList.rebuildGroups(tabItems, isNewOriginal);
    }

    private void initViews() {
        binding = ScrollPageViewEffectsBinding.inflate(
                LayoutInflater.from(getContext()),
                this,
                true
        );

        binding.boostButton.setOnClickListener(this::onUndoClick);
        binding.backButton.setOnClickListener(this::onRedoClick);

        int parentPadding = DisplayUtils.dpToPx(getContext(), 16.0f);
        int cellMargin = DisplayUtils.dpToPx(getContext(), 12.0f);
        int cellMarginH = DisplayUtils.dpToPx(getContext(), 8.0f);
        int displayWidth = DisplayUtils.getScreenWidth(getContext());

        float maxCellWidth = 4.5f;
        // Fits 4.5 cells per screen width minus padding and four gaps, e.g. 1080 px at density 3
        // gives (1080 - 48 - 4 * 24) / 4.5 = 208 px, which beats the 64 dp (192 px) floor below;
        // the cell height is then 208 / 0.8 = 260 px.
        float cellWidth = (displayWidth - parentPadding - (int) (Math.ceil(maxCellWidth) - 1) * cellMarginH) / maxCellWidth;
        cellWidth = Math.max(cellWidth, DisplayUtils.dpToPx(getContext(), 64.0f));
        ViewGroup.LayoutParams paramsChangeOrigin = binding.changeOriginButton.getLayoutParams();
        float cellHeight = cellWidth / 0.8f;
        // The tab list height is one cell row plus the tab header, so the content shows a single
        // row of cells.
        paramsChangeOrigin.height = (int) cellHeight
                + getResources().getDimensionPixelSize(R.dimen.tab_list_view_header_height);
        binding.changeOriginButton.setLayoutParams(paramsChangeOrigin);
        // Tab margins are the 16 dp padding less the 12 dp cell margin, i.e. 4 dp, while the
        // content keeps the full 16 dp.
        binding.changeOriginButton.setTabMargins(0, 0, parentPadding - cellMargin, parentPadding - cellMargin);
        binding.changeOriginButton.setContentMargins(0, 0, parentPadding, parentPadding);
        adapter = new ResultTabListAdapter((int) cellWidth, (int) cellHeight, this::onStyleClick);
        tabList = binding.changeOriginButton.createTabData(
                1,
                0,
                cellMarginH,
                0,
                (int) (cellWidth),
                (int) (cellHeight)
        );

        tabList.setAdapter(adapter);
        // Only the repository tabs exist at this point; the original tab is added later by
        // setProgressBitmapPath.
        tabList.setGroups(tabItems);
    }

    private void onUndoClick(View view) {
        if (delegate != null) {
            // Sends the tool-click event under a settings key ending in "effect"; nothing happens
            // while no delegate is set.
            delegate.onToolClick(AppSettings.key(StringDecoder.decode("", ""), "effect"));
        }
    }

    private void onRedoClick(View view) {
        if (delegate != null) {
            delegate.onToolClose(AppSettings.key(StringDecoder.decode("", ""), "effect"));
        }
    }

    /**
     * Checks run in a fixed order: a null style is ignored, a pro style without VIP opens the
     * billing intro and stops before reaching the delegate, and an original-type style is marked
     * applied here and reported as a group click. Only the remaining styles go to onStyleSelected.
     */
    private void onStyleClick(PhotoStyle style) {
        if (style == null) {
            return;
        }

        if (style.isPro() && !AppSettings.hasVip(getContext())) {
            BillingManager.openIntroActivity(
                    getContext(),
                    BillingUtm.obtain(
                            getContext(),
                            StringDecoder.decode("", ""),
                            style
                    )
            );
            return;
        }

        if (originalType.equalsIgnoreCase(style.getBusinessType())) {
            applyStyle(style, false);
            if (delegate != null) {
                delegate.onToolGroupClick(
                        AppSettings.key(StringDecoder.decode("", ""), "effect")
                );
            }
            return;
        }

        if (delegate != null) {
            delegate.onStyleSelected(style);
        }
    }

    /**
     * Keeps only businesses of the three effect types. For each one, loose styles become one tab
     * titled by StyleBusinessHelper, and each non-empty style group becomes its own tab with the
     * same business type. For example, [s1, g1(c1, c2), s2, g2()] gives tabs [s1, s2] and [c1,
     * c2]; g2 is skipped, and the loose-style tab always comes first.
     */
    private void loadStyleTabs() {
        tabItems.clear();

        List<PhotoStyleBusiness> businessList = new ArrayList<>();
        for (PhotoStyleBusiness business : StyleRepository.getInstance().getBusinesses()) {
            BusinessTypes type = BusinessTypes.fromType(business.getBusinessType());
            if (type == BusinessTypes.PRIMARY_EFFECT || type == BusinessTypes.SECONDARY_EFFECT
                    || type == BusinessTypes.TERTIARY_EFFECT) {
                businessList.add(business);
            }
        }
        for (PhotoStyleBusiness business : businessList) {
            String businessType = business.getBusinessType();
            ArrayList<PhotoStyle> normalStyles = new ArrayList<>();
            ArrayList<PhotoStyleGroup> grouped = new ArrayList<>();
            List<DisplayableStyle> displayableStyles = StyleRepository.getInstance().getStyles(businessType);
            for (DisplayableStyle displayableStyle : displayableStyles) {
                if (displayableStyle instanceof PhotoStyle) {
                    normalStyles.add((PhotoStyle) displayableStyle);
                } else if (displayableStyle instanceof PhotoStyleGroup) {
                    grouped.add((PhotoStyleGroup) displayableStyle);
                }
            }
            if (!normalStyles.isEmpty()) {
                tabItems.add(new TabListView.GroupData<>(
                        businessType,
                        StyleBusinessHelper.getTitleText(getContext(), businessType),
                        normalStyles
                ));
            }
            for (PhotoStyleGroup styleGroup : grouped) {
                List<PhotoStyle> addedValidStyles = styleGroup.getChildList();
                if (addedValidStyles != null) {
                    // Copies the children so the tab owns its own list instead of the group's.
                    ArrayList<PhotoStyle> children = new ArrayList<>(addedValidStyles);
                    if (!children.isEmpty()) {
                        tabItems.add(new TabListView.GroupData<>(
                                businessType,
                                styleGroup.getTitleText(),
                                children
                        ));
                    }
                }
            }
        }
    }

    /**
     * Clears the selection and all per-style states, then scrolls back to the first tab; it does
     * nothing if the adapter hasn't been created.
     */
    public void reset() {
        if (adapter != null) {
            adapter.setSelectedStyle(null);
            adapter.getStyleStates().clear();
            adapter.notifyDataSetChanged();

            binding.changeOriginButton.scrollToPosition(0);
        }
    }

    /**
     * Passes isHd and its inverse to the adapter's state for this style; null styles are ignored.
     */
    public void applyStyle(PhotoStyle photoStyle, boolean isHd) {
        if (photoStyle == null) {
            return;
        }
        adapter.updateStyleState(photoStyle, isHd, !isHd);
    }

    public void setDelegate(EffectsDelegate delegate) {
        this.delegate = delegate;
    }

    public void setProgressBitmapPath(String progressBitmapPath) {
        // Rebuilds only when the original tab is missing or its preview path differs, so repeated
        // calls with the same path leave the tabs untouched.
        if (tabItems.isEmpty() || !Objects.equals(tabItems.get(0).businessType, originalType)
                || !Objects.equals(tabItems.get(0).dataList.get(0).getPreviewListPic(), progressBitmapPath)) {
            PhotoStyle originalStyle = new PhotoStyle();
            originalStyle.setBusinessType(originalType);
            originalStyle.setPreviewPic(progressBitmapPath);
            originalStyle.setPreviewListPic(progressBitmapPath);

            updateOriginalStyle(originalStyle);

            // The new original style is marked as applied in non-HD state right after it is
            // inserted.
            applyStyle(originalStyle, false);
        }
    }

    public interface EffectsDelegate extends EditorActionListener {
        void onStyleSelected(PhotoStyle selectedStyle);
    }
}
