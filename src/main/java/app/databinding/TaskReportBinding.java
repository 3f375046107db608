/*
 * Holds the FocusTimeReportView and OverviewView of the activity_task_report layout beneath a
 * LinearLayout root. The one-argument inflate delegates with no parent. The three-argument form
 * inflates, optionally attaches, and calls bind, which resolves focus_time_report_view and then
 * overview, throwing a NullPointerException with the resource name of the first missing id.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class TaskReportBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootView;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.FocusTimeReportView focusTimeReportView;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.OverviewView overviewView;

    private TaskReportBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.FocusTimeReportView focusTimeReportView, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.OverviewView overviewView) {
        this.rootView = rootView;
        this.focusTimeReportView = focusTimeReportView;
        this.overviewView = overviewView;
    }

    @androidx.annotation.NonNull()
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static TaskReportBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // With a null parent and no attaching, the root stays detached and gets no layout
        // parameters from a container.
        return TaskReportBinding.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull()
    public static TaskReportBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable()
            android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root instead of the parent, so
        // bind searches the right tree and the LinearLayout cast holds. attachToParent true needs
        // a non-null parent for addView.
        android.view.View root = inflater.inflate(R.layout.activity_task_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return TaskReportBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static TaskReportBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        missingId: {
            id = R.id.focus_time_report_view;
            com.AT.PomodoroTimer.timer.ui.view.FocusTimeReportView focusTimeReportView = rootView.findViewById(id);
            if (focusTimeReportView == null) {
                break missingId;
            }
            // The OverviewView is found by the id overview, not by a name matching the field, so
            // renaming that id in the layout makes this lookup fail and bind throw.
            id = R.id.overview;
            com.AT.PomodoroTimer.timer.ui.view.OverviewView overviewView = rootView.findViewById(id);
            if (overviewView == null) {
                break missingId;
            }

            return new TaskReportBinding((android.widget.LinearLayout) rootView, focusTimeReportView,
                    overviewView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
