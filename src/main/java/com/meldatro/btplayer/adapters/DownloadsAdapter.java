/*
 * Lists downloadable courses and drives each course's download from its row. A row is in one of
 * three states set on its ViewHolder: download icon (idle), progress bar (running) or start icon
 * (finished). Tapping the download icon optionally checks for Wi-Fi, asks WebserviceHelper for the
 * course content, then starts a DownloadCourseTask registered in TaskHelper under a key built from
 * the task class and the course id. Rebinding a row looks the task up by that key and hands it the
 * new holder, so progress follows the course rather than the recycled view. Tapping the bar
 * cancels; tapping start opens ModulesActivity.
 */
package com.meldatro.btplayer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.activities.AuthenticationActivity;
import com.meldatro.btplayer.activities.DownloadsActivity;
import com.meldatro.btplayer.activities.ModulesActivity;
import com.meldatro.btplayer.helpers.MemoryHelper;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.TaskHelper;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.items.DownloadItem;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.User;
import com.meldatro.btplayer.tasks.DownloadCourseTask;

import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {
	private DownloadsActivity activity;
	private User user;
	private List<DownloadItem> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Id of the course last bound to this holder.
		 */
		public int courseId;
		public ImageView ivThumb;
		public TextView tvTitle;
		public TextView tvLastUpdate;
		public TextView tvSize;
		public ImageView ivDownload;
		public ProgressBar pbDownload;
		public ImageView ivStart;
		/**
		 * Task started from this holder, or null when none has been started; both reset methods
		 * clear it.
		 */
		public DownloadCourseTask downloadCourseTask;

		public ViewHolder(View view) {
			super(view);
			ivThumb = (ImageView) view.findViewById(R.id.download_recyclerview_thumb);
			tvTitle = (TextView) view.findViewById(R.id.download_recyclerview_title);
			tvLastUpdate = (TextView) view.findViewById(R.id.download_recyclerview_last_update);
			tvSize = (TextView) view.findViewById(R.id.download_recyclerview_size);
			ivDownload = (ImageView) view.findViewById(R.id.download_recyclerview_download);
			pbDownload = (ProgressBar) view.findViewById(R.id.download_recyclerview_progressbar);
			ivStart = (ImageView) view.findViewById(R.id.download_recyclerview_start);
		}

		/**
		 * Running state: only the progress bar is visible, at the given percentage.
		 */
		public void showDownload(int progress) {
			ivDownload.setVisibility(View.GONE);
			ivStart.setVisibility(View.GONE);
			pbDownload.setVisibility(View.VISIBLE);
			pbDownload.setProgress(progress);
		}

		/**
		 * Idle state: shows the download icon again and drops the task reference, so a new
		 * download can start.
		 */
		public void cancelDownload() {
			ivDownload.setVisibility(View.VISIBLE);
			ivStart.setVisibility(View.GONE);
			pbDownload.setVisibility(View.GONE);
			pbDownload.setProgress(0);
			downloadCourseTask = null;
		}

		/**
		 * Finished state: shows the start icon and, like cancelDownload(), drops the task
		 * reference.
		 */
		public void finishDownload() {
			ivDownload.setVisibility(View.GONE);
			ivStart.setVisibility(View.VISIBLE);
			pbDownload.setVisibility(View.GONE);
			pbDownload.setProgress(0);
			downloadCourseTask = null;
		}
	}

	public DownloadsAdapter(DownloadsActivity activity, User user, List<DownloadItem> items) {
		this.activity = activity;
		this.user = user;
		this.items = items;
	}

	@Override
	public DownloadsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.downloads_recyclerview, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final DownloadsAdapter.ViewHolder holder, final int position) {
		// Get course
		final DownloadItem item = items.get(position);

		// Display course
		holder.courseId = item.getId();
		holder.tvTitle.setText(item.getTitle());
		if (item.getThumb() != null) {
			BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),
					BitmapFactory.decodeByteArray(item.getThumb(), 0, item.getThumb().length));
			holder.ivThumb.setImageDrawable(drawable);
			holder.ivThumb.clearColorFilter();
		} else {
			holder.ivThumb.setImageResource(R.drawable.ic_picture);
			holder.ivThumb.setColorFilter(ContextCompat.getColor(activity, R.color.colorDarkGrey));
		}
		// A size of zero or less shows the "nc" text instead of a formatted size.
		if (item.getSize() > 0) holder.tvSize.setText(MemoryHelper.formatSize(item.getSize()));
		else holder.tvSize.setText(R.string.nc);
		// The last update is parsed with the full English format and re-formatted as a French
		// date; an empty result shows "nc".
		String lastUpdate = TimeHelper.formatDate(TimeHelper.parse(item.getLastUpdate(), TimeHelper.FORMAT_EN_FULL), TimeHelper.FORMAT_FR_DATE);
		if (!lastUpdate.isEmpty()) holder.tvLastUpdate.setText(lastUpdate);
		else holder.tvLastUpdate.setText(R.string.nc);

		// Display download
		if (item.getOnDownload()) {
			// Every bind sets the download state explicitly, so a recycled holder never shows
			// another course's progress.
			holder.showDownload(item.getProgress());
		} else {
			holder.cancelDownload();
		}

		// Keep progression
		DownloadCourseTask task = (DownloadCourseTask) TaskHelper.getTask(DownloadCourseTask.class.toString() + item.getId());
		// The lookup key is the class's toString() plus the course id, e.g. "class
		// com.meldatro.btplayer.tasks.DownloadCourseTask" followed by 42. The same key is used
		// when the task is stored below.
		if(task != null) {
			task.updateHolder(holder);
		}

		// Action download
		holder.ivDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// check if only wifi
				if (user.getSetting().getWifiOnly()) {
					// check wifi
					ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
					// Only a known active network that is not Wi-Fi blocks the download. With no
					// active network at all, the check passes and the request goes ahead.
					if (activeNetwork != null && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(R.string.downloads_only_wifi_warning);
						builder.setIcon(R.drawable.ic_error);
						builder.setMessage(R.string.downloads_only_wifi_explaination);
						builder.setCancelable(false);
						builder.setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
						return;
					}
				}
				// display loading
				holder.showDownload(0);
				// get download link
				WebserviceHelper.content(activity, user, item.getId(), new WebserviceCallback() {
					@Override
					public void onSuccess(String course) {
						// Prevents a second task from starting on the same holder while one is
						// already set.
						if (holder.downloadCourseTask == null) {
							holder.downloadCourseTask = new DownloadCourseTask(activity, user, item.getId(), course, holder);
							holder.downloadCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							// Registering the task lets a later bind of this course find it and
							// reattach it.
							TaskHelper.addTask(DownloadCourseTask.class.toString() + item.getId(), holder.downloadCourseTask);
						}
					}

					@Override
					public void onFailure(String error) {
						// This error string deletes the stored user and opens authentication;
						// any other resets the row and shows the error.
						if (error.equals("Token Failed")) {
							// delete user
							UserManager.deleteUser(activity);
							// authentification activity
							Intent intent = new Intent(activity, AuthenticationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							activity.startActivity(intent);
						} else {
							holder.cancelDownload();
							SnackbarHelper.showError(holder.itemView, error);
						}
					}
				});
			}
		});

		// Cancel download
		holder.pbDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a task set, cancel(true) is requested and the row is not reset here. Before
				// a task exists, for example while the content request is still pending, the row
				// is reset directly.
				if (holder.downloadCourseTask != null) {
					holder.downloadCourseTask.cancel(true);
				} else {
					holder.cancelDownload();
				}
			}
		});

		// Start course
		holder.ivStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, ModulesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// ModulesActivity receives the course under the "courseId" extra.
				intent.putExtra("courseId", item.getId());
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
