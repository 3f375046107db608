/*
 * Holds the EditText of the dialog_view_create_new_task layout beneath a LinearLayout root. Both
 * inflate methods build the tree and pass it to bind, which can also be used on a tree inflated
 * elsewhere; bind finds et_task_name and either returns the holder or throws with that id's
 * resource name.
 */
package app.databinding;

import com.AT.PomodoroTimer.timer.R;

public final class CreateNewTaskDialogBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootView;
    @androidx.annotation.NonNull
    public final android.widget.EditText taskNameEditText;

    private CreateNewTaskDialogBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView, @androidx.annotation.NonNull android.widget.EditText taskNameEditText) {
        this.rootView = rootView;
        this.taskNameEditText = taskNameEditText;
    }

    @androidx.annotation.NonNull()
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull()
    public static CreateNewTaskDialogBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the result is a detached tree
        // with no layout parameters from a container.
        return CreateNewTaskDialogBinding.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull()
    public static CreateNewTaskDialogBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable()
            android.view.ViewGroup parent, boolean attachToParent) {
        // Passing false here keeps the returned view as the layout root instead of the parent, so
        // bind searches and casts the right view. Attaching with a null parent fails at addView
        // with a NullPointerException.
        android.view.View root = inflater.inflate(R.layout.dialog_view_create_new_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return CreateNewTaskDialogBinding.bind(root);
    }

    @androidx.annotation.NonNull()
    public static CreateNewTaskDialogBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // A missing view breaks out of the block with its id for the error message.
        int id;
        missingId: {
            id = R.id.et_task_name;
            android.widget.EditText taskNameEditText = rootView.findViewById(id);
            if (taskNameEditText == null) {
                break missingId;
            }

            // A root of any type other than LinearLayout throws ClassCastException here.
            return new CreateNewTaskDialogBinding((android.widget.LinearLayout) rootView, taskNameEditText);
        }
        // getResourceName turns the numeric id into its full resource name, one ending in
        // id/et_task_name here, so the message names the view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
