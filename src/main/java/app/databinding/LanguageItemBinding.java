/*
 * Holds a name TextView and a selection ImageView from a list item whose root is a RelativeLayout.
 * Only bind is provided, so the tree is inflated elsewhere; bind resolves both ids in order and
 * throws naming the first one absent.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class LanguageItemBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootView;
    @androidx.annotation.NonNull
    public final android.widget.TextView languageNameTextView;
    @androidx.annotation.NonNull
    public final android.widget.ImageView selectImageView;

    private LanguageItemBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView, @androidx.annotation.NonNull android.widget.TextView languageNameTextView, @androidx.annotation.NonNull android.widget.ImageView selectImageView) {
        this.rootView = rootView;
        this.languageNameTextView = languageNameTextView;
        this.selectImageView = selectImageView;
    }

    @androidx.annotation.NonNull()
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static LanguageItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        // If language_name_text_view resolves but select_image_view does not, id still holds
        // R.id.select_image_view when the block is left. getResourceName below turns it into a
        // name ending in id/select_image_view.
        missingId: {
            id = R.id.language_name_text_view;
            android.widget.TextView languageNameTextView = rootView.findViewById(id);
            if (languageNameTextView == null) {
                break missingId;
            }
            id = R.id.select_image_view;
            android.widget.ImageView selectImageView = rootView.findViewById(id);
            if (selectImageView == null) {
                break missingId;
            }

            // The view passed in must be a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new LanguageItemBinding((android.widget.RelativeLayout) rootView, languageNameTextView,
                    selectImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
