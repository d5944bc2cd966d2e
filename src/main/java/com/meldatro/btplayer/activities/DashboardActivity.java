/*
 * Shows the signed-in user's name and initials above a list of tiles leading to the course list,
 * downloads, results and help. When the web service is callable, loading first refreshes the
 * courses from the server, then requests the modules of every downloaded course, and builds the
 * tiles only after every module request has succeeded; otherwise the tiles come straight from
 * local data. Tile counts are read from CourseManager at the moment populateItems runs. A failure
 * reporting "Token Failed" removes the stored user and opens the authentication screen.
 */
package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.DashboardAdapter;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.DashboardCallback;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.items.DashboardItem;
import com.meldatro.btplayer.listeners.RecyclerListener;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.User;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity
{
    /**
     * Tiles in display order; each may carry a callback that runs when it is tapped.
     */
    private List<DashboardItem> items;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private TextView tvInitials;
    private TextView tvUsername;

    private ProgressDialog mProgressDialog;

    /**
     * Module requests answered successfully in the current load; compared with the downloaded
     * course count to tell when all have finished.
     */
    private int modulesRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mCurrentItemMenu = R.id.action_dashboard;

        super.onCreate(savedInstanceState);

        // Realm is initialised here, before loadContent reads the user and courses.
        Realm.init(this);

        getLayoutInflater().inflate(R.layout.dashboard_activity, mContentFrameLayout);

        mRecyclerView = (RecyclerView) findViewById(R.id.dashboard_recyclerview);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerListener(mContext, mRecyclerView, new RecyclerListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position)
            {
                // Rows without a callback, such as the no-items tile, do nothing when tapped.
                if (items.get(position).getCallback() != null)
                {
                    items.get(position).getCallback().onCall();
                }
            }

            @Override
            public void onLongItemClick(View view, final int position)
            {
                // Long taps behave exactly like taps.
                onItemClick(view, position);
            }
        }));

        tvInitials = (TextView) findViewById(R.id.dashboard_initial);
        tvUsername = (TextView) findViewById(R.id.dashboard_username);

        loadContent();
    }

    private void loadContent() {
        // A stored user is expected here; its names fill the header before any network call
        // starts.
        final User user = UserManager.getUser(mContext);
        tvInitials.setText(user.getInitials());
        tvUsername.setText(user.getFirstname() + " " + user.getLastname());

        // The dialog stays up through both request stages and is dismissed on each path that
        // finishes the load.
        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true);

        if (WebserviceHelper.isCallable(mContext)) {
            WebserviceHelper.courses(mContext, user, new WebserviceCallback() {
                @Override
                public void onSuccess() {
                    // Read only after the course request succeeds; the final list is shared by
                    // every module callback so they all compare against the same size.
                    final List<Course> courses = CourseManager.getDownloadedCourses();

                    if (courses.size() > 0)
                    {
                        // Reset before the requests go out. With three downloaded courses the
                        // tiles are built on the third success; a failed request is not counted
                        // and shows its own message or signs the user out instead.
                        modulesRequests = 0;

                        for (int i = 0; i < courses.size(); i++) {
                            WebserviceHelper.modules(mContext, user, courses.get(i).getId(), true, new WebserviceCallback() {
                                @Override
                                public void onSuccess() {
                                    modulesRequests++;

                                    if (modulesRequests == courses.size()) {
                                        populateItems();
                                        mProgressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    // "Token Failed" discards the stored user and sends the app
                                    // back to authentication.
                                    if (message.equals("Token Failed"))
                                    {
                                        mProgressDialog.dismiss();
                                        UserManager.deleteUser(mContext);

                                        Intent activity = new Intent(mContext, AuthenticationActivity.class);
                                        activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(activity);
                                    }
                                    else
                                    {
                                        mProgressDialog.dismiss();

                                        SnackbarHelper.showError(mContentFrameLayout, message);
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        // No downloaded courses means no module requests, so the tiles are built
                        // straight away.
                        populateItems();
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Same "Token Failed" handling as for the module requests.
                    if (message.equals("Token Failed"))
                    {
                        mProgressDialog.dismiss();
                        UserManager.deleteUser(mContext);

                        Intent activity = new Intent(mContext, AuthenticationActivity.class);
                        activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(activity);
                    }
                    else
                    {
                        mProgressDialog.dismiss();

                        SnackbarHelper.showError(mContentFrameLayout, message);
                    }
                }
            });
        } else {
            // Without the web service the tiles are built from whatever is stored locally.
            mProgressDialog.dismiss();

            populateItems();
        }
    }

    /**
     * Builds the tiles from the current downloaded and downloadable counts. For 2 downloaded and 0
     * downloadable courses the list is follow (2), results (2), help; with both counts at zero it
     * is no-items, help.
     */
    private void populateItems() {
        int countFollowable = CourseManager.getDownloadedCourses().size();
        int countDownloadable = CourseManager.getDownloadableCourses().size();

        items = new ArrayList<>();

        // The no-items tile has no callback, so tapping it does nothing.
        if (countFollowable == 0 && countDownloadable == 0) {
            items.add(new DashboardItem().setIcon(R.drawable.ic_error).setTitle(getString(R.string.dashboard_no_items)));
        }

        if (countFollowable > 0) {
            items.add(new DashboardItem()
                    .setIcon(R.drawable.ic_play)
                    .setTitle(getString(R.string.dashboard_follow_courses))
                    .setDescription(getString(R.string.dashboard_follow_courses_desc))
                    .setCounter(countFollowable)
                    .setCallback(new DashboardCallback() {
                        @Override
                        public void onCall() {
                            Intent activity = new Intent(mContext, CoursesActivity.class);
                            activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(activity);
                        }
                    }));
        }

        if (countDownloadable > 0) {
            items.add(new DashboardItem()
                .setIcon(R.drawable.ic_download)
                .setTitle(getString(R.string.dashboard_download_courses))
                .setDescription(getString(R.string.dashboard_download_courses_desc))
                .setCounter(countDownloadable)
                .setCallback(new DashboardCallback() {
                    @Override
                    public void onCall() {
                        Intent activity = new Intent(mContext, DownloadsActivity.class);
                        activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(activity);
                    }
                }));
        }

        // The results tile appears only when some course is downloaded and shows the same count as
        // the follow tile.
        if (countFollowable > 0) {
            items.add(new DashboardItem()
                .setIcon(R.drawable.ic_chart)
                .setTitle(getString(R.string.dashboard_results))
                .setDescription(getString(R.string.dashboard_results_desc))
                .setCounter(countFollowable)
                .setCallback(new DashboardCallback() {
                    @Override
                    public void onCall() {
                        Intent activity = new Intent(mContext, ResultsActivity.class);
                        activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(activity);
                    }
                }));
        }

        // Help is added in every case, so the list always has at least one tile.
        items.add(new DashboardItem()
            .setIcon(R.drawable.ic_help)
            .setTitle(getString(R.string.dashboard_helps))
            .setDescription(getString(R.string.dashboard_helps_desc))
            .setCallback(new DashboardCallback() {
                @Override
                public void onCall() {
                    Intent activity = new Intent(mContext, HelpActivity.class);
                    activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(activity);
                }
            }));

        // A new adapter is created on each call instead of updating the previous one.
        mAdapter = new DashboardAdapter(items);
        mRecyclerView.setAdapter(mAdapter);

        // Building the tiles also ends the loading dialog, even on paths where the caller
        // dismisses it too.
        mProgressDialog.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation is disabled on the dashboard
    }
}
