/*
 * Binds item_bluetooth_device, a LinearLayout root holding two ImageViews and a TextView. inflate
 * builds the tree and hands it to bind, which looks up the three children in order and returns an
 * instance or throws with the first missing id. The three-argument inflate takes a parent so the
 * root gets layout params from it without being added unless asked.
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
public final class ItemBluetoothDeviceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView bluetoothImage;

    /**
     * bluetoothImage and bluetoothIsSelect share the ImageView type, so their ids alone keep them
     * apart in bind and the constructor.
     */
    @NonNull
    public final ImageView bluetoothIsSelect;

    @NonNull
    public final TextView bluetoothName;

    /**
     * Only bind calls this, after confirming all three views exist.
     */
    private ItemBluetoothDeviceBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView bluetoothImage, @NonNull ImageView bluetoothIsSelect,
            @NonNull TextView bluetoothName) {
        this.rootView = rootView;
        this.bluetoothImage = bluetoothImage;
        this.bluetoothIsSelect = bluetoothIsSelect;
        this.bluetoothName = bluetoothName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returning the item root, not parent, depends on attachToRoot being false here.
        View root = inflater.inflate(R.layout.item_bluetooth_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBluetoothDeviceBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Order is bluetooth_image, bluetooth_is_select, bluetooth_name; for example, if only the
        // last is absent, id is R.id.bluetooth_name when the block breaks.
        missingId: {
            id = R.id.bluetooth_image;
            ImageView bluetoothImage = ViewBindings.findChildViewById(rootView, id);
            if (bluetoothImage == null) {
                break missingId;
            }

            id = R.id.bluetooth_is_select;
            ImageView bluetoothIsSelect = ViewBindings.findChildViewById(rootView, id);
            if (bluetoothIsSelect == null) {
                break missingId;
            }

            id = R.id.bluetooth_name;
            TextView bluetoothName = ViewBindings.findChildViewById(rootView, id);
            if (bluetoothName == null) {
                break missingId;
            }

            // A non-LinearLayout root fails this cast with ClassCastException.
            return new ItemBluetoothDeviceBinding((LinearLayout) rootView, bluetoothImage,
                    bluetoothIsSelect, bluetoothName);
        }
        // Reached only via a break; builds the message from the name of the failing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
