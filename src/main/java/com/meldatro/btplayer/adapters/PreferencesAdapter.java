/*
 * Shows a list of PreferenceItem rows in three layouts chosen by each item's type. getItemViewType
 * returns that type, RecyclerView passes it to onCreateViewHolder to pick the layout, and
 * onBindViewHolder switches on the same type to fill the one widget that layout holds. Type 2 is a
 * switch row, type 3 an icon row, and any other value a text value row.
 */
package com.meldatro.btplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.PreferenceItem;

import java.util.List;

public class PreferencesAdapter extends RecyclerView.Adapter<PreferencesAdapter.ViewHolder> {

    /**
     * Public and held by reference, so code outside the adapter can read or change it; rows update
     * only after a notify call.
     */
    public List<PreferenceItem> items;

    public PreferencesAdapter(List<PreferenceItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;

        // 2 : interrupteur, 3 : icône, sinon valeur texte
        switch (viewType) {
            case 2:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.preferences_switch_recyclerview, viewGroup, false);
            break;

            case 3:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.preferences_icon_recyclerview, viewGroup, false);
            break;

            // Any type other than 2 or 3, including 0 or negative values, falls back to the text
            // value layout.
            default:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.preferences_recyclerview, viewGroup, false);
            break;
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PreferenceItem item = items.get(position);

        viewHolder.tvTitle.setText(item.getTitle());

        // Must stay in step with onCreateViewHolder: the ViewHolder looks up all four widgets, and
        // those absent from the inflated layout are null, so each branch touches only the widget
        // its own layout has.
        switch (item.getType()) {
            case 2:
                viewHolder.swSwitch.setChecked(item.getChecked());
                break;

            case 3:
                viewHolder.ivIcon.setImageResource(item.getIcon());
                break;

            default:
                viewHolder.tvValue.setText(item.getValue());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder class serves all three layouts; only the title and the widget matching the row's
     * type are ever filled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvValue;
        public ImageView ivIcon;
        public Switch swSwitch;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.preference_listview_title);
            tvValue = itemView.findViewById(R.id.preference_listview_value);
            ivIcon = itemView.findViewById(R.id.preference_listview_icon);
            swSwitch = itemView.findViewById(R.id.preference_listview_switch);
        }
    }
}
