/*
 * Shows course rows with an optional checkbox, a thumbnail, a progress percentage and a last-sync
 * date. onBindViewHolder() resets every view from the item on each bind, because holders are
 * recycled between rows. swap() replaces the backing list's contents in place and redraws all
 * rows.
 */
package com.meldatro.btplayer.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.items.CourseItem;

import java.util.Date;
import java.util.List;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.ViewHolder> {
	// private
	private Context context;
	/**
	 * Stored by reference and mutated in place by swap(), so the list passed to the constructor
	 * changes too.
	 */
	private List<CourseItem> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public CheckBox cbId;
		public ImageView ivThumb;
		public TextView tvTitle;
		public TextView tvProgress;
		public TextView tvLastSync;

		public ViewHolder(View view) {
			super(view);
			cbId = view.findViewById(R.id.result_recyclerview_checkbox);
			ivThumb = view.findViewById(R.id.course_recyclerview_thumb);
			tvTitle = view.findViewById(R.id.course_recyclerview_title);
			tvProgress = view.findViewById(R.id.course_recyclerview_progress);
			tvLastSync = view.findViewById(R.id.course_recyclerview_last_sync);
		}
	}

	public CoursesAdapter(Context context, List<CourseItem> items) {
		this.context = context;
		this.items = items;
	}

	public void swap(List<CourseItem> items) {
		// A null or empty list is ignored and the current rows stay on screen, so swap() never
		// leaves the adapter empty.
		if (items == null || items.size() == 0) {
			return;
		}
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		}
		this.items.addAll(items);
		// All rows are redrawn, since no finer change information is kept.
		notifyDataSetChanged();
	}

	@Override
	public CoursesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.courses_recyclerview, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CoursesAdapter.ViewHolder viewHolder, int position) {
		CourseItem course = items.get(position);

		// Visibility is set both ways so a recycled holder never keeps a previous row's checkbox.
		if (course.getShowCheckbox()) viewHolder.cbId.setVisibility(View.VISIBLE);
		else viewHolder.cbId.setVisibility(View.GONE);

		viewHolder.cbId.setChecked(items.get(position).getIsChecked());
		viewHolder.tvTitle.setText(course.getTitle());
		// The thumbnail is held as encoded image bytes and decoded on each bind. Without a
		// thumbnail, a placeholder icon is tinted dark grey. clearColorFilter() in this branch
		// removes that tint when a recycled holder gets a real image.
		if (course.getThumb() != null) {
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeByteArray(course.getThumb(), 0, course.getThumb().length));
			viewHolder.ivThumb.setImageDrawable(drawable);
			viewHolder.ivThumb.clearColorFilter();
		} else {
			viewHolder.ivThumb.setImageResource(R.drawable.ic_picture);
			viewHolder.ivThumb.setColorFilter(ContextCompat.getColor(context, R.color.colorDarkGrey));
		}
		// For example, a progress of 75 displays as "75%".
		viewHolder.tvProgress.setText(course.getProgress()  + "%");
		// The stored timestamp is parsed with the full English format and shown as a French date.
		// When parse returns null, the row reads "never".
		Date date = TimeHelper.parse(course.getLastSync(), TimeHelper.FORMAT_EN_FULL);
		if (date == null) {
			viewHolder.tvLastSync.setText(R.string.never);
		} else {
			viewHolder.tvLastSync.setText(TimeHelper.formatDate(date, TimeHelper.FORMAT_FR_DATE));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
