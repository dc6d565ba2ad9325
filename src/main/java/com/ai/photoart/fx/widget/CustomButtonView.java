/*
 * Builds a composite button from an inflated layout whose background, credit label and badges
 * follow a limit condition, a VIP type and two display flags. Every constructor runs initAttrs,
 * which reads the XML values, inflates the layout into this frame and renders once. Each public
 * setter then stores its value and calls refreshState again, so the view reflects the latest
 * inputs.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.databinding.ViewCustomButtonBinding;
import com.ai.photoart.fx.settings.VipType;
import com.generator.art.ai.R;

public class CustomButtonView extends FrameLayout {

    private ViewCustomButtonBinding binding;

    /**
     * Text formatted into the credit label in place of a number when the credit count is -1.
     */
    private final String placeholder = StringDecoder.decode("", "");

    @VipType
    private int vipType = 0;

    /**
     * Replaced only through setLimitCondition; refreshState reads it for both the pay check and
     * the credit count.
     */
    @NonNull
    private LimitCondition limitCondition = LimitCondition.obtain(false, 0);

    private boolean showVip = false;
    private boolean showMagic = false;

    public CustomButtonView(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        CharSequence btnText = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);

            // Styleable indices used here are 0 for the button text, 1 for the magic flag and 2
            // for the VIP flag.
            btnText = a.getText(0);
            showVip = a.getBoolean(2, false);
            showMagic = a.getBoolean(1, false);

            a.recycle();
        }
        // Inflation must come before the text assignment and refreshState, because both
        // dereference binding.
        binding = ViewCustomButtonBinding.inflate(LayoutInflater.from(getContext()), this, true);
        if (btnText != null) {
            binding.tvButtonText.setText(btnText);
        }

        refreshState();

        // The frame's own padding and minimum width move onto the inner container and are then
        // cleared. The container's background then covers the padded area, and the inset is not
        // applied twice.
        binding.btnContainer.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        binding.btnContainer.setMinimumWidth(getMinimumWidth());
        setPadding(0, 0, 0, 0);
        setMinimumWidth(0);
    }

    private void refreshState() {
        // checkLimit returning 1 marks the pay-required state, which selects the gradient
        // background and allows the VIP badge.
        boolean needPay = limitCondition.checkLimit(vipType) == 1;

        binding.btnContainer.setBackgroundResource(needPay ? R.drawable.bg_btn_gradient_round30 : R.drawable.bg_btn_yellow_round30);

        int creditNum = limitCondition.getCreditNum();

        // A count above zero or the value -1 shows the credit row, while 0 or any other negative
        // hides it. For example, 3 formats the plural string with "3", 1 uses the singular string,
        // and -1 formats the plural string with the placeholder.
        binding.layoutCredit.setVisibility(creditNum > 0 || creditNum == -1 ? VISIBLE : GONE);
        binding.tvCredit.setText(getResources().getString(creditNum == 1 ? R.string.sth_credit : R.string.sth_credits,
                creditNum == -1 ? placeholder : String.valueOf(creditNum)));

        boolean vipVisibility = showVip && needPay;
        binding.ivVip.setVisibility(vipVisibility ? VISIBLE : GONE);
        // The magic badge shows only while the VIP badge is hidden, so at most one of the two is
        // visible.
        binding.ivMagic.setVisibility(showMagic && !vipVisibility ? VISIBLE : GONE);
    }

    public void setButtonText(@StringRes int resId) {
        setButtonText(getContext().getString(resId));
    }

    public void setButtonText(CharSequence text) {
        binding.tvButtonText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Child views receive the same enabled state, so their state-dependent drawables follow
        // the button.
        super.setEnabled(enabled);

        binding.btnContainer.setEnabled(enabled);
        binding.tvButtonText.setEnabled(enabled);
        binding.ivVip.setEnabled(enabled);
        binding.ivMagic.setEnabled(enabled);
    }

    public void setVipType(@VipType int vipType) {
        this.vipType = vipType;
        refreshState();
    }

    public void setLimitCondition(@NonNull LimitCondition limitCondition) {
        this.limitCondition = limitCondition;
        refreshState();
    }

    public void setShowVip(boolean showVip) {
        this.showVip = showVip;
        refreshState();
    }

    public void setShowMagic(boolean showMagic) {
        this.showMagic = showMagic;
        refreshState();
    }

    public CustomButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }
}
