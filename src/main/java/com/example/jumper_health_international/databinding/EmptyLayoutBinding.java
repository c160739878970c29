/*
 * Binds the empty_layout resource, whose LinearLayout root contains an ImageView and two
 * TextViews. inflate builds the tree and bind verifies each child, but one field, linear, is the
 * root itself rather than a looked-up child, so only three lookups can fail.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jumper_health_international.R;

/**
 * A view binding class to access views defined in a XML layout file.
 */
@SuppressWarnings("UnusedDeclaration")
public final class EmptyLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView emptyViewLoading;

    @NonNull
    public final TextView emptyViewTitle;

    @NonNull
    public final TextView emptyViewTv;

    /**
     * Refers to the same object as rootView; it is public so callers can reach the root as a field
     * as well as via getRoot.
     */
    @NonNull
    public final LinearLayout linear;

    private EmptyLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView emptyViewLoading, @NonNull TextView emptyViewTitle,
            @NonNull TextView emptyViewTv, @NonNull LinearLayout linear) {
        this.rootView = rootView;
        this.emptyViewLoading = emptyViewLoading;
        this.emptyViewTitle = emptyViewTitle;
        this.emptyViewTv = emptyViewTv;
        this.linear = linear;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The returned View is the empty_layout root because attachToRoot is false; bind casts it
        // to LinearLayout.
        View root = inflater.inflate(R.layout.empty_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyLayoutBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Lookups go empty_view_loading, empty_view_title, empty_view_tv; only these three can
        // trigger the missing-id exception.
        missingId: {
            id = R.id.empty_view_loading;
            ImageView emptyViewLoading = ViewBindings.findChildViewById(rootView, id);
            if (emptyViewLoading == null) {
                break missingId;
            }

            id = R.id.empty_view_title;
            TextView emptyViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (emptyViewTitle == null) {
                break missingId;
            }

            id = R.id.empty_view_tv;
            TextView emptyViewTv = ViewBindings.findChildViewById(rootView, id);
            if (emptyViewTv == null) {
                break missingId;
            }

            // Taken from rootView directly with no id check, so this step cannot fail except
            // through the cast.
            LinearLayout linear = (LinearLayout) rootView;

            // Both casts act on the same object, so rootView and linear end up identical.
            return new EmptyLayoutBinding((LinearLayout) rootView, emptyViewLoading,
                    emptyViewTitle, emptyViewTv, linear);
        }
        // Runs only after a break, with id holding the first of the three ids that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
