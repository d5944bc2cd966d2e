/*
 * Binds a list of FAQ entries to RecyclerView rows, inflating help_recyclerview for each row and
 * filling its title from a string resource id that the entry holds. The Context given to the
 * constructor resolves those ids, so the list carries ids rather than text.
 */
package com.meldatro.btplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.QuestionItem;

import java.util.List;

/**
 * FAQ rows: each shows its question's title.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {
	private Context context;
	private List<QuestionItem> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvTitle;

		public ViewHolder(View view) {
			super(view);
			// The inflated layout must contain help_recyclerview_title, or tvTitle is null and
			// binding throws.
			tvTitle = (TextView) view.findViewById(R.id.help_recyclerview_title);
		}
	}

	public HelpAdapter(Context context, List<QuestionItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public HelpAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.help_recyclerview, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(HelpAdapter.ViewHolder viewHolder, int position) {
		// getTitleId gives a resource id, and getString turns it into the text for the current
		// locale.
		viewHolder.tvTitle.setText(context.getString(items.get(position).getTitleId()));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
