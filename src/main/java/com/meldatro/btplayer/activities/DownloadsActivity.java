/*
 * Lists the courses available for download, building each row from the course and its download
 * record, including whether it is downloading and its size. The adapter receives this activity and
 * the current user. Once setForceReload has been called, back starts a fresh DashboardActivity so
 * its counts are recomputed, instead of returning to the old one.
 */
package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.DownloadsAdapter;
import com.meldatro.btplayer.items.DownloadItem;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.User;

import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends BaseActivity
{
    private List<DownloadItem> items;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ProgressDialog mProgressDialog;

    /**
     * Set only through setForceReload; it decides what back navigation does.
     */
    private boolean forceReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mDisplayBackButton = true;

        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.downloads_activity, mContentFrameLayout);

        // The downloads layout reuses the dashboard_recyclerview id.
        mRecyclerView = (RecyclerView) findViewById(R.id.dashboard_recyclerview);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        User user = UserManager.getUser(mContext);

        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true);

        // The rows are read directly within this call, so the loading dialog spans only this step.
        items = getItems();

        mAdapter = new DownloadsAdapter(this, user, items);
        mRecyclerView.setAdapter(mAdapter);

        mProgressDialog.dismiss();
    }

    private List<DownloadItem> getItems()
    {
        List<DownloadItem> list = new ArrayList<>();
        List<Course> courses = CourseManager.getDownloadableCourses();

        // Every downloadable course is expected to have a download record, since the download
        // status and size are read from it.
        for (int i = 0; i < courses.size(); ++i) {
            list.add(new DownloadItem()
                    .setId(courses.get(i).getId())
                    .setTitle(courses.get(i).getTitle())
                    .setThumb(courses.get(i).getImageThumb())
                    .setLastUpdate(courses.get(i).getLastUpdate())
                    .setOnDownload(courses.get(i).getDownload().getOnDownload())
                    .setProgress(courses.get(i).getProgress())
                    .setSize(courses.get(i).getDownload().getSize())
            );
        }

        return list;
    }

    /**
     * Public so code holding this activity, such as the adapter it is passed to, can ask for the
     * dashboard to be rebuilt on back.
     */
    public void setForceReload()
    {
        forceReload = true;
    }

    @Override
    public void onBackPressed()
    {
        if (forceReload)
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
