/*
 * Lists the app's effect styles as rows, one per effect business that StyleRepository reports.
 * Each row holds a nested list backed by a HomeStylesAdapter, which is cached per business type.
 * The rows are built once, when the view is created. Tapping a style either opens the billing
 * intro, for pro styles when the user has no VIP, or returns the style to the calling activity as
 * an effect result and finishes it.
 */
package com.velritia.collage.ui.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.FragmentEffectLibBinding;
import com.ai.photoart.fx.databinding.ItemEffectLibGridBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.home.adapter.BaseRecommendAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.business.BusinessTypes;

public class EffectLibFragment extends BaseLibFragment {

    private FragmentEffectLibBinding binding;
    /**
     * Holds one list per matching business, in the order getBusinesses() yields them. A business
     * type that appears twice gives two rows that share one cached adapter.
     */
    private ArrayList<ArrayList<PhotoStyle>> styleGroups;

    private void loadStyleGroups() {
        // This is rebuilt from scratch with a new adapter on each call, so a second call replaces
        // the rows rather than adding to them.
        styleGroups = new ArrayList<>();
        for (PhotoStyleBusiness business : StyleRepository.getInstance().getBusinesses()) {
            BusinessTypes businessType = BusinessTypes.fromValue(business.getBusinessType());
            // the effect businesses under the names the editor's Effects panel and the style list use
            if (businessType == BusinessTypes.TERTIARY_EFFECT || businessType == BusinessTypes.SECONDARY_EFFECT
                    || businessType == BusinessTypes.PRIMARY_EFFECT) {
                styleGroups.add(StyleRepository.getInstance().getPhotoStylesOf(businessType));
            }
        }

        // 加载适配器
        EffectStyleAdapter adapter = new EffectStyleAdapter();
        adapter.setItems(styleGroups);
        binding.recyclerView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentEffectLibBinding.inflate(inflater, container, false);

        // This must run after inflate, since it sets the adapter on binding.recyclerView.
        loadStyleGroups();

        return binding.getRoot();
    }

    private class EffectStyleAdapter extends DataBoundListAdapter<ArrayList<PhotoStyle>, ItemEffectLibGridBinding> {

        @Override
        protected boolean areItemsTheSame(ArrayList<PhotoStyle> oldItem, ArrayList<PhotoStyle> newItem) {
            // Both checks report false, so no old and new group is ever treated as the same item
            // or the same content.
            return false;
        }

        @Override
        protected boolean areContentsTheSame(ArrayList<PhotoStyle> oldItem, ArrayList<PhotoStyle> newItem) {
            return false;
        }

        /**
         * Keyed by business type. A row adapter and its click listener are built on the first bind
         * of a type and reused on later binds, so the listener keeps the context from that first
         * bind.
         */
        private final HashMap<String, HomeStylesAdapter> adaptersByType = new HashMap<>();

        private HomeStylesAdapter getStylesAdapter(Context context, String businessType) {
            HomeStylesAdapter adapter = adaptersByType.get(businessType);
            if (adapter == null) {
                adapter = new HomeStylesAdapter(R.color.color_black_900, 1, 2, new HomeStylesAdapter.OnStyleClickListener() {
                    @Override
                    public void onStyleAction(DisplayableStyle disPlayableStyle) {
                        // A pro style with no VIP goes to the billing intro. The UTM is built from
                        // the style itself when it is a PhotoStyle, and from its business type
                        // otherwise. Every other style returns a result.
                        if (disPlayableStyle.isPro() && !AppSettings.hasVip(context)) {
                            // pro 内容
                            if (disPlayableStyle instanceof PhotoStyle) {
                                BillingManager.openIntroActivity(context, BillingUtm.obtain(context,
                                        "EffectLib",(PhotoStyle) disPlayableStyle));
                            } else {
                                BillingManager.openIntroActivity(context, BillingUtm.obtain(context,
                                        "EffectLib",disPlayableStyle.getBusinessType()));
                            }
                        } else {
                            // 非 pro 的内容
                            Activity activity = EffectLibFragment.this.getActivity();
                            if (null != activity) {
                                Intent intent = new Intent();
                                intent.putExtra("RESULT_KEY_EDITOR_TOOL", "effect");

                                // Only a PhotoStyle is put in as RESULT_KEY_INFO. Any other style
                                // returns the effect tool with no info extra.
                                if (disPlayableStyle instanceof PhotoStyle) {
                                    intent.putExtra("RESULT_KEY_INFO", (PhotoStyle) disPlayableStyle);
                                }

                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }
                    }
                });
                adaptersByType.put(businessType, adapter);
            }
            return adapter;
        }

        @Override
        protected void bind(ItemEffectLibGridBinding binding, ArrayList<PhotoStyle> item) {
            // A null or empty group leaves the row as it was, since the title needs the first
            // style's business type.
            if (item == null || item.isEmpty()) {
                return;
            }

            binding.setItems(item);

            Context context = binding.getRoot().getContext();

            String businessType = item.get(0).getBusinessType();
            binding.tvTitle.setText(StyleBusinessHelper.getTitleText(context, businessType));

            BaseRecommendAdapter recommendItemsAdapter = getStylesAdapter(context, businessType);
            // The row adapter is handed a copy, so it does not hold the same list object stored in
            // styleGroups.
            recommendItemsAdapter.setConfigItems(new ArrayList<>(item));
            binding.recyclerView.setAdapter(recommendItemsAdapter);
        }

        @NonNull
        @Override
        protected ItemEffectLibGridBinding createBinding(ViewGroup parent) {
            return ItemEffectLibGridBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        }
    }
}
