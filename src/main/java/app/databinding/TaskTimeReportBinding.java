/*
 * Holds typed references to the views of the view_task_time_report layout under a CardView root: a
 * ChooseDateRangeView, a TextView, an MPAndroidChart PieChart, a RecyclerView, an ImageView and a
 * PressEffectView. inflate builds the tree, optionally attaches it, and passes it to bind. bind
 * resolves seven ids in a fixed order and either constructs the holder or throws naming the first
 * missing id. Only the three-argument inflate exists, so callers always state a parent and the
 * attach flag.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class TaskTimeReportBinding implements androidx.viewbinding.ViewBinding {
    private final androidx.cardview.widget.CardView rootView;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.ChooseDateRangeView chooseDateRangeView;
    @androidx.annotation.NonNull
    public final android.widget.TextView emptyView;
    @androidx.annotation.NonNull
    public final com.github.mikephil.charting.charts.PieChart taskTimePieChart;
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView taskTimeRecyclerView;
    @androidx.annotation.NonNull
    public final android.widget.ImageView visionSwitchImageView;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.PressEffectView visionSwitchPressEffectView;

    private TaskTimeReportBinding(@androidx.annotation.NonNull androidx.cardview.widget.CardView rootView, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.ChooseDateRangeView chooseDateRangeView, @androidx.annotation.NonNull android.widget.TextView emptyView, @androidx.annotation.NonNull com.github.mikephil.charting.charts.PieChart taskTimePieChart, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView taskTimeRecyclerView, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView taskTimeSummaryRecyclerView, @androidx.annotation.NonNull android.widget.ImageView visionSwitchImageView, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.PressEffectView visionSwitchPressEffectView) {
        this.rootView = rootView;
        this.chooseDateRangeView = chooseDateRangeView;
        this.emptyView = emptyView;
        this.taskTimePieChart = taskTimePieChart;
        this.taskTimeRecyclerView = taskTimeRecyclerView;
        this.visionSwitchImageView = visionSwitchImageView;
        this.visionSwitchPressEffectView = visionSwitchPressEffectView;
    }

    @androidx.annotation.NonNull
    public androidx.cardview.widget.CardView getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static TaskTimeReportBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable() android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the CardView root itself rather than the parent, which both
        // the lookups and the cast in bind depend on; a non-null parent still supplies layout
        // parameters. With attachToParent true the parent must be non-null, or addView throws a
        // NullPointerException.
        android.view.View root = inflater.inflate(R.layout.view_task_time_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return TaskTimeReportBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static TaskTimeReportBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        // id tracks the lookup in progress, so leaving the block reports the exact view that is
        // missing. For example, if choose_date_range_view, empty_view and task_time_pie_chart
        // resolve but task_time_recycler_view does not, the three later ids are never searched and
        // the message ends in id/task_time_recycler_view. All seven ids,
        // task_time_summary_recycler_view included, must be present for bind to return.
        missingId: {
            id = R.id.choose_date_range_view;
            com.AT.PomodoroTimer.timer.ui.view.ChooseDateRangeView chooseDateRangeView = rootView.findViewById(id);
            if (chooseDateRangeView == null) {
                break missingId;
            }
            id = R.id.empty_view;
            android.widget.TextView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }
            id = R.id.task_time_pie_chart;
            // findViewById is generic, so its result is cast implicitly to PieChart on assignment.
            // A view with this id of another type fails here with ClassCastException rather than
            // reaching the null check.
            com.github.mikephil.charting.charts.PieChart taskTimePieChart = rootView.findViewById(id);
            if (taskTimePieChart == null) {
                break missingId;
            }
            id = R.id.task_time_recycler_view;
            androidx.recyclerview.widget.RecyclerView taskTimeRecyclerView = rootView.findViewById(id);
            if (taskTimeRecyclerView == null) {
                break missingId;
            }
            id = R.id.task_time_summary_recycler_view;
            androidx.recyclerview.widget.RecyclerView taskTimeSummaryRecyclerView = rootView.findViewById(id);
            if (taskTimeSummaryRecyclerView == null) {
                break missingId;
            }
            id = R.id.vision_switch_image_view;
            android.widget.ImageView visionSwitchImageView = rootView.findViewById(id);
            if (visionSwitchImageView == null) {
                break missingId;
            }
            id = R.id.vision_switch_press_effect_view;
            com.AT.PomodoroTimer.timer.ui.view.PressEffectView visionSwitchPressEffectView = rootView.findViewById(id);
            if (visionSwitchPressEffectView == null) {
                break missingId;
            }

            // The root must be a CardView, or this cast throws ClassCastException rather than the
            // NullPointerException used for missing children.
            return new TaskTimeReportBinding((androidx.cardview.widget.CardView) rootView,
                    chooseDateRangeView, emptyView, taskTimePieChart, taskTimeRecyclerView,
                    taskTimeSummaryRecyclerView, visionSwitchImageView, visionSwitchPressEffectView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
