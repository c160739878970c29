/*
 * Binds the activity_early_heart_monitor layout to typed references for its required views, so
 * callers reach them through fields instead of repeated lookups. Both inflate overloads build the
 * tree from that layout and pass its root to bind. bind checks every required child ID in a fixed
 * order, wraps the device header view in its own ManagementDeviceHeaderBinding, and hands the
 * results to the private constructor. A missing view makes bind throw rather than return a partly
 * filled binding.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jumper_health_international.R;
import com.daltalix.chart.premature.PrematureFetalHeartChart;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Instances come only from bind, because the constructor is private and both inflate methods end
 * in bind. Each field is marked non-null because bind never reaches the constructor while any
 * lookup result is null.
 */
public final class ActivityEarlyHeartMonitorBinding implements ViewBinding {
  /**
   * bind casts the view it is given to FrameLayout, so a layout whose root is another class fails
   * with ClassCastException after all child lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView TvFetalMove;

  @NonNull
  public final PrematureFetalHeartChart aDFetalHeartChart;

  @NonNull
  public final AVLoadingIndicatorView adloadingview;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayoutTitle;

  @NonNull
  public final TextView fetalHeartRate;

  @NonNull
  public final TextView fetalMovements;

  @NonNull
  public final View holderLine;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final LinearLayout linear;

  @NonNull
  public final LinearLayout linearDate;

  /**
   * Holds the nested binding that bind builds from the view under R.id.ll_device_header, not that
   * view itself.
   */
  @NonNull
  public final ManagementDeviceHeaderBinding llDeviceHeader;

  @NonNull
  public final ProgressBar pbTip;

  @NonNull
  public final TextView tvConnection;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFetalHeartMark;

  @NonNull
  public final TextView tvFetalWeek;

  @NonNull
  public final TextView tvMark;

  @NonNull
  public final TextView tvReconnectText;

  @NonNull
  public final TextView tvStarts;

  @NonNull
  public final TextView tvStop;

  @NonNull
  public final TextView tvTime;

  /**
   * Only stores references; lookups and null checks happen earlier in bind. The positional
   * parameters must stay in the same order as bind's single constructor call, since many
   * neighbours share a type and a swap would still compile.
   */
  private ActivityEarlyHeartMonitorBinding(@NonNull FrameLayout rootView,
      @NonNull TextView TvFetalMove, @NonNull PrematureFetalHeartChart aDFetalHeartChart,
      @NonNull AVLoadingIndicatorView adloadingview, @NonNull ConstraintLayout constraint,
      @NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout constraintLayoutTitle,
      @NonNull TextView fetalHeartRate, @NonNull TextView fetalMovements, @NonNull View holderLine,
      @NonNull ImageView imgBack, @NonNull LinearLayout linear, @NonNull LinearLayout linearDate,
      @NonNull ManagementDeviceHeaderBinding llDeviceHeader, @NonNull ProgressBar pbTip,
      @NonNull TextView tvConnection, @NonNull TextView tvDate, @NonNull TextView tvFetalHeartMark,
      @NonNull TextView tvFetalWeek, @NonNull TextView tvMark, @NonNull TextView tvReconnectText,
      @NonNull TextView tvStarts, @NonNull TextView tvStop, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.TvFetalMove = TvFetalMove;
    this.aDFetalHeartChart = aDFetalHeartChart;
    this.adloadingview = adloadingview;
    this.constraint = constraint;
    this.constraintLayout = constraintLayout;
    this.constraintLayoutTitle = constraintLayoutTitle;
    this.fetalHeartRate = fetalHeartRate;
    this.fetalMovements = fetalMovements;
    this.holderLine = holderLine;
    this.imgBack = imgBack;
    this.linear = linear;
    this.linearDate = linearDate;
    this.llDeviceHeader = llDeviceHeader;
    this.pbTip = pbTip;
    this.tvConnection = tvConnection;
    this.tvDate = tvDate;
    this.tvFetalHeartMark = tvFetalHeartMark;
    this.tvFetalWeek = tvFetalWeek;
    this.tvMark = tvMark;
    this.tvReconnectText = tvReconnectText;
    this.tvStarts = tvStarts;
    this.tvStop = tvStop;
    this.tvTime = tvTime;
  }

