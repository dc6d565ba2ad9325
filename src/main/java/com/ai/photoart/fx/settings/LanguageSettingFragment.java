/*
 * Lets the user pick the app language from a fixed list, then routes onward depending on whether
 * the page was opened from the splash flow. onViewCreated builds the options, reads the saved
 * language and the fromSplash argument, and wires a LanguageAdapter that holds the tapped choice
 * in memory until confirm. On confirm, a changed choice is saved through
 * AppSettings.LanguagePrefs, the style loader is refreshed and an event is logged; then the next
 * screen starts and this page closes. When the native ad below the list is shown, the list gets
 * bottom padding so its rows stay above it.
 */
package com.ai.photoart.fx.settings;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ad.beans.AdStatus;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.databinding.FragmentLanguageSettingBinding;
import com.ai.photoart.fx.databinding.ItemLanguageBinding;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.generator.art.ai.R;
import com.vellaria.ad.view.NativeView;

import java.util.ArrayList;
import java.util.Objects;

public class LanguageSettingFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; every later view step goes through it.
     */
    private FragmentLanguageSettingBinding binding;

    /**
     * Rebuilt in onViewCreated and handed to the adapter, so both hold the same list instance.
     */
    private ArrayList<LanguageOption> languages;

    /**
     * newInstance writes the flag under this key and onViewCreated reads it back, so both must use
     * this one key.
     */
    private static final String fromSplashKey = AppSettings.key(StringDecoder.decode("", ""), "fromSplash");

    /**
     * Stays false when the fragment was created without arguments.
     */
    private boolean fromSplash = false;

    /**
     * Replaced by the saved language in onViewCreated; confirm compares it with the adapter's
     * choice to detect a change.
     */
    private String currentLanguage = StringDecoder.decode("", "");

    /**
     * Builds a new list on each call, always in this order, so an index found here matches the
     * adapter position of the same option.
     */
    public static ArrayList<LanguageOption> buildLanguages() {
        ArrayList<LanguageOption> languages = new ArrayList<>();
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        languages.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        return languages;
    }

    /**
     * Linear, case-insensitive search over the tags. It returns 0, the first row, when the list is
     * null or empty or no tag matches. A null currentLanguage throws inside the loop and, through
     * the catch, also ends at 0.
     */
    private int findCurrentLanguageIndex() {
        if (languages == null || languages.isEmpty()) {
            return 0;
        }
        try {
            for (int i = 0; i < languages.size(); i++) {
                if (currentLanguage.equalsIgnoreCase(languages.get(i).getLanguageTag())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Closes without saving, so any choice tapped in the adapter is dropped.
     */
    private void onBackClicked(View view) {
        closePage();
    }

    private void onConfirmClicked(LanguageAdapter adapter, View view) {
        // Objects.equals lets either value be null without throwing.
        String selected = adapter.getSelectedLanguage();
        if (!Objects.equals(selected, currentLanguage)) {
            AppSettings.LanguagePrefs.setLanguage(getContext(), selected);

            // Runs only after the new language has been stored, so a reload it triggers can read
            // the new value.
            PhotoStyleLoader.getInstance().refresh();

            // tracker
            EventTracker.logEvent(StringDecoder.decode("", ""), new Pair[]{
                    new Pair<>(StringDecoder.decode("", ""), selected),
                    new Pair<>(StringDecoder.decode("", ""), currentLanguage),
                    new Pair<>(StringDecoder.decode("", ""), fromSplash ?  StringDecoder.decode("", "") :  StringDecoder.decode("", "") )
            });
        }

        // From splash: with user info present, the first-run marker is cleared and both the main
        // screen and the purchase page are opened; without it, the intro starts. Otherwise the
        // main screen is started fresh. Every branch then closes this page.
        if (fromSplash) {
            if (UserManager.getInstance().getUserInfo() != null) {
                AppSettings.clearFirstRun(getActivity());
                MainActivity.startFromSource(getActivity());
                BillingManager.openPurchase(getActivity(), BillingUtm.obtain(getActivity(), StringDecoder.decode("", "")));
            } else {
                IntroActivity.start(getActivity(), AdStatus.obtainDefaults());
            }
        } else {
            MainActivity.startFresh(getContext());
        }
        closePage();
    }

    public static LanguageSettingFragment newInstance(boolean fromSplash) {
        LanguageSettingFragment fragment = new LanguageSettingFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, which Android restores when it recreates the fragment.
        args.putBoolean(fromSplashKey, fromSplash);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_language_setting, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the ad callback so the ad view stops reaching into this fragment once its view is
        // gone.
        if (binding != null) {
            binding.nativeView.setCallback(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: languages, fromSplash and currentLanguage must all be set before the
        // adapter and scroll below use them.
        languages = buildLanguages();
        fromSplash = getArguments() != null && getArguments().getBoolean(fromSplashKey);
        binding.btnBack.setVisibility(fromSplash ? View.GONE : View.VISIBLE);
        binding.btnBack.setOnClickListener(this::onBackClicked);
        currentLanguage = AppSettings.LanguagePrefs.getLanguage(getContext());

        // The adapter starts with the saved language marked.
        LanguageAdapter adapter = new LanguageAdapter(languages, currentLanguage);
        binding.rvLanguages.setAdapter(adapter);

        // The lambda keeps this adapter, so confirm reads the choice from the same instance the
        // list shows.
        binding.btnConfirm.setOnClickListener(v -> onConfirmClicked(adapter, v));

        // The entrance label differs between the splash and settings paths.
        binding.nativeView.setShowEntrance(fromSplash ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        binding.nativeView.setCallback(new NativeView.AdCallback() {
            // Pads the list so its last items stay above the native ad
            private void updateNativePadding() {
                if (binding == null) return;
                try {
                    // Computes max(screen width − 114dp, 230dp) / 1.91 + 180dp. If dp2px returned
                    // its input unchanged, a 400 px wide screen gives max(286, 230) / 1.91 ≈
                    // 149.7, plus 180 → 329 px after the int cast.
                    int h = (int) (Math.max(DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 114), DisplayUtils.dp2px(getContext(), 230)) / 1.91f + DisplayUtils.dp2px(getContext(), 180));
                    binding.rvLanguages.setPadding(0, 0, 0, h);
                    // Padding changes the visible area, so the list scrolls again to keep the
                    // saved language in view.
                    binding.rvLanguages.scrollToPosition(findCurrentLanguageIndex());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdShown() {
                if (binding == null) return;
                binding.layoutAd.setVisibility(View.VISIBLE);
                // post runs the padding update on a later turn of the main thread's queue rather
                // than inside the ad callback.
                binding.layoutAd.post(this::updateNativePadding);
            }

        });

        // scroll to selected
        binding.rvLanguages.scrollToPosition(findCurrentLanguageIndex());
    }

    /**
     * Tracks one selected tag; taps change only this in-memory choice, which the fragment saves
     * only on confirm.
     */
    public static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        private ArrayList<LanguageOption> languages;

        /**
         * Must not be null, since onBindViewHolder calls equals on it.
         */
        private String selectedLanguage;

        public LanguageAdapter(ArrayList<LanguageOption> languages, String selectedLanguage) {
            this.languages = languages;
            this.selectedLanguage = selectedLanguage;
        }

        private void onItemClicked(int position, View v) {
            selectedLanguage = languages.get(position).getLanguageTag();
            // Rebinds every row so the old row's mark clears and the new one's is set.
            notifyDataSetChanged();
        }

        public String getSelectedLanguage() {
            return selectedLanguage;
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder viewHolder, int position) {
            // A row is marked only when its tag equals selectedLanguage exactly.
            viewHolder.binding.ivSelected.setSelected(selectedLanguage.equals(languages.get(position).getLanguageTag()));
            viewHolder.binding.tvName.setText(languages.get(position).getDisplayName());
            // The captured position stays valid because the list never changes after the adapter
            // is created.
            viewHolder.binding.getRoot().setOnClickListener((v) -> onItemClicked(position, v));
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemLanguageBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.item_language,
                    parent,
                    false);
            return new LanguageViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            // Requires a non-null list from the constructor.
            return languages.size();
        }

        /**
         * As an inner class, each holder keeps a reference to its enclosing adapter.
         */
        public class LanguageViewHolder extends RecyclerView.ViewHolder {

            ItemLanguageBinding binding;

            public LanguageViewHolder(@NonNull ItemLanguageBinding itemLanguageBinding) {
                super(itemLanguageBinding.getRoot());
                binding = itemLanguageBinding;
            }

        }
    }

}
