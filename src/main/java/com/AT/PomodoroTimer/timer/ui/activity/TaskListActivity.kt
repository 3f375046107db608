/*
 * Lists the stored tasks and routes each row's actions: start a task, open its settings, or
 * long-press for a rename/delete menu. TaskViewModel.tasks is observed and handed to TaskAdapter,
 * and every row action comes back to the activity through one OnTaskActionListener. Starting a
 * task depends on TimerStateHolder: an idle timer starts it at once, the task already in use is
 * resumed, and any other task goes through a warning dialog that answers in onTaskStop. The nested
 * dialog fragments receive their task as a Parcelable in the arguments bundle, and those that
 * change data build their own TaskViewModel instead of using the activity's. In onCreate,
 * initViews must run before observeTasks because the observer writes into the adapter built there.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.TimerStateHolder
import app.databinding.CreateNewTaskDialogBinding
import app.prefs.AppSettings
import app.timer.model.RenameResult
import app.timer.model.TimerState
import app.util.AdUtils
import app.util.AppHelper
import app.util.AppHelper.obtainViewModel
import app.util.AppHelper.showIfNotExist
import app.viewmodel.TaskViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.ui.dialog.BaseDialog
import com.AT.PomodoroTimer.timer.ui.dialog.TaskRunningWarningDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * mainly users can:
 * 1.choose a task to work
 * 2.create a new task
 * 3.go to task setting
 */
class TaskListActivity : BaseActivity(), TaskRunningWarningDialogFragment.TaskStopListener {
    /**
     * Assigned in onCreate before observeTasks reads it; touching it earlier throws because it is
     * lateinit.
     */
    private lateinit var taskViewModel: TaskViewModel
    private lateinit var recyclerView: RecyclerView
    /**
     * Built in initRecyclerView; the tasks observer calls setTasks on it, so it must exist before
     * observation starts.
     */
    private lateinit var adapter: TaskAdapter

    /**
     * One listener object is shared by every row; rows pass their adapter position and the task at
     * that position.
     */
    private val taskActionListener = object : TaskAdapter.OnTaskActionListener {
        override fun onTaskLongClick(position: Int, task: Task): Boolean {
            TaskOperationDialogFragment
                .newInstance(task)
                .showIfNotExist(supportFragmentManager, "OperationDialogFragment")
            // Returning true tells the view the long press was handled.
            return true
        }

        override fun onStartClick(position: Int, task: Task) {
            // Only an idle timer can take a new task directly. If the tapped task is already the
            // running one the timer is resumed rather than restarted; any other task goes through
            // the warning dialog, whose choice arrives in onTaskStop.
            if (TimerStateHolder.status == TimerState.Idl) {
                MainActivity.launcher.start(this@TaskListActivity, task)
                // Finishing after handing the task to MainActivity removes this list, so going
                // back from the timer does not return here.
                finish()
            } else {
                // Compared by id rather than by object, so a reloaded copy of the running task
                // still counts as the same task.
                if (TimerStateHolder.currentTask.id == task.id) {
                    MainActivity.launcher.resume(this@TaskListActivity)
                    finish()
                } else {
                    showRunningWarningDialog(task)
                }
            }
        }

        override fun onSettingClick(position: Int, task: Task) {
            TaskSettingActivity.start(this@TaskListActivity, task)
        }
    }
    /**
     * Answer from the running-task warning dialog: for a non-null task it starts that task and
     * closes the list; for a null task nothing happens and the list stays open.
     */
    override fun onTaskStop(task: Task?) {
        if (task != null) {
            MainActivity.launcher.start(this, task)
            finish()
        }
    }

    /**
     * Set in initViews during onCreate and read in onStart, which always comes after onCreate, so
     * it is ready by then.
     */
    private lateinit var adContainer: ViewGroup
    private fun initViews() {
        adContainer = findViewById(R.id.ad_view_container)
        initToolbar().title = getString(R.string.item_title_task)
        //click the add item
        findViewById<FloatingActionButton>(R.id.fab_add_task).setOnClickListener { showCreateTaskDialog() }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = TaskAdapter()
        adapter.setListener(taskActionListener)
        recyclerView.adapter = adapter
    }

    private fun showCreateTaskDialog() {
        // Checking the tag first keeps repeated taps from stacking several create dialogs,
        // including one that was restored after rotation.
        if (supportFragmentManager.findFragmentByTag("CreateNewTaskDialogFragment") == null) {
          CreateNewTaskDialogFragment().
          show(supportFragmentManager, "CreateNewTaskDialogFragment")
        }
    }

    private fun showRunningWarningDialog(task: Task) {
        // Unlike the other dialogs here, this one is shown without a tag check, so each call adds
        // a new dialog.
        TaskRunningWarningDialogFragment.newInstance(task).
        show(supportFragmentManager, "TaskRunningWaringDialogFragment")
    }

