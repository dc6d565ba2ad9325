/*
 * Bottom sheet that sells two one-time credit packs, each priced at either an offer price or a
 * regular price depending on stored purchase counts. setupViews builds the row backgrounds and
 * makes the initial selection through updatePlans, which stores selectedSku and redraws prices,
 * offer tags and row selection; onPurchaseClick maps that SKU to the first or second pack
 * purchase. Completion is detected through the user-info LiveData: a later UserInfo whose credit
 * count differs from the first one seen shows a success toast and dismisses the sheet.
 */
package com.ai.photoart.fx.ui.billing;

import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.DialogOneTimePurchaseBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.widget.GradientBackground;
import com.generator.art.ai.R;

import java.util.Locale;

public class OneTimePurchaseDialog extends BaseBottomSheetDialogFragment {

    private DialogOneTimePurchaseBinding binding;

    private String utmSource;
    /**
     * One of four decoded SKU identifiers, two per pack; both updatePlans and onPurchaseClick
     * branch on it.
     */
    private String selectedSku;

    /**
     * Baseline taken from the first non-null user info; later values are compared against it.
     */
    private UserInfo userInfo;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogOneTimePurchaseBinding.inflate(inflater, container, false);
        setupViews();
        observeUserInfo();
        return binding.getRoot();
    }

    private void observeUserInfo() {
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    /**
     * Same two-state background construction as the subscription page, but the unselected state
     * uses a transparent_black_10p fill and a color_yellow20p stroke; the empty state set is added
     * last because it matches every state.
     */
    private void setupPlanBackgrounds() {
        int[] selectedColors = new int[]{
                getResources().getColor(R.color.gradient_position0_10p),
                getResources().getColor(R.color.gradient_position100_10p),
        };
        int[] strokeColors = new int[]{
                getResources().getColor(R.color.gradient_position0),
                getResources().getColor(R.color.gradient_position100),
        };
        GradientBackground selectedBackgroundDrawableBuilder = new GradientBackground(DisplayUtils.dp2px(getContext(), 2));
        selectedBackgroundDrawableBuilder.setBackgroundColors(selectedColors);
        selectedBackgroundDrawableBuilder.setStrokeColors(strokeColors);
        selectedBackgroundDrawableBuilder.setCornerRadius(DisplayUtils.dp2px(getContext(), 12));

        GradientBackground normalBackgroundDrawableBuilder = new GradientBackground(DisplayUtils.dp2px(getContext(), 2));
        normalBackgroundDrawableBuilder.setBackgroundColors(new int[]{
                getResources().getColor(R.color.transparent_black_10p),
                getResources().getColor(R.color.transparent_black_10p),
        });
        normalBackgroundDrawableBuilder.setStrokeColors(new int[]{
                getResources().getColor(R.color.color_yellow20p),
                getResources().getColor(R.color.color_yellow20p),
        });
        normalBackgroundDrawableBuilder.setCornerRadius(DisplayUtils.dp2px(getContext(), 12));

        StateListDrawable selectButtonBackgroundDrawable = new StateListDrawable();
        selectButtonBackgroundDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBackgroundDrawableBuilder);
        selectButtonBackgroundDrawable.addState(new int[]{}, normalBackgroundDrawableBuilder);

        binding.layoutFirstPlan.setBackground(selectButtonBackgroundDrawable);
        StateListDrawable selectButtonBackgroundDrawable2 = new StateListDrawable();
        selectButtonBackgroundDrawable2.addState(new int[]{android.R.attr.state_selected}, selectedBackgroundDrawableBuilder);
        selectButtonBackgroundDrawable2.addState(new int[]{}, normalBackgroundDrawableBuilder);

        binding.layoutSecondPlan.setBackground(selectButtonBackgroundDrawable2);
    }

    private void setupViews() {
        setupPlanBackgrounds();

        binding.tvFirstOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.tvSecondOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.layoutFirstPlan.setOnClickListener(this::onFirstPlanClick);
        binding.layoutSecondPlan.setOnClickListener(this::onSecondPlanClick);
        binding.btnPurchase.setOnClickListener(this::onPurchaseClick);

        // A purchase count below 1 for the checked product selects one SKU and any other count
        // selects another; each plan click repeats this check for its own row.
        if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
            updatePlans(StringDecoder.decode("", ""));
        } else {
            updatePlans(StringDecoder.decode("", ""));
        }
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        // Null user info shows the loading view and starts a fetch through UserInfoLoader,
        // subscribed without handlers.
        binding.viewLoading.setVisibility(userInfo == null ? View.VISIBLE : View.GONE);

        if (userInfo == null) {
            UserInfoLoader.getUserInfo().subscribe();
        } else {
            // The first non-null value only becomes the baseline; a later, different instance
            // counts as a completed purchase only if its credit number changed. Example: baseline
            // 10 credits and new info with 60 give the toast and dismissal, while new info with 10
            // is ignored.
            if (this.userInfo == null) {
                this.userInfo = userInfo;
            } else if (this.userInfo != userInfo && this.userInfo.getCreditNum() != userInfo.getCreditNum()) {
                this.userInfo = userInfo;

                // dismissAllowingStateLoss lets the sheet close even after the host has saved its
                // state, which plain dismiss would reject.
                if (getContext() != null && !isRemoving() && !isDetached()) {
                    Toast.makeText(getContext(), R.string.purchase_success, Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    private void onFirstPlanClick(View v) {
        if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
            updatePlans(StringDecoder.decode("", ""));
        } else {
            updatePlans(StringDecoder.decode("", ""));
        }
    }

    private void onSecondPlanClick(View v) {
        if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
            updatePlans(StringDecoder.decode("", ""));
        } else {
            updatePlans(StringDecoder.decode("", ""));
        }
    }

    /**
     * Two SKUs lead to each pack call, and a selection matching none of the four does nothing;
     * success is noticed later through the credit change in onUserInfoChanged.
     */
    private void onPurchaseClick(View v) {
        if (StringDecoder.decode("", "").equals(selectedSku)) {
            BillingManager.getInstance().purchaseFirstPack(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(selectedSku)) {
            BillingManager.getInstance().purchaseFirstPack(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(selectedSku)) {
            BillingManager.getInstance().purchaseSecondPack(getActivity(), utmSource);
        } else if (StringDecoder.decode("", "").equals(selectedSku)) {
            BillingManager.getInstance().purchaseSecondPack(getActivity(), utmSource);
        }
    }

    /**
     * Exceptions from show, such as one raised after the host saved its state, are printed and
     * swallowed, so the sheet may not appear.
     */
    public static void showDialog(FragmentManager fm, String utmSource) {
        try {
            OneTimePurchaseDialog fragment = new OneTimePurchaseDialog();
            fragment.utmSource = utmSource;
            fragment.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each pack, a selection matching the SKU tested first for that pack shows the offer price
     * plus the regular price formatted through a decoded pattern and struck through. Otherwise one
     * price is shown: the offer price while the checked product's purchase count is below 1, the
     * regular price after. Offer tags follow the same first-SKU match, and a row is selected when
     * selectedSku matches either of its two SKUs.
     */
    private void updatePlans(String selectedSku) {
        this.selectedSku = selectedSku;

        if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            binding.tvFirstPrice.setText(BillingManager.getInstance().getFirstPackOfferPrice());
            binding.tvFirstOriginalPrice.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""), BillingManager.getInstance().getFirstPackPrice()));
            binding.tvFirstPrice.setVisibility(View.VISIBLE);
            binding.tvFirstOriginalPrice.setVisibility(View.VISIBLE);
        } else {
            if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
                binding.tvFirstPrice.setText(BillingManager.getInstance().getFirstPackOfferPrice());
            } else {
                binding.tvFirstPrice.setText(BillingManager.getInstance().getFirstPackPrice());
            }
            binding.tvFirstPrice.setVisibility(View.VISIBLE);
            binding.tvFirstOriginalPrice.setVisibility(View.GONE);
        }

        if (StringDecoder.decode("", "").equals(this.selectedSku)) {
            binding.tvSecondPrice.setText(BillingManager.getInstance().getSecondPackOfferPrice());
            binding.tvSecondOriginalPrice.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""), BillingManager.getInstance().getSecondPackPrice()));
            binding.tvSecondPrice.setVisibility(View.VISIBLE);
            binding.tvSecondOriginalPrice.setVisibility(View.VISIBLE);
        } else {
            if (AppSettings.BillingPrefs.getProductPurchaseCount(getContext(), StringDecoder.decode("", "")) < 1) {
                binding.tvSecondPrice.setText(BillingManager.getInstance().getSecondPackOfferPrice());
            } else {
                binding.tvSecondPrice.setText(BillingManager.getInstance().getSecondPackPrice());
            }
            binding.tvSecondPrice.setVisibility(View.VISIBLE);
            binding.tvSecondOriginalPrice.setVisibility(View.GONE);
        }

        binding.viewFirstOfferTag.setVisibility(StringDecoder.decode("", "").equals(this.selectedSku) ? View.VISIBLE : View.GONE);
        binding.viewSecondOfferTag.setVisibility(StringDecoder.decode("", "").equals(this.selectedSku) ? View.VISIBLE : View.GONE);

        binding.layoutFirstPlan.setSelected(StringDecoder.decode("", "").equals(this.selectedSku)
                || StringDecoder.decode("", "").equals(this.selectedSku));
        binding.layoutSecondPlan.setSelected(StringDecoder.decode("", "").equals(this.selectedSku)
                || StringDecoder.decode("", "").equals(this.selectedSku));
    }
}
