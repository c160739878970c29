/*
 * Binds management_device_header, a ConstraintLayout root with text views, nested layouts, an
 * image, a progress bar and a plain View. inflate builds the tree and passes it to bind; bind
 * checks nine children by id in order, throwing with the name of the first missing one. The root
 * itself is stored twice, as rootView and as llDeviceHeader, so only the nine looked-up children
 * can cause the missing-id error.
 */
package com.example.jumper_health_international.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A view binding class to access views defined in a XML layout file.
 */
@SuppressWarnings("UnusedDeclaration")
public final class ManagementDeviceHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView deviceHelp;

    @NonNull
    public final TextView deviceName;

    @NonNull
    public final TextView deviceNow;

    /**
     * headCon is a ConstraintLayout found beneath the root, separate from the root
     * ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout headCon;

    @NonNull
    public final ImageView imgPic;

    @NonNull
    public final LinearLayout llContent;

    /**
     * Same object as rootView; bind assigns it by casting the root, not by lookup.
     */
    @NonNull
    public final ConstraintLayout llDeviceHeader;

    @NonNull
    public final LinearLayout llTips;

    /**
     * Typed ProgressBar, so the element with id pbBle must be a ProgressBar or subclass.
     */
    @NonNull
    public final ProgressBar pbBle;

    @NonNull
    public final View view;

    /**
     * Parameters follow bind's lookup order, with llDeviceHeader slotted where the root is taken,
     * between llContent and llTips.
     */
    private ManagementDeviceHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView deviceHelp, @NonNull TextView deviceName, @NonNull TextView deviceNow,
            @NonNull ConstraintLayout headCon, @NonNull ImageView imgPic,
            @NonNull LinearLayout llContent, @NonNull ConstraintLayout llDeviceHeader,
            @NonNull LinearLayout llTips, @NonNull ProgressBar pbBle, @NonNull View view) {
        this.rootView = rootView;
        this.deviceHelp = deviceHelp;
        this.deviceName = deviceName;
        this.deviceNow = deviceNow;
        this.headCon = headCon;
        this.imgPic = imgPic;
        this.llContent = llContent;
        this.llDeviceHeader = llDeviceHeader;
        this.llTips = llTips;
        this.pbBle = pbBle;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ManagementDeviceHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): no parent, nothing attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ManagementDeviceHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the header root as the return value; with true the inflater would return
        // parent instead.
        View root = inflater.inflate(R.layout.management_device_header, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ManagementDeviceHeaderBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Each step sets id then searches; for example if llTips is absent, id holds R.id.llTips
        // when the block breaks.
        missingId: {
            id = R.id.deviceHelp;
            TextView deviceHelp = ViewBindings.findChildViewById(rootView, id);
            if (deviceHelp == null) {
                break missingId;
            }

            id = R.id.deviceName;
            TextView deviceName = ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            id = R.id.deviceNow;
            TextView deviceNow = ViewBindings.findChildViewById(rootView, id);
            if (deviceNow == null) {
                break missingId;
            }

            id = R.id.headCon;
            ConstraintLayout headCon = ViewBindings.findChildViewById(rootView, id);
            if (headCon == null) {
                break missingId;
            }

            id = R.id.imgPic;
            ImageView imgPic = ViewBindings.findChildViewById(rootView, id);
            if (imgPic == null) {
                break missingId;
            }

            id = R.id.llContent;
            LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            // No id lookup and no id update: this takes the root directly, so if the root is not a
            // ConstraintLayout the cast throws ClassCastException rather than the missing-id
            // error.
            ConstraintLayout llDeviceHeader = (ConstraintLayout) rootView;

            id = R.id.llTips;
            LinearLayout llTips = ViewBindings.findChildViewById(rootView, id);
            if (llTips == null) {
                break missingId;
            }

            id = R.id.pbBle;
            ProgressBar pbBle = ViewBindings.findChildViewById(rootView, id);
            if (pbBle == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // The root is cast again here; it is the same object already held in llDeviceHeader.
            return new ManagementDeviceHeaderBinding((ConstraintLayout) rootView, deviceHelp,
                    deviceName, deviceNow, headCon, imgPic, llContent, llDeviceHeader, llTips,
                    pbBle, view);
        }
        // Only after a break; id is the first absent of the nine looked-up ids.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
