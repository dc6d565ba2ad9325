/*
 * Shows a dialog that unlocks a resource when the user watches a rewarded ad, or sends them to the
 * purchase intro screen, and calls back once the reward is earned. The factory sets the fields
 * directly and shows the dialog. onCreateView then binds the views, connects RewardAdViewModel's
 * LiveData, and asks the view model to prepare the ad half a second later. The countdown,
 * unlocked, loading and closed streams switch the loading view, prompt and buttons on and off. An
 * optional list of item images scrolls endlessly in a strip built on ResItemAdapter.
 */
package com.ai.photoart.fx.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.DialogUnlockResBinding;
import com.ai.photoart.fx.databinding.ItemResImageBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Locale;

public class UnlockResDialogFragment extends BaseDialogFragment {

    private DialogUnlockResBinding binding;
    private String title;
    private String desc;
    /**
     * String resource id for the extra description line, where 0 means none. The factory always
     * sets it to unlock_res_desc.
     */
    private int descRes;
    private String bannerImage;
    /**
     * Image URLs for the scrolling strip. A null or empty list hides the strip container.
     */
    private List<String> itemImages;
    private RewardAdViewModel viewModel;

    /**
     * Called at most once for each earned reward, just before the dialog dismisses. It may be
     * null.
     */
    private UnlockCallback callback;

