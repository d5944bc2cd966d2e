/*
 * Lists ProgressItem results with a thumbnail, a title and two dates, last access and last sync.
 * The row views are cached in ViewHolder when a row is created, and onBindViewHolder decodes the
 * stored thumbnail bytes and reformats both stored timestamps through TimeHelper. The context is
 * kept for the resources and colours used while binding.
 */
package com.meldatro.btplayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.items.ProgressItem;

import java.util.Date;
import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

    private Context context;
    private List<ProgressItem> items;

    public ResultsAdapter(Context context, List<ProgressItem> items) {
        this.context = context;
        this.items = items;
    }

    // Définition de notre ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvLastAccess;
        public TextView tvLastSync;

        public ViewHolder(View itemView) {
            super(itemView);

            ivThumb = itemView.findViewById(R.id.results_recyclerview_thumb);
            tvTitle = itemView.findViewById(R.id.results_recyclerview_title);
            tvLastAccess = itemView.findViewById(R.id.results_recyclerview_last_access);
            tvLastSync = itemView.findViewById(R.id.results_recyclerview_last_sync);
        }
    }

    @Override
    public ResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Création d'une nouvelle vue
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.results_recyclerview, parent, false);

        // Retourner un objet ViewHolder qui contient cette vue
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ResultsAdapter.ViewHolder holder, int position) {
        // Récupérer l'élément présent à cette position
        ProgressItem item = items.get(position);

        // Mettre les valeurs de notre élément dans notre ViewHolder
        holder.tvTitle.setText(item.getTitle());

        // Stored image bytes are decoded on every bind; the colour filter is cleared because a
        // recycled row may still carry the grey tint from a placeholder shown earlier.
        if (item.getThumb() != null) {
            Bitmap bm = BitmapFactory.decodeByteArray(item.getThumb(), 0, item.getThumb().length);
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
            holder.ivThumb.setImageDrawable(bd);
            holder.ivThumb.clearColorFilter();
        } else {
            // Without image bytes the generic picture icon is shown, tinted dark grey so it reads
            // as a placeholder.
            holder.ivThumb.setImageResource(R.drawable.ic_picture);
            holder.ivThumb.setColorFilter(ContextCompat.getColor(context, R.color.colorDarkGrey));
        }

        // Format les dates
        Date lastAccess = TimeHelper.parse(item.getLastAccess(), TimeHelper.FORMAT_EN_FULL);

        // Values are read as yyyy-MM-dd HH:mm:ss, the format TimeHelper.now writes, and shown as
        // day/month/year only; a missing, empty or unparseable value makes TimeHelper.parse return
        // null, and the row then shows the never string.
        if(lastAccess == null) {
            holder.tvLastAccess.setText(R.string.never);
        } else {
            holder.tvLastAccess.setText(TimeHelper.formatDate(lastAccess, TimeHelper.FORMAT_FR_DATE));
        }

        // Same parsing and fallback as last access, applied to the sync timestamp.
        Date lastSync = TimeHelper.parse(item.getLastSync(), TimeHelper.FORMAT_EN_FULL);

        if(lastSync == null) {
            holder.tvLastSync.setText(R.string.never);
        } else {
            holder.tvLastSync.setText(TimeHelper.formatDate(lastSync, TimeHelper.FORMAT_FR_DATE));
        }
    }

    @Override
    public int getItemCount() {
        // Retourner le nombre de vues
        return items.size();
    }
}