    private fun observeTasks() {
        // The observer is tied to this activity's lifecycle, and each emitted list replaces the
        // adapter's whole list.
        taskViewModel.tasks.observe(
            this
        ) { tasks -> adapter.setTasks(tasks) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tak_list)

        initViews()
        // Obtained after initViews because the observer registered next writes into the adapter
        // that initViews creates.
        taskViewModel = obtainViewModel(TaskViewModel::class.java)
        observeTasks()
        // The tip shows on every creation until the user picks the never-show button; after
        // rotation the fragment manager has already brought the open one back.
        if (!AppSettings.shouldNeverShowTaskTip) {
            TaskTipDialogFragment.newInstance().
            showIfNotExist(supportFragmentManager, "TaskTipDialogFragment")
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so each return to this screen asks for a banner again.
        AdUtils.loadBanner(getString(R.string.banner_task_list), adContainer)
    }

    /**
     * showing the task name
     */
    private class TaskAdapter : RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {
        /**
         * position is the adapter position at the moment of the event, and task is the list item
         * at that position.
         */
        interface OnTaskActionListener {
            fun onTaskLongClick(position: Int, task: Task): Boolean
            fun onStartClick(position: Int, task: Task)
            fun onSettingClick(position: Int, task: Task)
        }

        private var listener: OnTaskActionListener? = null
        /**
         * Null until the first emission arrives; every member treats null as an empty list.
         */
        private var tasks: List<Task>? = null

        init {
            // Stable ids let RecyclerView match rows to tasks across full refreshes, which
            // requires getItemId to return a distinct id for each task.
            setHasStableIds(true)
        }

        fun setListener(listener: OnTaskActionListener) {
            this.listener = listener
        }

        fun setTasks(tasks: List<Task>?) {
            this.tasks = tasks
            // Rebinds every row, which also recomputes each current-task indicator from
            // TimerStateHolder.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // A null list counts as zero rows, so no bind or click can reach a position in it.
            return if (tasks == null) 0 else tasks!!.size
        }

        override fun getItemId(position: Int): Long {
            // Returns the task's id. With a null list the count is zero, so the position fallback
            // is not expected to be used.
            return if (tasks == null) position.toLong() else tasks!![position].id
        }


        public override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            if (tasks == null) return
            val task = tasks!![position]
            holder.nameView.text = task.name
            // INVISIBLE rather than GONE keeps the indicator's space, so task names line up
            // whether or not a row is marked.
            holder.indicatorView.visibility =
                if (TimerStateHolder.isCurrentTask(task)) View.VISIBLE else View.INVISIBLE
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return TaskViewHolder(inflater.inflate(R.layout.list_item_task, parent, false))
        }

        /**
         * Declared inner so it can read the adapter's listener and tasks. It serves as the click
         * listener for both the start and setting icons and tells them apart by view id.
         */
        inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {
            val nameView: TextView = itemView.findViewById(R.id.tv_task_name)
            val startView: View
            val settingView: View = itemView.findViewById(R.id.iv_setting)
            val indicatorView: View

            init {
                startView = itemView.findViewById(R.id.iv_start)
                indicatorView = itemView.findViewById(R.id.ll_indicator)
                startView.setOnClickListener(this)
                settingView.setOnClickListener(this)
                itemView.setOnLongClickListener OnLongClickListener@{
                    // adapterPosition is negative while the row is being rebound after a data
                    // change; the press is then ignored and reported as not handled.
                    val position = adapterPosition
                    if (position < 0) {
                        return@OnLongClickListener false
                    }
                    if (listener != null) {
                        return@OnLongClickListener listener!!.onTaskLongClick(
                            position,
                            tasks!![position]
                        )
                    } else return@OnLongClickListener false
                }
            }

            override fun onClick(v: View?) {
                // As on the long-click path, a click during a rebind has a negative position and
                // is ignored.
                val position = adapterPosition
                if (position < 0) return
                // Only the two icons register this listener, so a tap on the row itself never
                // reaches this branch.
                when (v?.id) {
                    R.id.iv_start -> {
                        if (listener != null) listener!!.onStartClick(position, tasks!![position])
                    }

                    R.id.iv_setting -> {
                        if (listener != null) listener!!.onSettingClick(
                            position,
                            tasks!![position]
                        )
                    }
                }
            }
        }
    }

    /**
     * The tip dialog: OK only closes it, while never-show sets the flag that onCreate checks
     * before showing the tip again.
     */
    class TaskTipDialogFragment : BaseDialog() {
        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(R.string.dialog_title_task_feature)
            dialogBuilder.setMessage(R.string.dialog_content_task_tip)
            dialogBuilder.setPositiveButton(R.string.btn_ok, null)
            // Choosing never-show writes the setting at once, so the tip is skipped on every later
            // creation of the activity.
            dialogBuilder.setNegativeButton(R.string.btn_never_show) { _, _ ->
                AppSettings.shouldNeverShowTaskTip = true
            }
            return dialogBuilder.create()
        }

