/*
 * Binds the dialog_monitoring_interruption layout, whose LinearLayout root must hold one required
 * TextView, i_see. Callers either inflate the layout here or pass an existing view to bind; both
 * routes end in bind, which throws if that view is absent.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public final class DialogMonitoringInterruptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView iSee;

    /**
     * Only bind calls this, so both fields are set once from views already checked as present.
     */
    private DialogMonitoringInterruptionBinding(@NonNull LinearLayout rootView,
            @NonNull TextView iSee) {
        this.rootView = rootView;
        this.iSee = iSee;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMonitoringInterruptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMonitoringInterruptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated root as the return value; parent, if given, only
        // provides layout params until addView below.
        View root = inflater.inflate(R.layout.dialog_monitoring_interruption, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMonitoringInterruptionBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.i_see;
            TextView iSee = ViewBindings.findChildViewById(rootView, id);
            if (iSee == null) {
                break missingId;
            }

            // The cast needs the inflated root to be a LinearLayout; any other root type raises
            // ClassCastException.
            return new DialogMonitoringInterruptionBinding((LinearLayout) rootView, iSee);
        }
        // getResourceName gives the full package:type/entry form of the missing id for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
