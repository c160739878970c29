/*
 * Binds the dialog_select_bluetooth_device layout, a LinearLayout root holding four TextViews and
 * a RecyclerView. inflate creates the tree, optionally adds it to a parent, then calls bind; bind
 * resolves the five children in order and either returns an instance holding them or throws naming
 * the first id not found.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.jumper_health_international.R;

/**
 * A view binding class to access views defined in a XML layout file.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DialogSelectBluetoothDeviceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView exit;

    @NonNull
    public final TextView message;

    /**
     * Typed as RecyclerView, so the element with id recycler_view must be that class or a
     * subclass, or the generic lookup throws ClassCastException on assignment in bind.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView rescan;

    @NonNull
    public final TextView title;

    /**
     * Private: instances exist only after bind has found every child, so no field holds null.
     */
    private DialogSelectBluetoothDeviceBinding(@NonNull LinearLayout rootView,
            @NonNull TextView exit, @NonNull TextView message, @NonNull RecyclerView recyclerView,
            @NonNull TextView rescan, @NonNull TextView title) {
        this.rootView = rootView;
        this.exit = exit;
        this.message = message;
        this.recyclerView = recyclerView;
        this.rescan = rescan;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelectBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelectBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_select_bluetooth_device, parent, false);
        // addView happens after inflation, so the root is attached once and the parent must be
        // non-null on this path.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelectBluetoothDeviceBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // The label lets one shared throw handle all five lookups; a successful pass returns from
        // inside the block and never reaches the code after it.
        missingId: {
            id = R.id.exit;
            TextView exit = ViewBindings.findChildViewById(rootView, id);
            if (exit == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.rescan;
            TextView rescan = ViewBindings.findChildViewById(rootView, id);
            if (rescan == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new DialogSelectBluetoothDeviceBinding((LinearLayout) rootView, exit, message,
                    recyclerView, rescan, title);
        }
        // If the title lookup fails, id still holds R.id.title, so the message reports that
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
