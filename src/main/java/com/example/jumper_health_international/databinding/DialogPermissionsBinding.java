/*
 * Wraps the dialog_permissions layout: a ConstraintLayout root with four TextViews and two plain
 * Views, looked up in bind and kept in public final fields. Both inflate overloads build the view
 * tree and hand it to bind, so every instance comes from one path that checks all six children
 * exist before the private constructor runs.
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
 * A view binding class to access views defined in a XML layout file.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DialogPermissionsBinding implements ViewBinding {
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

    /**
     * view and views are typed as plain View, so the layout may use any view class for them
     * without a cast failure.
     */
    @NonNull
    public final View view;

    @NonNull
    public final View views;

    /**
     * Parameter order matches the order bind finds the children, and bind is the only caller.
     */
    private DialogPermissionsBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView cannel, @NonNull TextView submit, @NonNull TextView tvContent,
            @NonNull TextView tvTitle, @NonNull View view, @NonNull View views) {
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
    public static DialogPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // root's layout_ attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPermissionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the dialog root itself; with true, inflate would return
        // parent and bind would search the wrong tree.
        View root = inflater.inflate(R.layout.dialog_permissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPermissionsBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Children are checked in a fixed order: cannel, submit, tvContent, tvTitle, view, views.
        // If both submit and tvTitle were absent, the break at submit fires first and the message
        // names only submit.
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

            return new DialogPermissionsBinding((ConstraintLayout) rootView, cannel, submit,
                    tvContent, tvTitle, view, views);
        }
        // Reached only through a break; it reads the Resources of rootView to turn the int id into
        // a name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
