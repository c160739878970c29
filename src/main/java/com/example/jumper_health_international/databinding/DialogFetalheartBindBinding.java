/*
 * Binds the dialog_fetalheart_bind layout, rooted in a ConstraintLayout, to references for its six
 * required child views. The inflate overloads inflate it and pass the root to bind, which checks
 * each ID in order and throws on the first one missing.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jumper_health_international.R;

/**
 * Instances come only from bind, so all six fields are non-null once a caller holds one.
 */
public final class DialogFetalheartBindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cannel;

  @NonNull
  public final TextView submit;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View view;

  @NonNull
  public final View views;

  private DialogFetalheartBindBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cannel,
      @NonNull TextView submit, @NonNull TextView tvContent, @NonNull TextView tvTitle,
      @NonNull View view, @NonNull View views) {
    this.rootView = rootView;
    this.cannel = cannel;
    this.submit = submit;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.view = view;
    this.views = views;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFetalheartBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout params, with attachToRoot false. Attaching
   * happens through addView when attachToParent is true, so parent must then be non-null.
   */
  @NonNull
  public static DialogFetalheartBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_fetalheart_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each lookup, so after a break it names the first missing view. With both
   * cannel and views absent, cannel is reported because it is checked first.
   */
  @NonNull
  public static DialogFetalheartBindBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.cannel;
      TextView cannel = ViewBindings.findChildViewById(rootView, id);
      if (cannel == null) {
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.views;
      View views = ViewBindings.findChildViewById(rootView, id);
      if (views == null) {
        break missingId;
      }

      // All six lookups passed; the cast to ConstraintLayout is the remaining step that can fail,
      // with ClassCastException for another root class.
      return new DialogFetalheartBindBinding((ConstraintLayout) rootView, cannel, submit, tvContent,
          tvTitle, view, views);
    }
    // Reached only by a break; the failed id becomes its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
