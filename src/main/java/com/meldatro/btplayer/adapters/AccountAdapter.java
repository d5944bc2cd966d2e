/*
 * Binds account rows to a RecyclerView, choosing one of two row layouts per item type.
 * getItemViewType() returns the item's own type. onCreateViewHolder() then inflates the login
 * layout for ACCOUNT_TYPE_LOGIN and the plain layout for every other type, and onBindViewHolder()
 * fills title, content and, for login rows only, initials.
 */
package com.meldatro.btplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.AccountItem;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
	private List<AccountItem> items;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvInitials;

		public ViewHolder(View view) {
			super(view);
			tvTitle = (TextView) view.findViewById(R.id.account_recyclerview_title);
			tvContent = (TextView) view.findViewById(R.id.account_recyclerview_description);
			tvInitials = (TextView) view.findViewById(R.id.account_recyclerview_initials);
		}
	}

	public AccountAdapter(List<AccountItem> items) {
		this.items = items;
	}

	@Override
	public AccountAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view;
		// Any type other than login falls back to the plain layout, so new types need no change
		// here unless they need a layout of their own.
		if (viewType != AccountItem.ACCOUNT_TYPE_LOGIN) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_recyclerview, viewGroup, false);
		} else {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_recyclerview_login, viewGroup, false);
		}
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AccountAdapter.ViewHolder viewHolder, int position) {
		AccountItem account = items.get(position);
		viewHolder.tvTitle.setText(account.getTitle());
		// An empty content string shows the "nc" string resource instead of a blank line.
		if (account.getContent().isEmpty()) {
			viewHolder.tvContent.setText(R.string.nc);
		} else {
			viewHolder.tvContent.setText(account.getContent());
		}
		// Initials are set only for login rows, the only rows inflated from the login layout.
		if (account.getType() == AccountItem.ACCOUNT_TYPE_LOGIN) {
			viewHolder.tvInitials.setText(account.getInitials());
		}
	}

	@Override
	public int getItemViewType(int position) {
		// This feeds onCreateViewHolder(), so the view types are exactly the AccountItem type
		// values.
		return items.get(position).getType();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
