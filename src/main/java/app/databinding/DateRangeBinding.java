/*
 * Holds typed references to the views of the view_choose_date_range layout: a TextView, a
 * RadioGroup with a RadioButton, and two PressEffectView controls under a LinearLayout root.
 * inflate builds the tree from the layout, adds it to a parent when asked, and passes it to bind.
 * bind resolves each child by id in a fixed order and either constructs the holder or throws
 * naming the first id it could not find. Only the three-argument inflate exists, so callers always
 * give a parent, possibly null, and the attach flag.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class DateRangeBinding implements androidx.viewbinding.ViewBinding {
    private final android.widget.LinearLayout rootView;
    @androidx.annotation.NonNull
    public final android.widget.TextView dateRangeTextView;
    @androidx.annotation.NonNull
    public final android.widget.RadioButton dayRadioButton;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.PressEffectView nextButton;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.PressEffectView preButton;
    @androidx.annotation.NonNull
    public final android.widget.RadioGroup timeDurationRadioGroup;

    private DateRangeBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView, @androidx.annotation.NonNull android.widget.TextView dateRangeTextView, @androidx.annotation.NonNull android.widget.RadioButton dayRadioButton, @androidx.annotation.NonNull android.widget.RadioButton monthRadioButton, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.PressEffectView nextButton, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.PressEffectView preButton, @androidx.annotation.NonNull android.widget.RadioGroup timeDurationRadioGroup, @androidx.annotation.NonNull android.widget.RadioButton weekRadioButton) {
        this.rootView = rootView;
        this.dateRangeTextView = dateRangeTextView;
        this.dayRadioButton = dayRadioButton;
        this.nextButton = nextButton;
        this.preButton = preButton;
        this.timeDurationRadioGroup = timeDurationRadioGroup;
    }

    @androidx.annotation.NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static DateRangeBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable() android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout's own root rather than the parent, which the
        // lookups and the cast in bind need, while a non-null parent still supplies layout
        // parameters. With attachToParent true the parent must be non-null, since addView is
        // called on it.
        android.view.View root = inflater.inflate(R.layout.view_choose_date_range, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return DateRangeBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static DateRangeBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        // id is reassigned before every lookup, so on leaving the block it holds the first id that
        // did not resolve. For example, if date_range_text_view and day_radio_button resolve but
        // month_radio_button does not, the remaining four ids are never searched and the message
        // names month_radio_button. All seven ids must resolve for bind to return.
        missingId: {
            id = R.id.date_range_text_view;
            android.widget.TextView dateRangeTextView = rootView.findViewById(id);
            if (dateRangeTextView == null) {
                break missingId;
            }
            id = R.id.day_radio_button;
            android.widget.RadioButton dayRadioButton = rootView.findViewById(id);
            if (dayRadioButton == null) {
                break missingId;
            }
            id = R.id.month_radio_button;
            android.widget.RadioButton monthRadioButton = rootView.findViewById(id);
            if (monthRadioButton == null) {
                break missingId;
            }
            id = R.id.next_button;
            com.AT.PomodoroTimer.timer.ui.view.PressEffectView nextButton = rootView.findViewById(id);
            if (nextButton == null) {
                break missingId;
            }
            id = R.id.pre_button;
            com.AT.PomodoroTimer.timer.ui.view.PressEffectView preButton = rootView.findViewById(id);
            if (preButton == null) {
                break missingId;
            }
            id = R.id.time_duration_radio_group;
            android.widget.RadioGroup timeDurationRadioGroup = rootView.findViewById(id);
            if (timeDurationRadioGroup == null) {
                break missingId;
            }
            id = R.id.week_radio_button;
            android.widget.RadioButton weekRadioButton = rootView.findViewById(id);
            if (weekRadioButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DateRangeBinding((android.widget.LinearLayout) rootView, dateRangeTextView,
                    dayRadioButton, monthRadioButton, nextButton, preButton, timeDurationRadioGroup,
                    weekRadioButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
