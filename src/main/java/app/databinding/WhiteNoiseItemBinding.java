/*
 * Holds a check box, an ImageView and a TextView from a list item tree whose root is a
 * RelativeLayout; only bind is provided, so the tree is inflated elsewhere. bind resolves
 * container_view, select_check_box, shopping_cart_image_view and white_noise_text_view in that
 * order. It builds the holder only if all four exist and otherwise throws with the name of the
 * first missing id.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class WhiteNoiseItemBinding implements androidx.viewbinding.ViewBinding {
    private final android.widget.RelativeLayout rootView;
    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox selectCheckBox;
    @androidx.annotation.NonNull
    public final android.widget.ImageView shoppingCartImageView;
    @androidx.annotation.NonNull
    public final android.widget.TextView whiteNoiseTextView;

    private WhiteNoiseItemBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView, @androidx.annotation.NonNull android.widget.RelativeLayout containerView, @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatCheckBox selectCheckBox, @androidx.annotation.NonNull android.widget.ImageView shoppingCartImageView, @androidx.annotation.NonNull android.widget.TextView whiteNoiseTextView) {
        this.rootView = rootView;
        this.selectCheckBox = selectCheckBox;
        this.shoppingCartImageView = shoppingCartImageView;
        this.whiteNoiseTextView = whiteNoiseTextView;
    }

    @androidx.annotation.NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static WhiteNoiseItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        // container_view is checked first, so a layout lacking it fails before the other three ids
        // are searched. For example, if only white_noise_text_view is missing, the first three
        // lookups succeed and id ends as R.id.white_noise_text_view.
        missingId: {
            id = R.id.container_view;
            android.widget.RelativeLayout containerView = rootView.findViewById(id);
            if (containerView == null) {
                break missingId;
            }
            id = R.id.select_check_box;
            // The generic findViewById casts implicitly on assignment, so a view with this id that
            // is not an AppCompatCheckBox throws ClassCastException here rather than reaching the
            // null check.
            androidx.appcompat.widget.AppCompatCheckBox selectCheckBox = rootView.findViewById(id);
            if (selectCheckBox == null) {
                break missingId;
            }
            id = R.id.shopping_cart_image_view;
            android.widget.ImageView shoppingCartImageView = rootView.findViewById(id);
            if (shoppingCartImageView == null) {
                break missingId;
            }
            id = R.id.white_noise_text_view;
            android.widget.TextView whiteNoiseTextView = rootView.findViewById(id);
            if (whiteNoiseTextView == null) {
                break missingId;
            }

            // The view passed in must itself be a RelativeLayout, apart from the container_view
            // lookup, or this cast throws ClassCastException.
            return new WhiteNoiseItemBinding((android.widget.RelativeLayout) rootView, containerView,
                    selectCheckBox, shoppingCartImageView, whiteNoiseTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
