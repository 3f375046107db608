/*
 * Holds a ProgressView and a TextView found under a LinearLayout root, for a tree inflated
 * elsewhere, since only bind is provided. bind resolves progress_view and then task_nam_text_view,
 * returning the holder when both exist and otherwise throwing with the name of the first missing
 * id.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class TaskProgressItemBinding implements androidx.viewbinding.ViewBinding {
    private final android.widget.LinearLayout rootView;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.ProgressView progressView;
    @androidx.annotation.NonNull
    public final android.widget.TextView taskNameTextView;

    private TaskProgressItemBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.ProgressView progressView, @androidx.annotation.NonNull android.widget.TextView taskNameTextView) {
        this.rootView = rootView;
        this.progressView = progressView;
        this.taskNameTextView = taskNameTextView;
    }

    @androidx.annotation.NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static TaskProgressItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        // If progress_view is absent, task_nam_text_view is never searched and the message names
        // progress_view. The taskNameTextView field is bound from the id task_nam_text_view, so
        // the layout must use exactly that id.
        missingId: {
            id = R.id.progress_view;
            com.AT.PomodoroTimer.timer.ui.view.ProgressView progressView = rootView.findViewById(id);
            if (progressView == null) {
                break missingId;
            }
            id = R.id.task_nam_text_view;
            android.widget.TextView taskNameTextView = rootView.findViewById(id);
            if (taskNameTextView == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new TaskProgressItemBinding((android.widget.LinearLayout) rootView, progressView,
                    taskNameTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
