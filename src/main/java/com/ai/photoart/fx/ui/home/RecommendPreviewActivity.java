/*
 * Full-screen pager of PhotoStyleRecommend items that opens at a chosen index, with a credits
 * button whose visibility follows the VIP type. start clamps the index and passes the list.
 * restoreState reads from saved state, the list extra, or a single-item extra, and onCreate
 * finishes when all are empty. The first time a list of two or more items is shown, a one-time
 * fake drag nudges the pager to hint at swiping; the shared-preferences flag is written before the
 * nudge plays. The current page is saved so recreation reopens on it.
 */
package com.ai.photoart.fx.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.databinding.ActivityRecommendPreviewBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.home.adapter.RecommendPreviewPagerAdapter;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;

import java.util.ArrayList;

public class RecommendPreviewActivity extends BaseActivity {

    /**
     * Delay after setup before the hint starts.
     */
    private static final long DELAY_MS = 500L;
    /**
     * Length of one out-and-back hint drag.
     */
    private static final long ANIMATION_DURATION_MS = 700L;
    /**
     * Converted to pixels with the display density in playSwipeHint. At density 2.75, for example,
     * the drag is 220 px.
     */
    private static final int DRAG_DISTANCE_DP = 80;

    private static final String BILLING_UTM_ORIGIN = StringDecoder.decode("",
            "");

    public static final String EXTRA_SINGLE_RECOMMEND =
            AppSettings.key(StringDecoder.decode("",
                    ""), "EXTRA_SINGLE_RECOMMEND");


    public static final String EXTRA_RECOMMEND_LIST =
            AppSettings.key(StringDecoder.decode("",
                    ""), "EXTRA_RECOMMEND_LIST");


    public static final String EXTRA_INITIAL_INDEX =
            AppSettings.key(StringDecoder.decode("", ""), "EXTRA_INITIAL_INDEX");

    /**
     * Preferences file that holds only the hint-shown flag.
     */
    private static final String PREFS_NAME =
            AppSettings.key(StringDecoder.decode("",
                    ""), "RecommendPreviewActivity");

    private static final String KEY_HINT_SHOWN =
            AppSettings.key(StringDecoder.decode("",
                    ""), "KEY_HINT_SHOWN");


    private ActivityRecommendPreviewBinding binding;
    private ArrayList<PhotoStyleRecommend> recommends;
    private int initialIndex;
    private RecommendPreviewPagerAdapter pagerAdapter;

    /**
     * 启动预览页
     *
     * @param context         上下文
     * @param recommends      推荐列表
     * @param initialPosition 初始滚动到的位置
     */
    public static void start(@NonNull Context context,
                             @NonNull ArrayList<PhotoStyleRecommend> recommends,
                             int initialPosition) {
        // An empty list starts nothing; restoreState would reject it anyway.
        if (recommends.isEmpty()) {
            return;
        }
        // Clamps into the list. With 5 items, a position of 7 becomes 4 and -1 becomes 0.
        int safePosition = Math.max(0, Math.min(initialPosition, recommends.size() - 1));
        Intent intent = new Intent(context, RecommendPreviewActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_RECOMMEND_LIST, recommends);
        intent.putExtra(EXTRA_INITIAL_INDEX, safePosition);
        context.startActivity(intent);
    }

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    private void observeData() {
        AppSettings.getInstance().liveData.getVipTypeLiveData()
                .observe(this, this::updateVisibility);
        UserManager.getInstance().getUserInfoLiveData()
                .observe(this, this::updateCredits);
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.boostButton.setOnClickListener(this::onUpgradeClicked);

        // Built before maybeShowSwipeHint, whose posted hint reads the adapter's item count.
        pagerAdapter = new RecommendPreviewPagerAdapter(this, recommends);
        binding.viewPager.setAdapter(pagerAdapter);

        // 初始滚动到指定位置
        binding.viewPager.setCurrentItem(initialIndex, false);

        // 首次进入（多条时）播放上划提示动画
        maybeShowSwipeHint();
    }

