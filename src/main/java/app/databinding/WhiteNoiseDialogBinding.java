/*
 * Wraps the dialog_view_choose_white_noise layout, a LinearLayout root holding a RecyclerView. The
 * one-argument inflate delegates with no parent. The three-argument form inflates, attaches on
 * request, and calls bind, which finds the list and either builds the holder or throws naming the
 * missing id.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class WhiteNoiseDialogBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootView;
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    private WhiteNoiseDialogBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @androidx.annotation.NonNull()
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static WhiteNoiseDialogBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return WhiteNoiseDialogBinding.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull()
    public static WhiteNoiseDialogBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable()
            android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the LinearLayout root, not the parent, which
        // bind then searches and casts. With attachToParent true the parent must be non-null.
        android.view.View root = inflater.inflate(R.layout.dialog_view_choose_white_noise, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return WhiteNoiseDialogBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static WhiteNoiseDialogBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        missingId: {
            // The field is named recyclerView but is resolved from the id
            // white_noise_recycler_view. The layout must carry that id, or bind throws a
            // NullPointerException whose message ends in id/white_noise_recycler_view.
            id = R.id.white_noise_recycler_view;
            androidx.recyclerview.widget.RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            return new WhiteNoiseDialogBinding((android.widget.LinearLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
