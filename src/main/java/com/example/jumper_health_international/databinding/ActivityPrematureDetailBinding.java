/*
 * Binds the activity_premature_detail layout, whose root is a NestedScrollView, to typed
 * references for its required views. The inflate overloads create the tree from that layout and
 * pass its root to bind. bind checks each child ID in a fixed order and calls the private
 * constructor only when every one is found. The chart and seek bar are custom widget classes found
 * by the same lookup as the plain views, and no nested binding is involved.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jumper_health_international.R;
import com.example.jumper_health_international.fetalheart.widget.FHRSeekBar;
import com.daltalix.chart.premature.detail.ADDetailFetalHeartPlayChart;

/**
 * Built only by bind through the private constructor, so every non-null field has been checked
 * before any caller sees it.
 */
public final class ActivityPrematureDetailBinding implements ViewBinding {
  /**
   * bind casts the received root to NestedScrollView. A layout with a different root class fails
   * there with ClassCastException, after all child lookups have passed.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ADDetailFetalHeartPlayChart adFetalHeartPlayChart;

  @NonNull
  public final TextView buttonFetal;

  @NonNull
  public final TextView fetalHeartRate;

  @NonNull
  public final TextView fetalMovements;

  @NonNull
  public final View holderLine;

  @NonNull
  public final LinearLayout linear;

  @NonNull
  public final LinearLayout linearDate;

  @NonNull
  public final LinearLayout llListen;

  @NonNull
  public final FHRSeekBar sbProgress;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFetalHeartMark;

  @NonNull
  public final TextView tvFetalWeek;

  @NonNull
  public final TextView tvMark;

  @NonNull
  public final TextView tvRangeTime;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Stores the checked references. The parameter order must match the single call in bind, where
   * several TextView parameters sit next to each other and a swap would still compile.
   */
  private ActivityPrematureDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull ADDetailFetalHeartPlayChart adFetalHeartPlayChart, @NonNull TextView buttonFetal,
      @NonNull TextView fetalHeartRate, @NonNull TextView fetalMovements,
      @NonNull View holderLine, @NonNull LinearLayout linear, @NonNull LinearLayout linearDate,
      @NonNull LinearLayout llListen, @NonNull FHRSeekBar sbProgress, @NonNull TextView tvDate,
      @NonNull TextView tvFetalHeartMark, @NonNull TextView tvFetalWeek, @NonNull TextView tvMark,
      @NonNull TextView tvRangeTime, @NonNull TextView tvTime, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.adFetalHeartPlayChart = adFetalHeartPlayChart;
    this.buttonFetal = buttonFetal;
    this.fetalHeartRate = fetalHeartRate;
    this.fetalMovements = fetalMovements;
    this.holderLine = holderLine;
    this.linear = linear;
    this.linearDate = linearDate;
    this.llListen = llListen;
    this.sbProgress = sbProgress;
    this.tvDate = tvDate;
    this.tvFetalHeartMark = tvFetalHeartMark;
    this.tvFetalWeek = tvFetalWeek;
    this.tvMark = tvMark;
    this.tvRangeTime = tvRangeTime;
    this.tvTime = tvTime;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the NestedScrollView root with its concrete type rather than plain View.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrematureDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflater call, so the parent only supplies layout params.
   * The manual addView then attaches the root when asked, which requires a non-null parent.
   */
  @NonNull
  public static ActivityPrematureDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_premature_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id first, so a break leaves id naming the first missing view. The order below
   * also decides which ID is reported when several are absent; for example, buttonFetal is
   * reported ahead of tvTotalTime.
   */
  @NonNull
  public static ActivityPrematureDetailBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.adFetalHeartPlayChart;
      // Lookups search beneath rootView, not rootView itself, so the root's own ID cannot satisfy
      // any of them.
      ADDetailFetalHeartPlayChart adFetalHeartPlayChart = ViewBindings.findChildViewById(rootView, id);
      if (adFetalHeartPlayChart == null) {
        break missingId;
      }

      id = R.id.buttonFetal;
      TextView buttonFetal = ViewBindings.findChildViewById(rootView, id);
      if (buttonFetal == null) {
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

      id = R.id.llListen;
      LinearLayout llListen = ViewBindings.findChildViewById(rootView, id);
      if (llListen == null) {
        break missingId;
      }

      id = R.id.sbProgress;
      // The generic lookup casts to FHRSeekBar at this assignment, so a view with this ID but
      // another class throws ClassCastException instead of the missing-view error.
      FHRSeekBar sbProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbProgress == null) {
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

      id = R.id.tvRangeTime;
      TextView tvRangeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTime == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Reached only when all sixteen child lookups succeeded; the root cast is the last step that
      // can fail.
      return new ActivityPrematureDetailBinding((NestedScrollView) rootView, adFetalHeartPlayChart,
          buttonFetal, fetalHeartRate, fetalMovements, holderLine, linear, linearDate, llListen,
          sbProgress, tvDate, tvFetalHeartMark, tvFetalWeek, tvMark, tvRangeTime, tvTime,
          tvTotalTime);
    }
    // Runs only after a break; getResourceName turns the failed numeric id into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException with that name appended, never as a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
