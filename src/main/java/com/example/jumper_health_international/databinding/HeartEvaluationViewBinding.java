/*
 * Binds the heart_evaluation_view layout, a ConstraintLayout root with fifteen required children:
 * eight TextViews, five LinearLayouts, one ImageView and one plain View. Either inflate overload
 * builds the tree and passes it to bind; bind looks up every child by id in a fixed order, stops
 * at the first that is absent and throws with its resource name, and otherwise constructs the
 * instance. All fields are final and assigned once, so a binding keeps pointing at the tree it was
 * created from.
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

/**
 * A view binding class to access views defined in a XML layout file.
 */
@SuppressWarnings("UnusedDeclaration")
public final class HeartEvaluationViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout couldHeart;

    /**
     * Declared as plain View, so any view class in the layout satisfies this lookup without a cast
     * failure.
     */
    @NonNull
    public final View header;

    @NonNull
    public final TextView heartDes;

    @NonNull
    public final ImageView heartImage;

    @NonNull
    public final TextView heartMessage;

    @NonNull
    public final TextView heartStatus;

    @NonNull
    public final TextView heartText;

    @NonNull
    public final TextView heartValue;

    /**
     * high, low and normal are LinearLayouts found separately; a layout missing any one of them
     * fails bind.
     */
    @NonNull
    public final LinearLayout high;

    @NonNull
    public final LinearLayout localHeart;

    @NonNull
    public final LinearLayout low;

    @NonNull
    public final TextView maxHeart;

    @NonNull
    public final TextView minHeart;

    @NonNull
    public final LinearLayout normal;

    @NonNull
    public final TextView updateData;

    /**
     * Sixteen parameters in the same order as the fields; bind passes them positionally, so
     * swapping two same-typed arguments would still compile but store the wrong views.
     */
    private HeartEvaluationViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout couldHeart, @NonNull View header, @NonNull TextView heartDes,
            @NonNull ImageView heartImage, @NonNull TextView heartMessage,
            @NonNull TextView heartStatus, @NonNull TextView heartText,
            @NonNull TextView heartValue, @NonNull LinearLayout high,
            @NonNull LinearLayout localHeart, @NonNull LinearLayout low,
            @NonNull TextView maxHeart, @NonNull TextView minHeart, @NonNull LinearLayout normal,
            @NonNull TextView updateData) {
        this.rootView = rootView;
        this.couldHeart = couldHeart;
        this.header = header;
        this.heartDes = heartDes;
        this.heartImage = heartImage;
        this.heartMessage = heartMessage;
        this.heartStatus = heartStatus;
        this.heartText = heartText;
        this.heartValue = heartValue;
        this.high = high;
        this.localHeart = localHeart;
        this.low = low;
        this.maxHeart = maxHeart;
        this.minHeart = minHeart;
        this.normal = normal;
        this.updateData = updateData;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeartEvaluationViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the root is neither attached nor given
        // container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HeartEvaluationViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so this returns the heart_evaluation_view root, which bind then
        // searches.
        View root = inflater.inflate(R.layout.heart_evaluation_view, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; the root is added after inflation, so a parent passed with
            // attachToParent false is left unchanged.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HeartEvaluationViewBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Checks run from could_heart to update_data as written; each assigns id first, so a break
        // carries the id of the view that failed.
        missingId: {
            id = R.id.could_heart;
            LinearLayout couldHeart = ViewBindings.findChildViewById(rootView, id);
            if (couldHeart == null) {
                break missingId;
            }

            id = R.id.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.heart_des;
            TextView heartDes = ViewBindings.findChildViewById(rootView, id);
            if (heartDes == null) {
                break missingId;
            }

            // The only ImageView lookup; an element with this id of another class fails with
            // ClassCastException, not the missing-id error.
            id = R.id.heart_image;
            ImageView heartImage = ViewBindings.findChildViewById(rootView, id);
            if (heartImage == null) {
                break missingId;
            }

            id = R.id.heart_message;
            TextView heartMessage = ViewBindings.findChildViewById(rootView, id);
            if (heartMessage == null) {
                break missingId;
            }

            id = R.id.heart_status;
            TextView heartStatus = ViewBindings.findChildViewById(rootView, id);
            if (heartStatus == null) {
                break missingId;
            }

            id = R.id.heart_text;
            TextView heartText = ViewBindings.findChildViewById(rootView, id);
            if (heartText == null) {
                break missingId;
            }

            id = R.id.heart_value;
            TextView heartValue = ViewBindings.findChildViewById(rootView, id);
            if (heartValue == null) {
                break missingId;
            }

            // findChildViewById returns null when the id is absent beneath the root, which is what
            // triggers each break.
            id = R.id.high;
            LinearLayout high = ViewBindings.findChildViewById(rootView, id);
            if (high == null) {
                break missingId;
            }

            id = R.id.local_heart;
            LinearLayout localHeart = ViewBindings.findChildViewById(rootView, id);
            if (localHeart == null) {
                break missingId;
            }

            id = R.id.low;
            LinearLayout low = ViewBindings.findChildViewById(rootView, id);
            if (low == null) {
                break missingId;
            }

            id = R.id.max_heart;
            TextView maxHeart = ViewBindings.findChildViewById(rootView, id);
            if (maxHeart == null) {
                break missingId;
            }

            id = R.id.min_heart;
            TextView minHeart = ViewBindings.findChildViewById(rootView, id);
            if (minHeart == null) {
                break missingId;
            }

            id = R.id.normal;
            LinearLayout normal = ViewBindings.findChildViewById(rootView, id);
            if (normal == null) {
                break missingId;
            }

            // Last lookup: if only update_data is absent, all fourteen earlier checks pass and the
            // message names update_data.
            id = R.id.update_data;
            TextView updateData = ViewBindings.findChildViewById(rootView, id);
            if (updateData == null) {
                break missingId;
            }

            // The cast demands a ConstraintLayout root; every child passed here has already been
            // checked non-null.
            return new HeartEvaluationViewBinding((ConstraintLayout) rootView, couldHeart, header,
                    heartDes, heartImage, heartMessage, heartStatus, heartText, heartValue, high,
                    localHeart, low, maxHeart, minHeart, normal, updateData);
        }
        // Turns the int id into its full resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
