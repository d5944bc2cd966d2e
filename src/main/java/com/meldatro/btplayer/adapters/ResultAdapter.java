/*
 * Binds ResultItem entries to rows inflated from result_recyclerview, each showing an icon, a
 * title and a value. The adapter keeps the list object it is given, not a copy, so changes made to
 * that list reach the screen only after the caller notifies the adapter.
 */
package com.meldatro.btplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.ResultItem;

import java.util.List;

/**
 * Rows of a course's results: an icon, a title and a value.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
	private List<ResultItem> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvValue;

		public ViewHolder(View view) {
			super(view);
			ivIcon = (ImageView) view.findViewById(R.id.result_recyclerview_icon);
			tvTitle = (TextView) view.findViewById(R.id.result_recyclerview_title);
			tvValue = (TextView) view.findViewById(R.id.result_recyclerview_value);
		}
	}

	public ResultAdapter(List<ResultItem> items) {
		this.items = items;
	}

	@Override
	public ResultAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
		// still supplies the layout parameters.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.result_recyclerview, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ResultAdapter.ViewHolder viewHolder, int position) {
		// RecyclerView asks only for positions below getItemCount, so get stays in range while the
		// list is unchanged.
		ResultItem item = items.get(position);
		// getIcon is used as a drawable resource id.
		viewHolder.ivIcon.setImageResource(item.getIcon());
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.tvValue.setText(item.getValue());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
