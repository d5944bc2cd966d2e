/*
 * Feeds a RecyclerView from a list of ModuleItem, one row per entry, using the same row layout for
 * every position. onCreateViewHolder inflates a row and caches its child views in ViewHolder.
 * onBindViewHolder then copies into it the progress, the title, the type with its time, a
 * one-based number and a lock or play icon. The list is held by reference, so changes to it show
 * only once the owner notifies the adapter.
 */
package com.meldatro.btplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.ModuleItem;

import java.util.List;

public class ModulesAdapter extends RecyclerView.Adapter<ModulesAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; its size drives getItemCount and its order sets the
     * row numbers.
     */
    private List<ModuleItem> items;

    public ModulesAdapter(List<ModuleItem> items) {
        this.items = items;
    }

    // Définition de notre ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar pbProgress;
        public TextView tvTitle;
        public TextView tvTypeAndTime;
        public ImageView ivPlay;
        public TextView tvNumber;

        public ViewHolder(View itemView) {
            super(itemView);

            pbProgress = itemView.findViewById(R.id.modules_recyclerview_progress);
            tvTitle = itemView.findViewById(R.id.modules_recyclerview_title);
            tvTypeAndTime = itemView.findViewById(R.id.modules_recyclerview_type_time);
            ivPlay = itemView.findViewById(R.id.modules_recyclerview_play);
            tvNumber = itemView.findViewById(R.id.modules_recyclerview_number);
        }
    }

    @Override
    public ModulesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Création d'une nouvelle vue
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.modules_recyclerview, parent, false);

        // Retourner un objet ViewHolder qui contient cette vue
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ModulesAdapter.ViewHolder holder, int position) {
        // Récupérer l'élément présent à cette position
        ModuleItem item = items.get(position);

        // Mettre les valeurs de notre élément dans notre ViewHolder
        holder.pbProgress.setProgress(item.getProgress());
        holder.tvTitle.setText(item.getTitle());
        // Type and time are joined with " - " into one text, for example "Quiz - 12 min" style
        // values as the item returns them.
        holder.tvTypeAndTime.setText(item.getType() + " - " + item.getSpentTime());
        // The number comes from the position, not from the item, so the first row reads 1 and the
        // rows renumber when the list order changes.
        holder.tvNumber.setText((position + 1) + "");

        // Both branches set an image, so a recycled row never keeps the previous item's icon:
        // locked modules get the lock, others the next arrow.
        if(item.isLocked()) {
            holder.ivPlay.setImageResource(R.drawable.ic_lock);
        } else {
            holder.ivPlay.setImageResource(R.drawable.ic_next);
        }
    }

    @Override
    public int getItemCount() {
        // Retourner le nombre de vues
        return items.size();
    }
}