    // 处理系统窗口边距
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());
        binding.getRoot().setPadding(
                systemInsets.left,
                systemInsets.top,
                systemInsets.right,
                systemInsets.bottom
        );
        return insets;
    }

    // 更新升级按钮显示
    private void updateVisibility(Integer integer) {
        // Any non-zero VIP type shows the button, and 0 hides it.
        binding.boostButton.setVisibility(integer != 0
                ? View.VISIBLE
                : View.GONE);
    }

    // 更新积分显示
    private void updateCredits(UserInfo userInfo) {
        // A null user shows zero credits rather than leaving the old number.
        if (userInfo != null) {
            binding.boostButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.boostButton.setCreditNum(0);
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onUpgradeClicked(View v) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, BILLING_UTM_ORIGIN));
    }

    // ==================== 首次上划提示引导 ====================

    private void showSwipeHintIfNeeded() {
        if (binding == null) {
            return;
        }
        playSwipeHint();
    }

    /**
     * fakeDragBy takes a delta, so the last animated value is kept in a one-element array shared
     * with the lambda. Values 0, -60 and -140 produce drags of -60 and then -80.
     */
    private void onHintAnimationUpdate(float[] lastDx, ValueAnimator anim) {
        if (binding != null && binding.viewPager.isFakeDragging()) {
            float currentDx = (float) anim.getAnimatedValue();
            binding.viewPager.fakeDragBy(currentDx - lastDx[0]);
            lastDx[0] = currentDx;
        }
    }

    private void maybeShowSwipeHint() {
        if (recommends.size() < 2) return;
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The flag is written before the delayed hint runs. Leaving during the delay therefore
        // still counts as shown.
        if (sp.getBoolean(KEY_HINT_SHOWN, false)) return;
        sp.edit().putBoolean(KEY_HINT_SHOWN, true).apply();
        binding.viewPager.postDelayed(this::showSwipeHintIfNeeded, DELAY_MS);
    }

    private void playSwipeHint() {
        // On the last page there is no next page to peek at, so the drag direction is flipped.
        boolean canSwipeUp = binding.viewPager.getCurrentItem() < pagerAdapter.getItemCount() - 1;
        int dragPx = (int) (DRAG_DISTANCE_DP * getResources().getDisplayMetrics().density);
        float targetDragY = canSwipeUp ? -dragPx : dragPx;

        // beginFakeDrag returns false if a drag is already under way, for example the user
        // touching the pager; in that case no hint plays.
        if (!binding.viewPager.beginFakeDrag()) return;
        float[] lastDx = {0f};
        // Animates out to the target and back to 0, so the pager ends where it started before
        // endFakeDrag settles it.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, targetDragY, 0f);
        anim.setDuration(ANIMATION_DURATION_MS);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> onHintAnimationUpdate(lastDx, a));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (binding != null && binding.viewPager.isFakeDragging()) {
                    binding.viewPager.endFakeDrag();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animator also reports end, so the isFakeDragging check keeps
                // endFakeDrag from being called twice.
                if (binding != null && binding.viewPager.isFakeDragging()) {
                    binding.viewPager.endFakeDrag();
                }
            }
        });
        anim.start();
    }

    // 状态恢复/初始化数据
    private boolean restoreState(@Nullable Bundle savedInstanceState,
                                 @Nullable Intent intent) {
        // Saved state wins. Its index is the page the user was on, written by onSaveInstanceState.
        if (savedInstanceState != null) {
            recommends = savedInstanceState.getParcelableArrayList(EXTRA_RECOMMEND_LIST);
            initialIndex = savedInstanceState.getInt(EXTRA_INITIAL_INDEX, 0);
        } else if (intent != null) {
            recommends = intent.getParcelableArrayListExtra(EXTRA_RECOMMEND_LIST);
            initialIndex = intent.getIntExtra(EXTRA_INITIAL_INDEX, 0);
            // 从 EXTRA_SINGLE_RECOMMEND 构造
            if (recommends == null) {
                PhotoStyleRecommend single = intent.getParcelableExtra(EXTRA_SINGLE_RECOMMEND);
                if (single != null) {
                    recommends = new ArrayList<>(1);
                    recommends.add(single);
                    initialIndex = 0;
                }
            }
        }
        if (recommends == null || recommends.isEmpty()) {
            return false;
        }
        // Clamps the index again, because saved state and intents bypass the clamp in start.
        initialIndex = Math.max(0, Math.min(initialIndex, recommends.size() - 1));
        return true;
    }

    /**
     * 单条推荐的便捷启动方法
     */
    public static void startSingle(@NonNull Context context, @NonNull PhotoStyleRecommend recommend) {
        // Goes through start, so the same empty check and index clamp apply.
        ArrayList<PhotoStyleRecommend> list = new ArrayList<>(1);
        list.add(recommend);
        start(context, list, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before inflating when there is nothing to show, so no views, observers or hint
        // are set up.
        if (!restoreState(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityRecommendPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWindowInsets();
        setupViews();
        observeData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_RECOMMEND_LIST, recommends);
        if (binding != null) {
            // Saves the current page rather than the original index. When there is no binding the
            // key is left out and restoreState falls back to 0.
            outState.putInt(EXTRA_INITIAL_INDEX, binding.viewPager.getCurrentItem());
        }
    }
}