  /**
   * Narrows the return type from View to FrameLayout and returns the exact root bind received.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * params derived from a parent.
   */
  @NonNull
  public static ActivityEarlyHeartMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater but always with attachToRoot false, so LayoutInflater can build
   * layout params from the parent without adding the view. Adding is done here instead, only when
   * attachToParent is true, and parent must then be non-null.
   */
  @NonNull
  public static ActivityEarlyHeartMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_early_heart_monitor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required child ID under rootView in the order written and builds the binding only
   * when all are present. id is assigned before every lookup, so after a break it still names the
   * one that failed; that ID is turned into its resource name for the exception message.
   */
  @NonNull
  public static ActivityEarlyHeartMonitorBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    // The block's last statement returns, so control reaches the code after it only through a
    // break.
    missingId: {
      id = R.id.TvFetalMove;
      // findChildViewById searches only beneath rootView's children, so rootView's own ID never
      // matches. If rootView is not a ViewGroup, every lookup returns null and bind reports
      // R.id.TvFetalMove, the first ID checked.
      TextView TvFetalMove = ViewBindings.findChildViewById(rootView, id);
      if (TvFetalMove == null) {
        break missingId;
      }

      id = R.id.aDFetalHeartChart;
      PrematureFetalHeartChart aDFetalHeartChart = ViewBindings.findChildViewById(rootView, id);
      if (aDFetalHeartChart == null) {
        break missingId;
      }

      id = R.id.adloadingview;
      AVLoadingIndicatorView adloadingview = ViewBindings.findChildViewById(rootView, id);
      if (adloadingview == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayoutTitle;
      ConstraintLayout constraintLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTitle == null) {
        break missingId;
      }

      id = R.id.fetal_heart_rate;
      TextView fetalHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (fetalHeartRate == null) {
        break missingId;
      }

      id = R.id.fetal_movements;
      TextView fetalMovements = ViewBindings.findChildViewById(rootView, id);
      if (fetalMovements == null) {
        break missingId;
      }

      id = R.id.holder_line;
      View holderLine = ViewBindings.findChildViewById(rootView, id);
      if (holderLine == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.linear;
      LinearLayout linear = ViewBindings.findChildViewById(rootView, id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.linearDate;
      LinearLayout linearDate = ViewBindings.findChildViewById(rootView, id);
      if (linearDate == null) {
        break missingId;
      }

      id = R.id.ll_device_header;
      // Fetched as a plain View because it is not stored directly; only its presence is checked
      // before the nested bind call below.
      View llDeviceHeader = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceHeader == null) {
        break missingId;
      }
      // Runs before the later lookups, so whatever this call does with the header happens even
      // when a later ID is missing and bind throws.
      ManagementDeviceHeaderBinding binding_llDeviceHeader = ManagementDeviceHeaderBinding.bind(llDeviceHeader);

      id = R.id.pbTip;
      ProgressBar pbTip = ViewBindings.findChildViewById(rootView, id);
      if (pbTip == null) {
        break missingId;
      }

      id = R.id.tvConnection;
      TextView tvConnection = ViewBindings.findChildViewById(rootView, id);
      if (tvConnection == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvFetalHeartMark;
      TextView tvFetalHeartMark = ViewBindings.findChildViewById(rootView, id);
      if (tvFetalHeartMark == null) {
        break missingId;
      }

      id = R.id.tvFetalWeek;
      TextView tvFetalWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvFetalWeek == null) {
        break missingId;
      }

      id = R.id.tvMark;
      TextView tvMark = ViewBindings.findChildViewById(rootView, id);
      if (tvMark == null) {
        break missingId;
      }

      id = R.id.tvReconnectText;
      TextView tvReconnectText = ViewBindings.findChildViewById(rootView, id);
      if (tvReconnectText == null) {
        break missingId;
      }

      id = R.id.tvStarts;
      TextView tvStarts = ViewBindings.findChildViewById(rootView, id);
      if (tvStarts == null) {
        break missingId;
      }

      id = R.id.tvStop;
      TextView tvStop = ViewBindings.findChildViewById(rootView, id);
      if (tvStop == null) {
        break missingId;
      }

      // Check order decides the reported ID: if tvStop and tvTime are both absent, the exception
      // names tvStop, since it is checked first and breaks out before tvTime is tried.
      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Every local is non-null here because any null would have broken out above.
      // binding_llDeviceHeader fills the header slot in place of the raw view.
      return new ActivityEarlyHeartMonitorBinding((FrameLayout) rootView, TvFetalMove,
          aDFetalHeartChart, adloadingview, constraint, constraintLayout, constraintLayoutTitle,
          fetalHeartRate, fetalMovements, holderLine, imgBack, linear, linearDate,
          binding_llDeviceHeader, pbTip, tvConnection, tvDate, tvFetalHeartMark, tvFetalWeek,
          tvMark, tvReconnectText, tvStarts, tvStop, tvTime);
    }
    // id still holds the ID whose lookup returned null. getResourceName gives its
    // package:type/entry name, ending in id/tvTime for example.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled with a NullPointerException carrying that name, so a binding
    // with an unset field is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
