/*
 * Lists the courses already downloaded to the device and lets the user open one or select several
 * to sync or delete. A tap normally opens ModulesActivity for the course's id. A long tap, when
 * the web service is callable, turns on checkboxes and adds the delete and sync actions to the
 * menu captured in onCreateOptionsMenu. Sync sends one tracking request per checked course; once
 * every request has succeeded it either leaves selection mode or goes on to delete the checked
 * courses, then rebuilds the rows from CourseManager. The items list is shared by the touch
 * listener, the adapter and both batch operations.
 */
package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.CoursesAdapter;
import com.meldatro.btplayer.helpers.FileHelper;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.UIHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.items.CourseItem;
import com.meldatro.btplayer.listeners.RecyclerListener;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.User;

import java.util.ArrayList;
import java.util.List;

public class CoursesActivity extends BaseActivity
{
    /**
     * Used for the initial load, then replaced by a new horizontal dialog at the start of each
     * sync or delete batch; the callbacks and deleteCourses all refer to whichever dialog is
     * current.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Options menu captured in onCreateOptionsMenu; displayCheckboxes inflates into it or clears
     * it, so it has to exist before selection mode is entered.
     */
    private Menu mMenu;

    /**
     * Row data backing mAdapter; positions from the touch listener index straight into it, so it
     * must stay in step with what the adapter shows.
     */
    private List<CourseItem> items;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private CoursesAdapter mAdapter;

    /**
     * True while selection mode is on; it changes what a tap does and what the home button does.
     */
    private boolean showCheckboxes = false;
    /**
     * Set after a delete so back navigation starts DashboardActivity, which recomputes its course
     * counts in onCreate, instead of returning to the previous screen.
     */
    private boolean forceReloadOnBackPressed = false;

    /**
     * Tracking requests sent in the current sync and not yet answered successfully; each success
     * lowers it, and the batch completes when it drops to zero or below.
     */
    private int requestOccuringCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mDisplayBackButton = true;

        super.onCreate(savedInstanceState);

        // The layout goes into the base activity's content frame rather than being set as the
        // whole content view.
        getLayoutInflater().inflate(R.layout.courses_activity, mContentFrameLayout);

        mRecyclerView = (RecyclerView) findViewById(R.id.courses_recyclerview);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerListener(mContext, mRecyclerView, new RecyclerListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position)
            {
                // In selection mode a tap only toggles that row's checkbox, and the whole list is
                // redrawn to show it.
                if (showCheckboxes) {
                    items.get(position).setIsChecked(!items.get(position).getIsChecked());

                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    Intent intent = new Intent(mContext, ModulesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("courseId", items.get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongItemClick(View view, final int position)
            {
                // A long tap enters selection mode only when the web service is callable, since
                // both menu actions begin with a sync. The following onItemClick call then sees
                // showCheckboxes as true and checks the pressed row. In every other case,
                // including a long tap while already selecting, the course opens as on a normal
                // tap.
                if (!showCheckboxes && WebserviceHelper.isCallable(mContext))
                {
                    displayCheckboxes(true);
                    onItemClick(view, position);
                } else {
                    Intent intent = new Intent(mContext, ModulesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("courseId", items.get(position).getId());
                    startActivity(intent);
                }
            }
        }));

        // The rows are read directly from CourseManager within this call, so the loading dialog is
        // shown and dismissed in the same pass.
        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true);

        items = getItems();

        mAdapter = new CoursesAdapter(mContext, items);
        mRecyclerView.setAdapter(mAdapter);

        mProgressDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Kept so displayCheckboxes can add or clear the action items later.
        mMenu = menu;

        return true;
    }

    /**
     * Every checkbox is reset to unchecked whenever the mode changes, so entering or leaving
     * selection mode never carries old selections. Leaving the mode clears the whole menu, not
     * only the two action items.
     */
    protected void displayCheckboxes(final boolean display) {
        showCheckboxes = display;

        for (int i=0; i < items.size(); ++i){
            items.get(i).setIsChecked(false);
            items.get(i).setShowCheckbox(showCheckboxes);
        }

        mAdapter.notifyDataSetChanged();

        if (display) {
            getMenuInflater().inflate(R.menu.courses_activity_action, mMenu);
            UIHelper.tintMenuItem(mMenu, getResources().getColor(R.color.colorBlue));
        }
        else
        {
            mMenu.clear();
        }
    }

    /**
     * Maps each downloaded course to a row in the order CourseManager returns them; with no
     * downloaded courses the list is empty.
     */
    private List<CourseItem> getItems() {
        List<CourseItem> list = new ArrayList<>();
        List<Course> courses = CourseManager.getDownloadedCourses();

        for (int i = 0; i < courses.size(); ++i) {
            list.add(new CourseItem()
                .setId(courses.get(i).getId())
                .setTitle(courses.get(i).getTitle())
                .setThumb(courses.get(i).getImageThumb())
                .setProgress(courses.get(i).getProgress())
                .setLastSync(courses.get(i).getLastSync())
            );
        }

        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leaves selection mode when it is on; otherwise it starts DashboardActivity
                // rather than finishing this activity.
                if (showCheckboxes)
                {
                    displayCheckboxes(false);
                }
                else
                {
                    Intent dashboard = new Intent(mContext, DashboardActivity.class);
                    startActivity(dashboard);
                }
                return true;

            case R.id.action_delete:
                // Delete asks first; confirming runs a sync of the checked courses that then
                // deletes them.
                showDeleteDialog();
                return true;

            case R.id.action_sync:
                synchronizeCourses(false);
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * beforeDelete decides what happens once all requests succeed: true deletes the checked
     * courses, false just leaves selection mode.
     */
    private void synchronizeCourses(final boolean beforeDelete)
    {
        // Cleared so the first checked course builds a fresh dialog for this batch.
        mProgressDialog = null;

        // Count checked courses
        int checked = 0;
        for (int i=0; i < items.size(); ++i) {
            if (items.get(i).getIsChecked())
            {
                checked++;
            }
        }

        // With nothing checked no request is sent and only an info message appears.
        if (checked > 0)
        {
            requestOccuringCount = 0;

            // Each checked course gets its own request carrying a one-element id list. With three
            // checked, the dialog max is 3 and each success moves the bar forward by one.
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).getIsChecked()) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setTitle(R.string.courses_sync_dialog);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax(checked);
                        mProgressDialog.setCancelable(false);
                    }

