package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.ResultAdapter;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.items.ResultItem;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.Module;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// This activity displays the results of a course
public class ResultActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private List<ResultItem> items;

    private ProgressDialog mProgressDialog;

    private TextView tvCourseTitle;
    private TextView tvCourseLang;
    private TextView tvModulesCount;
    private ImageView ivModulesCount;
    private TextView tvCourseDuration;
    private ImageView ivCourseDuration;

    private Course course;

    private List<Module> modules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init default values
        mDisplayBackButton = true;

        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.result_activity, mContentFrameLayout);

        // Retrieve the current course id
        Intent intent = getIntent();
        int courseId = intent.getIntExtra("courseId", 0);

        // Init a new RecyclerView and a new adapter containg the list of items
        mRecyclerView = (RecyclerView) findViewById(R.id.result_recyclerview);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Display a loading dialog
        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true);

        // Retrieve the current course object of the course id
        course = CourseManager.getById(courseId);
        modules = course.getModules();

        // Init views
        tvCourseTitle = (TextView) findViewById(R.id.result_course_title);
        tvCourseLang = (TextView) findViewById(R.id.result_course_lang);
        tvModulesCount = (TextView) findViewById(R.id.result_modules_count);
        ivModulesCount = (ImageView) findViewById(R.id.result_modules_count_icon);
        tvCourseDuration = (TextView) findViewById(R.id.result_course_duration);
        ivCourseDuration = (ImageView) findViewById(R.id.result_course_duration_icon);

        // Display the course details
        tvCourseTitle.setText(course.getTitle());
        tvCourseLang.setText(course.getLocale().substring(0, 2).toUpperCase());
        tvModulesCount.setText(modules.size() + "");
        tvCourseDuration.setText(TimeHelper.formatTime(course.getDuration(), TimeHelper.FORMAT_TIME));

        // Add to all the views the margins needed to center the fields of the progression
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int margin = (int) (2.5 * metrics.density);

        // Get their default size
        ivModulesCount.measure(0, 0);
        tvModulesCount.measure(0, 0);
        ivCourseDuration.measure(0, 0);
        tvCourseDuration.measure(0, 0);

        // Set the margins and relocate the items
        RelativeLayout.LayoutParams ivModulesLeftMargin = (RelativeLayout.LayoutParams) ivModulesCount.getLayoutParams();
        ivModulesLeftMargin.setMargins(metrics.widthPixels / 2 - ivModulesCount.getMeasuredWidth() - margin, 0, 0, 0);
        ivModulesCount.setLayoutParams(ivModulesLeftMargin);

        RelativeLayout.LayoutParams tvModulesLeftMargin = (RelativeLayout.LayoutParams) tvModulesCount.getLayoutParams();
        tvModulesLeftMargin.setMargins(metrics.widthPixels / 2 + margin , 0, 0, 0);
        tvModulesCount.setLayoutParams(tvModulesLeftMargin);

        RelativeLayout.LayoutParams ivCourseDurationLeftMargin = (RelativeLayout.LayoutParams) ivCourseDuration.getLayoutParams();
        ivCourseDurationLeftMargin.setMargins(metrics.widthPixels - ivCourseDuration.getMeasuredWidth() - tvCourseDuration.getMeasuredWidth() - 5 * margin, 0, 0, 0);
        ivCourseDuration.setLayoutParams(ivCourseDurationLeftMargin);

        RelativeLayout.LayoutParams tvCourseDurationLeftMargin = (RelativeLayout.LayoutParams) tvCourseDuration.getLayoutParams();
        tvCourseDurationLeftMargin.setMargins(metrics.widthPixels - tvCourseDuration.getMeasuredWidth() - 3 * margin, 0, 0, 0);
        tvCourseDuration.setLayoutParams(tvCourseDurationLeftMargin);

        // Load the items and init a new adapter
        items = getItems();
        mAdapter = new ResultAdapter(items);

        mRecyclerView.setAdapter(mAdapter);

        // Close the loading dialog
        mProgressDialog.dismiss();
    }

    /**
     * Fill the items with the statistics to show to the user
     *
     * @return Filled items list
     */
    private List<ResultItem> getItems() {
        List<ResultItem> items = new ArrayList<>();

        // Add the overall progression
        ResultItem progress = new ResultItem()
                .setIcon(R.drawable.ic_progress)
                .setTitle(getString(R.string.result_progress))
                .setValue(course.getProgress() + "%");
        items.add(progress);

        // Add the status of the course that the user can change by completing modules
        ResultItem success = new ResultItem()
                .setIcon(R.drawable.ic_success)
                .setTitle(getString(R.string.result_success))
                .setValue(getString(course.getProgress() == 100 ? R.string.yes: R.string.no));
        items.add(success);

        // Add the last time the user accessed to the course
        Date lastAccess = TimeHelper.parse(course.getLastAccess(), TimeHelper.FORMAT_EN_FULL);

        ResultItem lastAccessItem = new ResultItem()
                .setIcon(R.drawable.ic_calendar)
                .setTitle(getString(R.string.result_last_access))
                .setValue(lastAccess == null ? getString(R.string.never) : TimeHelper.formatDate(lastAccess, TimeHelper.FORMAT_FR_DATE));

        items.add(lastAccessItem);

        // Add the last time the course has been synchronized with the platform
        Date lastSync = TimeHelper.parse(course.getLastSync(), TimeHelper.FORMAT_EN_FULL);

        ResultItem lastSyncItem = new ResultItem()
                .setIcon(R.drawable.ic_sync)
                .setTitle(getString(R.string.result_last_sync))
                .setValue(lastSync == null || course.getLastSync().isEmpty() ? getString(R.string.never) : TimeHelper.formatDate(lastSync, TimeHelper.FORMAT_FR_DATE));
        items.add(lastSyncItem);

        return items;
    }
}
