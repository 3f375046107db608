/*
 * Wraps the view tree of the activity_choose_language layout, a LinearLayout root with a
 * RecyclerView inside it. Both inflate methods end in bind, which can also be called on a tree
 * inflated elsewhere; bind looks up the required child by id and either builds the holder or
 * throws a NullPointerException naming the id it could not find.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class ChooseLanguageBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootView;
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    private ChooseLanguageBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @androidx.annotation.NonNull()
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static ChooseLanguageBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // With no parent and no attaching, the root gets no layout parameters from a container and
        // stays detached until the caller adds it.
        return ChooseLanguageBinding.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull()
    public static ChooseLanguageBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable()
            android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the inflater return the layout's own root rather than the
        // parent, which bind needs, while a non-null parent still supplies layout parameters. When
        // attachToParent is true, parent must be non-null, because addView is called on it.
        android.view.View root = inflater.inflate(R.layout.activity_choose_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ChooseLanguageBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static ChooseLanguageBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        missingId: {
            id = R.id.recycler_view;
            androidx.recyclerview.widget.RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
            return new ChooseLanguageBinding((android.widget.LinearLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
