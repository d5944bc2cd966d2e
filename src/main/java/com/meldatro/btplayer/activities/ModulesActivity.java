/*
 * Shows one course's modules as a list with the course title, completed count and progress, and
 * decides which modules may be opened. onCreate loads the course from the "courseId" extra and
 * builds one ModuleItem per module in getItems, where lock state comes from tracking and
 * prerequisites. It then installs a click handler that opens PlayerActivity with the module id.
 * Test modules are held back by a pending sync, which is pushed first through
 * WebserviceHelper.tracking, and by a webservice that cannot be called. When started with
 * "displayCompletedDialog", as PlayerActivity.exitPlayer does, a blocking dialog reports the
 * result, and its OK button deletes the course and moves to the dashboard.
 */
package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.ModulesAdapter;
import com.meldatro.btplayer.helpers.ScormHelper;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.items.ModuleItem;
import com.meldatro.btplayer.listeners.RecyclerListener;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.Module;
import com.meldatro.btplayer.models.Tracking;
import com.meldatro.btplayer.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModulesActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog mProgressDialog;
    /**
     * Modules of the course in display order; getItems walks it by index, so item i describes
     * module i.
     */
    private List<Module> modules;
    /**
     * Rows built from modules; the click handler indexes this list with the adapter position to
     * read the lock state, test flag and id.
     */
    private List<ModuleItem> items;
    private Course course;
    private TextView tvTitle;
    private TextView tvProgressStep;
    private TextView tvProgressPourcent;
    private ProgressBar pbProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDisplayBackButton = true;
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.modules_activity, mContentFrameLayout);

        Intent intent = this.getIntent();
        // Defaults to 0 when the extra is absent, and CourseManager.getById is then asked for id
        // 0.
        final int courseId = intent.getIntExtra("courseId", 0);

        // Modules
        mRecyclerView = findViewById(R.id.modules_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Shown and dismissed within this same onCreate, because the course and the items are read
        // synchronously before the adapter is set.
        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true);

        // Get Modules
        course = CourseManager.getById(courseId);
        modules = course.getModules();

        // UI
        tvTitle = findViewById(R.id.modules_course_title);
        tvProgressStep = findViewById(R.id.modules_progress_step);
        tvProgressPourcent = findViewById(R.id.modules_progress_pourcent);
        pbProgress = findViewById(R.id.modules_progress);
        tvTitle.setText(course.getTitle());
        // With 3 of 5 modules completed this reads "3/5"; a course with no modules shows "0/0"
        // instead of the stored completed count.
        tvProgressStep.setText(modules.size() > 0 ? course.getCountCompleted()+"/"+modules.size() : "0/0");
        tvProgressPourcent.setText(course.getProgress()+"%");
        pbProgress.setProgress(course.getProgress());

        // Items
        items = getItems();
        mAdapter = new ModulesAdapter(items);
        mRecyclerView.setAdapter(mAdapter);

        mProgressDialog.dismiss();

        mRecyclerView.addOnItemTouchListener(new RecyclerListener(mContext, mRecyclerView, new RecyclerListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Order of checks: a locked row only gets an info message; a test in a course with
                // unsynced tracking must sync first; a test with no callable webservice is
                // refused; anything else opens the player directly.
                if (!items.get(position).isLocked()) {
                    if (items.get(position).isTest() && course.getNeedToSync()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle(getString(R.string.action_sync));
                        alertDialog.setIcon(R.drawable.ic_sync);
                        alertDialog.setMessage(getString(R.string.modules_sync_dialog_content));
                        alertDialog.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Pushes only this course's tracking for the current user; the player
                        // opens for the clicked position only on success, while a failure closes
                        // the dialog and shows the error.
                        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                User user = UserManager.getUser(mContext);
                                List<Integer> syncCourses = new ArrayList<>();
                                syncCourses.add(courseId);
                                WebserviceHelper.tracking(mContext, user, syncCourses, new WebserviceCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Intent intent = new Intent(mContext, PlayerActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.putExtra("moduleId", items.get(position).getId());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        dialog.cancel();
                                        SnackbarHelper.showError(mContentFrameLayout, error);
                                    }
                                });
                            }
                        });
                        alertDialog.show();
                    } else if (items.get(position).isTest() && !WebserviceHelper.isCallable(mContext)) {
                        SnackbarHelper.showInfo(mRecyclerView, getString(R.string.modules_module_test_locked_offline));
                    } else {
                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("moduleId", items.get(position).getId());
                        startActivity(intent);
                    }
                } else {
                    SnackbarHelper.showInfo(mRecyclerView, getString(items.get(position).isTest() ? R.string.modules_module_test_locked : R.string.modules_module_locked));
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press behaves exactly like a tap.
                onItemClick(view, position);
            }
        }));

        // Completed Dialog
        boolean displayCompletedDialog = intent.getBooleanExtra("displayCompletedDialog", false);
        // Set by PlayerActivity.exitPlayer together with "completeDialogTestStatus", which selects
        // one of three title, icon and message sets below.
        if (displayCompletedDialog) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            // Not cancelable, so the dialog can only be left through OK, which calls
            // CourseManager.delete for this course.
            alertDialog.setCancelable(false);
            switch (intent.getStringExtra("completeDialogTestStatus")) {
                case ScormHelper.STATUS_PASSED:
                    alertDialog.setTitle(R.string.modules_course_completed_test_passed_title);
                    alertDialog.setIcon(R.drawable.ic_success);
                    alertDialog.setMessage(R.string.modules_course_completed_test_passed_message);
                    break;
                case ScormHelper.STATUS_FAILED:
                    alertDialog.setTitle(R.string.modules_course_completed_test_failed_title);
                    alertDialog.setIcon(R.drawable.ic_error);
                    alertDialog.setMessage(R.string.modules_course_completed_test_failed_message);
                    break;
                // Any other status, including the ScormHelper.STATUS_UNKNOWN that PlayerActivity
                // sends for non-test modules, gets the generic completed text.
                default:
                    alertDialog.setTitle(R.string.modules_course_completed_title);
                    alertDialog.setIcon(R.drawable.ic_success);
                    alertDialog.setMessage(R.string.modules_course_completed_message);
                    break;
            }
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Delete course
                    CourseManager.delete(courseId);

                    // After the delete call the user is sent to DashboardActivity rather than
                    // staying on this course's list.
                    Intent intent = new Intent(mContext, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            AlertDialog alert =  alertDialog.create();
            alert.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up button opens CoursesActivity with a new intent instead of the default up
        // handling.
        if (id == android.R.id.home) {
            Intent intent = new Intent(mContext, CoursesActivity.class);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one ModuleItem per module with title, type, test flag, progress and spent time from
     * tracking, plus a lock flag from prerequisites. Progress comes from the scaled score when it
     * is present and non-empty, else 100 or 0 by completion status. Modules without tracking keep
     * the item's default progress and time.
     */
    private List<ModuleItem> getItems() {
        List<ModuleItem> items = new ArrayList<>();

        for (int i = 0; i < modules.size(); i++) {
            final Tracking tracking = modules.get(i).getTracking();

            ModuleItem item = new ModuleItem()
                    .setId(modules.get(i).getId())
                    .setTitle(modules.get(i).getTitle().replace("?", "'"))
                    .setType(modules.get(i).getType())
                    .setIsTest(modules.get(i).isTest());

            boolean isCompleted = false;

            if (tracking != null) {
                if (tracking.getScoreScaled() != null && !tracking.getScoreScaled().isEmpty()) {
                    // The scaled score is a fraction rounded up to a whole percent: "0.734" gives
                    // 73.4 and then 74.
                    item.setProgress((int) Math.ceil(Double.parseDouble(tracking.getScoreScaled()) * 100));
                } else {
                    item.setProgress(tracking.getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED) ? 100 : 0);
                }
                item.setSpentTime(TimeHelper.formatTime(ScormHelper.parse(tracking.getTotalTime()), TimeHelper.FORMAT_TIME));
                // A completed module skips the prerequisite check below, so hasPrerequires stays
                // false and the module is never locked.
                isCompleted = tracking.getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED);
            }

            boolean hasPrerequires = false;
            boolean isValidate = true;

            // The first module and completed modules skip this check; the list is split on commas
            // with optional spaces around them, so "3, 5" gives "3" and "5".
            if (i > 0 && !isCompleted && !modules.get(i).getPrerequisites().isEmpty()) {
                List<String> requires = Arrays.asList(modules.get(i).getPrerequisites().split("\\s*,\\s*"));
                hasPrerequires = requires.size() > 0;
                for (int j = 0; j < requires.size(); j++) {
                    // Stops at the first prerequisite that fails, since one failure is enough to
                    // lock.
                    if (!isValidate) break;

                    Module m = null;
                    // An id that is not an integer leaves m null, and both checks below ignore a
                    // null module, so such an entry never blocks.
                    try {
                        m = ModuleManager.getById(Integer.parseInt(requires.get(j)));
                    } catch (Exception e) {}

                    // Prerequisite requires a pass but has not been passed
                    if (m != null && (m.getTracking() == null || !m.getTracking().getSuccessStatus().equals(ScormHelper.STATUS_PASSED)) && m.getTransition().equals(ScormHelper.STATUS_PASSED)) {
                        isValidate = false;
                    }

                    // Prerequisite not completed and does not require a pass
                    if (m != null && (m.getTracking() == null || !m.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED)) && !m.getTransition().equals(ScormHelper.STATUS_PASSED)) {
                        isValidate = false;
                    }
                }
            }

            // Unlocked when the module is first, when no prerequisites apply, or when every
            // checked prerequisite met its transition rule; for example, prerequisite 3 with
            // transition passed and success status failed locks this item.
            if (i == 0 || !hasPrerequires || isValidate) {
                item.setIsLocked(false);
            } else {
                item.setIsLocked(true);
            }

            items.add(item);
        }

        return items;
    }
}