                    mProgressDialog.show();

                    User user = UserManager.getUser(mContext);
                    // Raised before the request is made, so the pending count already includes
                    // this course by the time its callback runs.
                    requestOccuringCount++;

                    List<Integer> partialIds = new ArrayList<>();
                    partialIds.add(items.get(i).getId());

                    WebserviceHelper.tracking(mContext, user, partialIds, new WebserviceCallback() {
                        @Override
                        public void onSuccess()
                        {
                            requestOccuringCount--;
                            mProgressDialog.incrementProgressBy(1);

                            // All request are responded
                            if (requestOccuringCount <= 0) {
                                mProgressDialog.dismiss();

                                SnackbarHelper.showSuccess(mContentFrameLayout, getString(R.string.courses_sync_success));

                                // The checked flags are still set here, so deleteCourses sees the
                                // same selection; the other branch clears them through
                                // displayCheckboxes.
                                if (beforeDelete)
                                {
                                    deleteCourses();
                                }
                                else
                                {
                                    displayCheckboxes(false);
                                }

                                // The list is reloaded after either branch so the rows match the
                                // stored courses after the sync and any deletion; swap passes the
                                // new list to the adapter.
                                items = getItems();
                                mAdapter.swap(items);
                            }
                        }

                        @Override
                        public void onFailure(String message)
                        {
                            // A failed request leaves selection mode, which unchecks every row,
                            // and shows one error message.
                            displayCheckboxes(false);

                            mProgressDialog.dismiss();

                            SnackbarHelper.showError(mContentFrameLayout, getString(R.string.courses_sync_error));
                        }
                    });
                }
            }
        }
        else
        {
            SnackbarHelper.showInfo(mContentFrameLayout, getString(R.string.courses_nochecked));
        }
    }

    /**
     * For each checked course this removes its folder in the app files directory, named by the
     * course code, then each of its modules through ModuleManager, then the course record, and
     * finally the row. The bar shows how many deletions have started, e.g. 2 of 3 while the second
     * course is handled.
     */
    private void deleteCourses()
    {
        mProgressDialog = null;

        int index = 0;

        // Count checked courses
        int checked = 0;
        for (int i=0; i < items.size(); ++i) {
            if (items.get(i).getIsChecked())
            {
                checked++;
            }
        }

        if (checked > 0)
        {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).getIsChecked()) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setTitle(R.string.courses_delete_dialog);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax(checked);
                        mProgressDialog.setCancelable(false);
                    }

                    mProgressDialog.setProgress(++index);
                    mProgressDialog.show();

                    Course course = CourseManager.getById(items.get(i).getId());

                    // Delete the course files and its modules
                    if (FileHelper.delete(mContext.getFilesDir().getPath() + "/" + course.getCode()) == false) {
                        mProgressDialog.dismiss();
                        displayCheckboxes(false);
                        SnackbarHelper.showError(mContentFrameLayout, getString(R.string.courses_delete_file_error));
                        return;
                    }

                    // Module records are removed before the course record they belong to.
                    List<com.meldatro.btplayer.models.Module> modules = course.getModules();
                    for (int j = 0; j < modules.size(); ++j) {
                        ModuleManager.delete(modules.get(j).getId());
                    }

                    CourseManager.delete(items.get(i).getId());

                    items.remove(i);
                    // Stay on the same index, the next item has shifted into it
                    i--;
                }
            }

            mProgressDialog.dismiss();

            displayCheckboxes(false);

            // Once any course is removed, back navigation must rebuild the dashboard.
            forceReloadOnBackPressed = true;

            if (items.size() > 0)
            {
                SnackbarHelper.showSuccess(mContentFrameLayout, getString(R.string.courses_delete_success));
            }
            else
            {
                // With no course left the screen goes back at once, and because the flag is
                // already set this starts DashboardActivity.
                onBackPressed();
            }
        }
        else
        {
            SnackbarHelper.showInfo(mContentFrameLayout, getString(R.string.courses_nochecked));
        }
    }

    private void showDeleteDialog()
    {
        // The message explains that the courses are synchronised first; Yes runs the sync with
        // beforeDelete true, and Cancel only closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(getString(R.string.courses_delete_dialog));
        builder.setIcon(R.drawable.ic_delete);
        builder.setMessage(getString(R.string.courses_delete_dialog_synchronize));

        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                synchronizeCourses(true);
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onBackPressed()
    {
        // After a delete, back starts a new DashboardActivity instead of returning to the previous
        // one.
        if (forceReloadOnBackPressed)
        {
            Intent activity = new Intent(mContext, DashboardActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(activity);
        }
        else
        {
            super.onBackPressed();
        }
    }
}
