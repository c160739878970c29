/*
 * Binds the dialog_find_fetalheart layout, whose root is a ConstraintLayout, to typed references
 * for its ten required child views. The inflate overloads build the tree and pass its root to
 * bind. bind looks up each ID in a fixed order, stops at the first one not found, and otherwise
 * hands all views to the private constructor. A missing view ends in a NullPointerException naming
 * its resource ID rather than a partly filled binding.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jumper_health_international.R;
import com.example.jumper_health_international.fetalheart.widget.FHRSeekBar;

/**
 * Only bind creates instances, so every public field has passed a null check. The fields are final
 * and do not change after construction.
 */
public final class DialogFindFetalheartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonFetal;

  @NonNull
  public final TextView content;

  @NonNull
  public final LinearLayout llListen;

  @NonNull
  public final ImageView prematureHeartAnim;

  @NonNull
  public final FHRSeekBar sbProgress;

  @NonNull
  public final TextView submit;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvRangeTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalTime;

  private DialogFindFetalheartBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonFetal, @NonNull TextView content, @NonNull LinearLayout llListen,
      @NonNull ImageView prematureHeartAnim, @NonNull FHRSeekBar sbProgress,
      @NonNull TextView submit, @NonNull TextView tvContent, @NonNull TextView tvRangeTime,
      @NonNull TextView tvTitle, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.buttonFetal = buttonFetal;
    this.content = content;
    this.llListen = llListen;
    this.prematureHeartAnim = prematureHeartAnim;
    this.sbProgress = sbProgress;
    this.submit = submit;
    this.tvContent = tvContent;
    this.tvRangeTime = tvRangeTime;
    this.tvTitle = tvTitle;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFindFetalheartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so parent only contributes layout params, then attaches by
   * hand when attachToParent is true. In that case parent must not be null.
   */
  @NonNull
  public static DialogFindFetalheartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_find_fetalheart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step assigns id before the lookup, so a break leaves id on the first missing view. That
   * order decides the report; for example, buttonFetal is named before content when both are
   * missing.
   */
  @NonNull
  public static DialogFindFetalheartBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.buttonFetal;
      TextView buttonFetal = ViewBindings.findChildViewById(rootView, id);
      if (buttonFetal == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.llListen;
      LinearLayout llListen = ViewBindings.findChildViewById(rootView, id);
      if (llListen == null) {
        break missingId;
      }

      // The resource ID is R.id.premature_heart_anim while the field is prematureHeartAnim, so the
      // layout must be searched for the ID spelled with underscores.
      id = R.id.premature_heart_anim;
      ImageView prematureHeartAnim = ViewBindings.findChildViewById(rootView, id);
      if (prematureHeartAnim == null) {
        break missingId;
      }

      id = R.id.sbProgress;
      // The generic lookup casts to FHRSeekBar at this assignment, so a view of another class
      // under this ID throws ClassCastException rather than the missing-view error.
      FHRSeekBar sbProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbProgress == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvRangeTime;
      TextView tvRangeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // All ten children were found; only the ConstraintLayout cast of the root can still fail
      // here.
      return new DialogFindFetalheartBinding((ConstraintLayout) rootView, buttonFetal, content,
          llListen, prematureHeartAnim, sbProgress, submit, tvContent, tvRangeTime, tvTitle,
          tvTotalTime);
    }
    // Reached only by a break; getResourceName turns the numeric id into its package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
