/*
 * Lists each downloaded course as a row and opens ResultActivity for the tapped course. onCreate
 * builds the RecyclerView, fills it synchronously from getItems(), and attaches a touch listener
 * whose clicks index into the same items list the adapter was given, so row positions and list
 * indices match. The loading dialog is shown and dismissed within the same onCreate call.
 */
package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.ResultsAdapter;
import com.meldatro.btplayer.items.ProgressItem;
import com.meldatro.btplayer.listeners.RecyclerListener;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.models.Course;

import java.util.ArrayList;
import java.util.List;

public class ResultsActivity extends BaseActivity {
	// private
	private ProgressDialog mProgressDialog;

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private List<ProgressItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate() so the flag is already in place when the base class's
		// onCreate runs.
		mDisplayBackButton = true;
		super.onCreate(savedInstanceState);
		// The layout is inflated into the base-provided content frame rather than replacing the
		// whole content view.
		getLayoutInflater().inflate(R.layout.results_activity, mContentFrameLayout);

		// List
		mRecyclerView = (RecyclerView) findViewById(R.id.results_recyclerview);
		mRecyclerView.setHasFixedSize(true);

		// Layout
		mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Loading
		mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true);

		// Generate result
		items = getItems();

		// Display result
		mAdapter = new ResultsAdapter(mContext, items);
		mRecyclerView.setAdapter(mAdapter);

		// Touch
		mRecyclerView.addOnItemTouchListener(new RecyclerListener(mContext, mRecyclerView, new RecyclerListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(mContext, ResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// position comes straight from the adapter, so it is valid only while items is the
				// list the adapter holds.
				intent.putExtra("courseId", items.get(position).getId());
				startActivity(intent);
			}

			@Override
			public void onLongItemClick(View view, int position) {
				// A long press behaves exactly like a tap.
				onItemClick(view, position);
			}
		}));

		// Dismiss loading
		mProgressDialog.dismiss();
	}

	/**
	 * Copies id, title, thumbnail, last access and last sync from each downloaded course into a
	 * ProgressItem, keeping the course order. When no course is downloaded the list is empty, and
	 * so is the screen.
	 */
	private List<ProgressItem> getItems() {
		List<ProgressItem> items = new ArrayList<>();
		List<Course> courses = CourseManager.getDownloadedCourses();
		for (int i = 0; i < courses.size(); i++) {
			items.add(new ProgressItem().setId(courses.get(i).getId())
					.setTitle(courses.get(i).getTitle())
					.setThumb(courses.get(i).getImageThumb())
					.setLastAccess(courses.get(i).getLastAccess())
					.setLastSync(courses.get(i).getLastSync()));
		}
		return items;
	}
}
