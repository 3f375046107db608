/*
 * Holds typed references to the views of the view_overview layout: a CardView root with a collapse
 * indicator, two LinearLayouts, and six name and six time TextViews numbered 0 to 5. inflate
 * builds the tree, optionally attaches it to a parent, and hands it to bind, which can also be
 * used alone on a tree inflated elsewhere. bind resolves fifteen children by id in a fixed order
 * and either constructs the holder or throws a NullPointerException naming the first id it could
 * not find. A holder that exists therefore has every field non-null.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

/**
 * Each field is assigned once in the private constructor, so its reference stays fixed for the
 * life of the holder; pointing at other views needs a newly bound holder.
 */
public final class OverviewBinding implements androidx.viewbinding.ViewBinding {
    private final androidx.cardview.widget.CardView rootView;
    @androidx.annotation.NonNull
    public final com.AT.PomodoroTimer.timer.ui.view.PressEffectView collapseIndicator;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout overviewLineTwo;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewName0;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewName1;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewName2;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewName3;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewName4;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewName5;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewTime0;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewTime1;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewTime2;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewTime3;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewTime4;
    @androidx.annotation.NonNull
    public final android.widget.TextView overviewTime5;

    /**
     * Arguments are positional and arrive in the order bind looks them up. With twelve TextView
     * parameters of the same type, swapping two at the call site would still compile but would
     * attach names to the wrong views.
     */
    private OverviewBinding(@androidx.annotation.NonNull androidx.cardview.widget.CardView rootView, @androidx.annotation.NonNull com.AT.PomodoroTimer.timer.ui.view.PressEffectView collapseIndicator, @androidx.annotation.NonNull android.widget.LinearLayout overviewLineOne, @androidx.annotation.NonNull android.widget.LinearLayout overviewLineTwo, @androidx.annotation.NonNull android.widget.TextView overviewName0, @androidx.annotation.NonNull android.widget.TextView overviewName1, @androidx.annotation.NonNull android.widget.TextView overviewName2, @androidx.annotation.NonNull android.widget.TextView overviewName3, @androidx.annotation.NonNull android.widget.TextView overviewName4, @androidx.annotation.NonNull android.widget.TextView overviewName5, @androidx.annotation.NonNull android.widget.TextView overviewTime0, @androidx.annotation.NonNull android.widget.TextView overviewTime1, @androidx.annotation.NonNull android.widget.TextView overviewTime2, @androidx.annotation.NonNull android.widget.TextView overviewTime3, @androidx.annotation.NonNull android.widget.TextView overviewTime4, @androidx.annotation.NonNull android.widget.TextView overviewTime5) {
        this.rootView = rootView;
        this.collapseIndicator = collapseIndicator;
        this.overviewLineTwo = overviewLineTwo;
        this.overviewName0 = overviewName0;
        this.overviewName1 = overviewName1;
        this.overviewName2 = overviewName2;
        this.overviewName3 = overviewName3;
        this.overviewName4 = overviewName4;
        this.overviewName5 = overviewName5;
        this.overviewTime0 = overviewTime0;
        this.overviewTime1 = overviewTime1;
        this.overviewTime2 = overviewTime2;
        this.overviewTime3 = overviewTime3;
        this.overviewTime4 = overviewTime4;
        this.overviewTime5 = overviewTime5;
    }

    /**
     * Returns the CardView itself, the view a caller attaches or displays, not one of its
     * children.
     */
    @androidx.annotation.NonNull
    public androidx.cardview.widget.CardView getRoot() {
        return rootView;
    }

    /**
     * There is no form without a parent argument. Passing null with attachToParent false yields a
     * detached tree that gets no layout parameters from a container.
     */
    @androidx.annotation.NonNull()
    public static OverviewBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable() android.view.ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the inflater return the CardView root instead of the parent,
        // which bind needs for its lookups and cast; a non-null parent still supplies layout
        // parameters. When attachToParent is true, parent must be non-null, since addView is then
        // called on it.
        android.view.View root = inflater.inflate(R.layout.view_overview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return OverviewBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static OverviewBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        // id is overwritten before each of the fifteen lookups, so when a lookup fails and the
        // block is left, id names exactly that view. For example, if every name view resolves but
        // overview_time_0 does not, overview_time_1 through overview_time_5 are never searched and
        // the message ends in id/overview_time_0.
        missingId: {
            id = R.id.collapse_indicator;
            // findViewById searches rootView and all its descendants, so a view with this id
            // nested anywhere under the card is accepted, and the first match found is the one
            // used.
            com.AT.PomodoroTimer.timer.ui.view.PressEffectView collapseIndicator = rootView.findViewById(id);
            if (collapseIndicator == null) {
                break missingId;
            }
            id = R.id.overview_line_one;
            android.widget.LinearLayout overviewLineOne = rootView.findViewById(id);
            if (overviewLineOne == null) {
                break missingId;
            }
            id = R.id.overview_line_two;
            android.widget.LinearLayout overviewLineTwo = rootView.findViewById(id);
            if (overviewLineTwo == null) {
                break missingId;
            }
            id = R.id.overview_name_0;
            android.widget.TextView overviewName0 = rootView.findViewById(id);
            if (overviewName0 == null) {
                break missingId;
            }
            id = R.id.overview_name_1;
            android.widget.TextView overviewName1 = rootView.findViewById(id);
            if (overviewName1 == null) {
                break missingId;
            }
            id = R.id.overview_name_2;
            android.widget.TextView overviewName2 = rootView.findViewById(id);
            if (overviewName2 == null) {
                break missingId;
            }
            id = R.id.overview_name_3;
            android.widget.TextView overviewName3 = rootView.findViewById(id);
            if (overviewName3 == null) {
                break missingId;
            }
            id = R.id.overview_name_4;
            android.widget.TextView overviewName4 = rootView.findViewById(id);
            if (overviewName4 == null) {
                break missingId;
            }
            id = R.id.overview_name_5;
            android.widget.TextView overviewName5 = rootView.findViewById(id);
            if (overviewName5 == null) {
                break missingId;
            }
            id = R.id.overview_time_0;
            android.widget.TextView overviewTime0 = rootView.findViewById(id);
            if (overviewTime0 == null) {
                break missingId;
            }
            id = R.id.overview_time_1;
            android.widget.TextView overviewTime1 = rootView.findViewById(id);
            if (overviewTime1 == null) {
                break missingId;
            }
            id = R.id.overview_time_2;
            android.widget.TextView overviewTime2 = rootView.findViewById(id);
            if (overviewTime2 == null) {
                break missingId;
            }
            id = R.id.overview_time_3;
            android.widget.TextView overviewTime3 = rootView.findViewById(id);
            if (overviewTime3 == null) {
                break missingId;
            }
            id = R.id.overview_time_4;
            android.widget.TextView overviewTime4 = rootView.findViewById(id);
            if (overviewTime4 == null) {
                break missingId;
            }
            id = R.id.overview_time_5;
            android.widget.TextView overviewTime5 = rootView.findViewById(id);
            if (overviewTime5 == null) {
                break missingId;
            }

            // The layout root must be a CardView. Any other root type throws ClassCastException
            // here, not the NullPointerException used for missing children.
            return new OverviewBinding((androidx.cardview.widget.CardView) rootView, collapseIndicator,
                    overviewLineOne, overviewLineTwo, overviewName0, overviewName1, overviewName2,
                    overviewName3, overviewName4, overviewName5, overviewTime0, overviewTime1,
                    overviewTime2, overviewTime3, overviewTime4, overviewTime5);
        }
        // getResourceName maps the numeric id to its full resource name, so the error reads as an
        // id from the layout rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