    /**
     * One CenterCrop instance, used for still banners and for every frame of animated WebP
     * banners.
     */
    private final Transformation<Bitmap> bitmapTransform = new CenterCrop();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogUnlockResBinding.inflate(inflater, container, false);
        bindViews();
        initViewModel();
        // Posted on the root view, so the ad request runs 500 ms later on the main thread. By then
        // initViewModel has assigned viewModel, which showRewardAd needs.
        binding.getRoot().postDelayed(this::showRewardAd, 500);
        return binding.getRoot();
    }

    private void showRewardAd() {
        viewModel.prepareAd(getActivity());
    }

    private void bindViews() {
        // Starts in the loading layout. The action views are INVISIBLE rather than GONE, so they
        // keep their space until hideLoadingState reveals them.
        showLoadingState();
        if (!TextUtils.isEmpty(title)) {
            binding.titleText.setText(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            binding.descText.setText(desc);
        }
        if (0 != descRes) {
            binding.descResText.setText(descRes);
        }
        if (!TextUtils.isEmpty(bannerImage)) {
            // The placeholder colour fills the view while the banner loads. optionalTransform also
            // runs the CenterCrop on each animated WebP frame, not only on plain bitmaps.
            Glide.with(binding.gridPhotoButton).load(bannerImage).placeholder(R.color.color_black_800)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(bitmapTransform))
                    .into(binding.gridPhotoButton);
        }
        if (null != itemImages && !itemImages.isEmpty()) {
            binding.customContainer.setVisibility(View.VISIBLE);
            ResItemAdapter adapter = new ResItemAdapter();
            adapter.setItems(itemImages);
            binding.itemsRecycler.setAdapter(adapter);
            // Keep the item strip scrolling continuously: restart whenever it comes to rest
            binding.itemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Scrolls 1000 px sideways over 5000 ms with a linear interpolator, a
                        // steady 200 px per second. When that scroll ends, the state returns to
                        // idle and this queues the next one, so the strip never stops.
                        recyclerView.smoothScrollBy(1000, 0,
                                new LinearInterpolator(), 5000);
                    }
                }
            });
            // Starts the first scroll. Without it the strip would stay idle and the listener above
            // would never fire.
            binding.itemsRecycler.smoothScrollBy(1000, 0, new LinearInterpolator(), 5000);
        } else {
            binding.customContainer.setVisibility(View.GONE);
        }
        binding.boostButton.setOnClickListener(this::onWatchAdClick);
        binding.changeOriginButton.setOnClickListener(this::onRefreshClick);
        binding.backButton.setOnClickListener(this::onDismissClick);
        // setFlags replaces every paint flag, so only underline and anti-alias remain set on the
        // text.
        binding.customButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.customButton.setOnClickListener(this::onUnlockClick);
    }

    private void onWatchAdClick(View v) {
        viewModel.showAd();
    }

    private void onRefreshClick(View v) {
        // Resets the ad flow in the view model while keeping the dialog open.
        viewModel.onAdDismissed();
    }

    private void onDismissClick(View v) {
        viewModel.onAdDismissed();
        dismissAllowingStateLoss();
    }

    private void onUnlockClick(View v) {
        // Resets the ad flow, then opens the purchase intro screen. The dialog itself is not
        // dismissed here.
        viewModel.onAdDismissed();
        BillingManager.openIntroActivity(getContext(),
                BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
    }

    private void initViewModel() {
        // Scoped to this fragment, so the view model lasts as long as the dialog and survives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(RewardAdViewModel.class);
        viewModel.setEntrance(StringDecoder.decode("", ""));
        // The fragment is the lifecycle owner, so updates are delivered only while it is started.
        viewModel.getCountdownLiveData().observe(this, this::updateCountdown);
        viewModel.getUnlockedLiveData().observe(this, this::onUnlockedChanged);
        viewModel.getLoadingLiveData().observe(this, this::onBannerVisibilityChanged);
        viewModel.getClosedLiveData().observe(this, this::onLoadingChanged);
    }

    private void updateCountdown(Integer second) {
        if (null == binding) {
            return;
        }
        // The text shows 5 minus the emitted value, so 2 shows 3. It is formatted in the device
        // locale.
        binding.promptText.setText(String.format(Locale.getDefault(),
                StringDecoder.decode("", ""), 5 - second));
    }

    private void onUnlockedChanged(Boolean unlocked) {
        if (null == unlocked) {
            return;
        }
        // true goes to the success path, which still checks the reward flag. false switches to the
        // unlock prompt.
        if (unlocked) {
            onUnlockSuccess();
        } else {
            showUnlockPrompt();
        }
    }

    private void onBannerVisibilityChanged(Boolean show) {
        if (null == show) {
            return;
        }
        if (show) {
            showBanner();
        } else {
            hideBanner();
        }
    }

    private void onLoadingChanged(Boolean loading) {
        if (null == loading) {
            return;
        }
        // Only true acts. It ends the loading layout, hides the banner, and swaps the library
        // button for the boost button that shows the ad.
        if (loading) {
            hideLoadingState();
            hideBanner();
            binding.libraryButton.setVisibility(View.GONE);
            binding.boostButton.setVisibility(View.VISIBLE);
        }
    }

    private void onUnlockSuccess() {
        // Acts only when the view model reports the reward as earned. The flag is cleared before
        // the callback, so a repeated unlocked emission cannot unlock twice.
        if (!viewModel.isRewardEarned()) {
            return;
        }
        viewModel.setRewardEarned(false);
        if (null != callback) {
            callback.onUnlocked();
        }
        // Allowing state loss lets the dismiss go through even after the host's state has been
        // saved.
        this.dismissAllowingStateLoss();
    }

    private void showLoadingState() {
        binding.descResText.setVisibility(View.INVISIBLE);
        binding.makeVideoButton.setVisibility(View.INVISIBLE);
        binding.customButton.setVisibility(View.INVISIBLE);
        binding.imageEditorButton.setVisibility(View.INVISIBLE);
        binding.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingState() {
        binding.descResText.setVisibility(View.VISIBLE);
        binding.makeVideoButton.setVisibility(View.VISIBLE);
        binding.customButton.setVisibility(View.VISIBLE);
        binding.imageEditorButton.setVisibility(View.VISIBLE);
        binding.loadingView.setVisibility(View.INVISIBLE);
    }

    private void showBanner() {
        if (binding != null) {
            binding.imgToImgButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideBanner() {
        if (binding != null) {
            binding.imgToImgButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors onLoadingChanged(true) in reverse: the library button is shown and the boost button
     * is hidden.
     */
    private void showUnlockPrompt() {
        hideLoadingState();
        binding.promptText.setText(StringDecoder.decode("", ""));
        binding.libraryButton.setVisibility(View.VISIBLE);
        binding.boostButton.setVisibility(View.GONE);
    }

    /**
     * Same as newInstanceWithItems with no item strip.
     */
    public static UnlockResDialogFragment newInstance(FragmentManager manager, String title, String desc,
                                                      String bannerImage,
                                                      UnlockCallback callback) {
        return newInstanceWithItems(manager, title, desc, bannerImage, null, callback);
    }

    public static UnlockResDialogFragment newInstanceWithItems(FragmentManager manager, String title, String desc,
                                                              String bannerImage,
                                                              List<String> itemImages,
                                                              UnlockCallback callback) {
        UnlockResDialogFragment dialog = new UnlockResDialogFragment();
        // descRes is set on every instance, so descResText always gets this string.
        dialog.descRes = R.string.unlock_res_desc;
        dialog.title = title;
        dialog.desc = desc;
        dialog.bannerImage = bannerImage;
        dialog.itemImages = itemImages;
        dialog.callback = callback;
        // If show throws, for example after the host state is saved, the exception is printed and
        // swallowed. The dialog is still returned, possibly not shown.
        try {
            dialog.show(manager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public interface UnlockCallback {
        void onUnlocked();
    }

    /**
     * Binds image URLs into a looping strip. The item count is Integer.MAX_VALUE whenever the list
     * has entries, and positions wrap around onto the real list.
     */
    public static class ResItemAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemResImageBinding>> {

        private final Transformation<Bitmap> bitmapTransform = new CenterCrop();

        @Nullable
        protected List<String> items;

        /**
         * A null URL returns early, so a recycled holder keeps its previous image and URL.
         */
        protected void bindImage(ItemResImageBinding binding, String imageUrl) {
            if (null == imageUrl) {
                return;
            }
            // Sets the binding's URL variable as well as loading the image with Glide.
            // executePendingBindings in onBindViewHolder applies it at once.
            binding.setImageUrl(imageUrl);
            Glide.with(binding.imageView).load(imageUrl)
                    .placeholder(R.color.color_black_800)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(bitmapTransform))
                    .into(binding.imageView);
        }

        protected ItemResImageBinding createBinding(ViewGroup parent) {
            return ItemResImageBinding.inflate(LayoutInflater.from(parent.getContext()),
                    parent, false);
        }

        @Override
        public final void onBindViewHolder(@NonNull DataBoundViewHolder<ItemResImageBinding> holder,
                                           int position) {
            // The list repeats endlessly, so wrap the position onto the real items
            int size = items.size();
            if (size != 0) {
                // With 3 items, position 7 maps to 7 % 3 = 1. The size check keeps the modulo from
                // dividing by zero.
                position = position % size;
            }
            bindImage(holder.binding, items.get(position));
            holder.binding.executePendingBindings();
        }

        @NonNull
        @Override
        public final DataBoundViewHolder<ItemResImageBinding> onCreateViewHolder(@NonNull ViewGroup parent,
                                                                                 int viewType) {
            ItemResImageBinding binding = createBinding(parent);
            return new DataBoundViewHolder<>(binding);
        }

        public void setItems(List<String> items) {
            // Stores the caller's list itself, so later changes to that list show up on the next
            // bind.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Practically unlimited count lets the strip loop forever
            return null == items || items.size() == 0 ? 0 : Integer.MAX_VALUE;
        }
    }
}