        companion object {
            fun newInstance(): TaskTipDialogFragment {
                return TaskTipDialogFragment()
            }
        }
    }

    class RenameTaskDialogFragment : BaseDialog() {
        /**
         * The rename dialog reuses the create-task binding layout; its task comes from the "task"
         * argument set by newInstance.
         */
        private lateinit var binding: CreateNewTaskDialogBinding
        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            binding = CreateNewTaskDialogBinding.inflate(LayoutInflater.from(context))
            val task: Task? = arguments?.getParcelable("task")
            task?.let {
                // Prefilling the current name lets the user edit it instead of retyping it.
                binding.taskNameEditText.setText(task.name)
            }
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(R.string.dialog_title_rename)
            dialogBuilder.setView(binding.root)
            dialogBuilder.setPositiveButton(R.string.btn_confirm) { _, _ ->
                val taskName = binding.taskNameEditText.text.toString()
                // The dialog button closes the dialog in any case, so an empty name ends with no
                // change and no message. A name made only of spaces is not empty and is accepted.
                if (taskName.isEmpty()) return@setPositiveButton
                // The activity is captured while the dialog is still attached, because the rename
                // callback runs later.
                val activity = activity
                activity ?: return@setPositiveButton
                val application = activity.application ?: return@setPositiveButton
                val task = arguments?.getParcelable<Task>("task")
                task ?: return@setPositiveButton

                // Built directly from the application, so it is a separate instance from the
                // activity's view model.
                val taskViewModel = TaskViewModel(application)
                taskViewModel.renameTaskAsync(task, taskName) { success, renamedTask, result ->
                    // The dialog is gone by now, so the activity held from the click is used
                    activity.let {
                        if (success) {
                            //Maybe the renamed task is exact the current task.
                            renamedTask?.let {
                                // Only the timer's current task is replaced, matched by id because
                                // the renamed task is a different object, so the timer picks up
                                // the new name.
                                if (TimerStateHolder.currentTask.id == it.id) {
                                    TimerStateHolder.currentTask = it
                                }
                            }
                            AppHelper.showToastResId(it, R.string.toast_rename_successfully)
                        } else {
                            // NameExist gets its own message; every other failure gets the generic
                            // one.
                            if (result == RenameResult.NameExist) {
                                AppHelper.showToastResId(
                                    it,
                                    R.string.toast_failed_to_rename_because_same_name
                                )
                            } else {
                                AppHelper.showToastResId(it, R.string.toast_failed_to_rename)
                            }
                        }
                    }
                }
            }
            dialogBuilder.setNegativeButton(R.string.btn_cancel, null)
            return dialogBuilder.create()
        }

        companion object {
            /**
             * Stores the task under "task", the key that createDialog reads both for the prefill
             * and on confirm.
             */
            fun newInstance(task: Task): RenameTaskDialogFragment {
                val fragment = RenameTaskDialogFragment()
                val args = Bundle()
                args.putParcelable("task", task)
                fragment.arguments = args
                return fragment
            }
        }
    }

    class CreateNewTaskDialogFragment : BaseDialog() {
        /**
         * Stays null when the fragment has no activity during createDialog; doAddTask then returns
         * without adding anything.
         */
        private var taskViewModel: TaskViewModel? = null
        private lateinit var appContext: Context
        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            // The application context is kept because the toast appears after the asynchronous
            // insert, when the dialog's own context may be gone.
            appContext = context.applicationContext
            val activity = activity
            activity?.let {
                taskViewModel  = AppHelper.createViewModel(
                    activity.application, TaskViewModel::class.java)
            }
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view_create_new_task, null)
            val taskNameEditText = dialogView.findViewById<EditText>(R.id.et_task_name)
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(R.string.dialog_title_create_new_task)
            dialogBuilder.setView(dialogView)
            dialogBuilder.setPositiveButton(R.string.btn_confirm) { _, _ ->
                if (taskNameEditText.length() == 0) return@setPositiveButton
                // Only the name is given, so every other Task field takes its default.
                doAddTask(Task(name = taskNameEditText.text.toString()))
            }
            dialogBuilder.setNegativeButton(R.string.btn_cancel, null)
            return dialogBuilder.create()
        }

        private fun doAddTask(task: Task) {
            val viewModel = taskViewModel ?: return
            // MainScope runs on the main thread, so the awaited result and the toast are both
            // handled on the UI thread.
            MainScope().launch {
                val itemId = viewModel.addTaskAsync(task).await()
                // A positive id means the row was inserted. For example, 5 shows the success
                // toast, while 0 or -1 shows the failure toast.
                if (itemId > 0) {
                    AppHelper.showToastResId(
                        this@CreateNewTaskDialogFragment.appContext,
                        R.string.toast_add_new_task_successfully)
                } else {
                    AppHelper.showToastResId(
                        this@CreateNewTaskDialogFragment.appContext,
                        R.string.toast_failed_to_add_new_task)
                }
            }
        }
    }

    /**
     * Explains, with only an OK button, why the selected task cannot be deleted.
     */
    class CanNotDeleteWarningDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The context is non-null while the fragment is attached, which is the case when its
            // dialog is created.
            val context = context!!
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_title_can_not_delete)
            builder.setMessage(R.string.dialog_content_can_not_delete)
            builder.setPositiveButton(R.string.btn_ok, null)
            return builder.create()
        }

        companion object {
            fun newInstance(): CanNotDeleteWarningDialogFragment {
                return CanNotDeleteWarningDialogFragment()
            }
        }
    }

    class TaskOperationDialogFragment : BaseDialog() {
        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            // The array order fixes the meaning of `which` below: 0 is rename and 1 is delete.
            val dialogItems = arrayOf(
                getString(R.string.dialog_item_rename),
                getString(R.string.dialog_item_delete)
            )
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(R.string.dialog_title_operation)
            dialogBuilder.setItems(dialogItems) { _, which ->
                val activity = activity
                // The task is read when an item is picked, from the "task" argument set by
                // newInstance.
                val task: Task? = arguments?.getParcelable("task")
                if (which == 0) {
                    //rename
                    if (activity != null && task != null) {
                        // Shown on the activity's fragment manager, not on this fragment's own,
                        // because this menu closes as soon as an item is picked.
                        RenameTaskDialogFragment.newInstance(task).
                        showIfNotExist(activity.supportFragmentManager, "RenameTaskDialogFragment")
                    }
                } else if (which == 1) {
                    //delete
                    if (activity != null && task != null) {
                        //can not delete the current task.
                        // The task the timer is using cannot be deleted, so the user gets an
                        // explanation instead of the delete confirmation.
                        if (TimerStateHolder.isCurrentTask(task)) {
                            // This one is shown without a tag check, unlike the rename and delete
                            // dialogs.
                            CanNotDeleteWarningDialogFragment.newInstance().
                            show(activity.supportFragmentManager,
                                "CanNotDeleteWarningDialogFragment")
                        } else {
                            DeleteTaskWarningDialogFragment.newInstance(task).
                            showIfNotExist(activity.supportFragmentManager,
                                "DeleteTaskWarningDialogFragment")
                        }
                    }
                }
            }
            return dialogBuilder.create()
        }

        companion object {
            fun newInstance(task: Task): TaskOperationDialogFragment {
                val fragment = TaskOperationDialogFragment()
                val args = Bundle()
                args.putParcelable("task", task)
                fragment.arguments = args
                return fragment
            }
        }
    }

    class DeleteTaskWarningDialogFragment : DialogFragment() {
        /**
         * Created in onCreateDialog for each dialog build and used only by the confirm button.
         */
        private lateinit var taskViewModel: TaskViewModel

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Requires the fragment to be attached; activity!! throws otherwise.
            val application = activity!!.application
            // Calling the factory's create directly yields a new instance that is not kept in any
            // ViewModelStore.
            taskViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(
                TaskViewModel::class.java)
            // The task is stored under "deleted_task", a different key from the other dialogs, and
            // is read here once for the confirm action.
            val task = arguments?.getParcelable<Task>("deleted_task")
            val context = context!!
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_title_delete_task)
            builder.setMessage(R.string.dialog_content_delete_task)
            builder.setPositiveButton(R.string.btn_confirm) { _, _ ->
                task?.let {
                    MainScope().launch {
                        val isDeleted = taskViewModel.deleteTaskAsync(it).await()
                        if (isDeleted) {
                            // The toast uses the builder's context, captured when the dialog was
                            // built, since the fragment may be detached by the time the delete
                            // finishes.
                            AppHelper.showToastResId(builder.context, R.string.toast_delete_successfully)
                        } else {
                            AppHelper.showToastResId(builder.context, R.string.toast_failed_to_delete)
                        }
                    }
                }
            }
            builder.setNegativeButton(R.string.btn_cancel, null)
            return builder.create()
        }

        companion object {
            /**
             * Wraps the task under "deleted_task", the key onCreateDialog reads.
             */
            fun newInstance(deletedTask: Task): DeleteTaskWarningDialogFragment {
                val fragment = DeleteTaskWarningDialogFragment()
                val args = Bundle()
                args.putParcelable("deleted_task", deletedTask)
                fragment.arguments = args
                return fragment
            }
        }
    }
}
