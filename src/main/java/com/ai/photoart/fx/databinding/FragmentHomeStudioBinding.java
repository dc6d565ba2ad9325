/*
 * Wraps a home-studio layout whose root is a LinearLayout and exposes ten views from under that
 * root as final fields, so callers avoid repeated lookups. Callers get an instance from an inflate
 * overload, which builds the view tree and hands it to bind, or they call bind directly on a tree
 * they already have. bind resolves each view by resource id in a fixed order. It either returns a
 * binding in which every child field has passed a null check, or it throws.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeStudioBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot with its concrete
   * LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout btnCreditNum;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ConstraintLayout lyContent;

  @NonNull
  public final LinearLayout lyCreditCard;

  @NonNull
  public final FrameLayout lyTabLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CustomTextView tvCreditNum;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind, which has already null-checked every child
   * argument.
   */
  private FragmentHomeStudioBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout btnCreditNum,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ConstraintLayout lyContent,
      @NonNull LinearLayout lyCreditCard, @NonNull FrameLayout lyTabLayout,
      @NonNull RecyclerView recyclerView, @NonNull TabLayout tabLayout,
      @NonNull CustomTextView tvCreditNum, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnCreditNum = btnCreditNum;
    this.coordinatorLayout = coordinatorLayout;
    this.lyContent = lyContent;
    this.lyCreditCard = lyCreditCard;
    this.lyTabLayout = lyTabLayout;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
    this.tvCreditNum = tvCreditNum;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the returned root is attached nowhere and has no
   * LayoutParams from a container, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentHomeStudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeStudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand below means parent, if given, only supplies layout
    // parameters during inflation. When attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home_studio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeStudioBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by resource name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call. id is assigned just
    // before each search, so on exit it holds the resource id of the lookup that failed.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btn_credit_num;
      LinearLayout btnCreditNum = ViewBindings.findChildViewById(rootView, id);
      if (btnCreditNum == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.ly_content;
      ConstraintLayout lyContent = ViewBindings.findChildViewById(rootView, id);
      if (lyContent == null) {
        break missingId;
      }

      id = R.id.ly_credit_card;
      LinearLayout lyCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (lyCreditCard == null) {
        break missingId;
      }

      id = R.id.ly_tab_layout;
      FrameLayout lyTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (lyTabLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_credit_num;
      CustomTextView tvCreditNum = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditNum == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null; the cast throws ClassCastException if
      // the given root is not a LinearLayout.
      return new FragmentHomeStudioBinding((LinearLayout) rootView, appBarLayout, btnCreditNum,
          coordinatorLayout, lyContent, lyCreditCard, lyTabLayout, recyclerView, tabLayout,
          tvCreditNum, viewPager);
    }
    // Turns the failing id into its full resource name, in the package:id/entry form such as
    // ending in id/tab_layout, so the error names the absent view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is StringDecoder.decode's result with that name appended; a caller sees this
    // exception instead of ever receiving a binding with a null field.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
