/*
 * Binds dashboard entries, each with an icon resource, title, description and counter, to rows of
 * a RecyclerView. Each item maps to one inflated row, and the counter badge appears only for
 * positive counts.
 */
package com.meldatro.btplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.interfaces.DashboardCallback;
import com.meldatro.btplayer.items.DashboardItem;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
	private List<DashboardItem> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public DashboardCallback callback;
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvDescription;
		public TextView tvCounter;

		public ViewHolder(View view) {
			super(view);
			ivIcon = (ImageView) view.findViewById(R.id.dashboard_recyclerview_icon);
			tvTitle = (TextView) view.findViewById(R.id.dashboard_recyclerview_title);
			tvDescription = (TextView) view.findViewById(R.id.dashboard_recyclerview_description);
			tvCounter = (TextView) view.findViewById(R.id.dashboard_recyclerview_counter);
		}
	}

	public DashboardAdapter(List<DashboardItem> items) {
		this.items = items;
	}

	@Override
	public DashboardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_recyclerview, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DashboardAdapter.ViewHolder viewHolder, int position) {
		DashboardItem dashboard = items.get(position);
		// getIcon() is passed as a drawable resource id.
		viewHolder.ivIcon.setImageResource(dashboard.getIcon());
		viewHolder.tvTitle.setText(dashboard.getTitle());
		viewHolder.tvDescription.setText(dashboard.getDescription());
		if (dashboard.getCounter() > 0) {
			// Concatenation turns the count into text; passing the int to setText() directly would
			// be read as a string resource id.
			viewHolder.tvCounter.setText("" + dashboard.getCounter());
			viewHolder.tvCounter.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so zero or negative counts leave
			// the row layout unchanged. It also hides any count left on a recycled holder.
			viewHolder.tvCounter.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
