/*
 * Grid cards of the photo history: thumbnail, size title, a favourite and a delete control. Taps
 * on the card, the favourite and the delete control go to the OnItemClickListener.
 */
package com.evrolio.zjzcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.model.PhotoHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Each card's controls report the PhotoHistory object itself rather than its position.
 */
public class PhotoHistoryAdapter extends RecyclerView.Adapter<PhotoHistoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PhotoHistory history);

        void onFavoriteClick(PhotoHistory history);

        void onDeleteClick(PhotoHistory history);
    }

    /**
     * Used for both inflation and Glide, and held for the adapter's whole life.
     */
    private final Context context;
    /**
     * Starts empty, so getItemCount works before any data is set. The list passed in later is
     * stored, not copied; passing null makes getItemCount throw.
     */
    private List<PhotoHistory> historyList = new ArrayList<>();
    private OnItemClickListener listener;

    public PhotoHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setHistoryList(List<PhotoHistory> historyList) {
        this.historyList = historyList;
        // Rebinds every item, since the new list may differ completely.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_photo_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoHistory history = historyList.get(position);
        // The thumbnail is preferred; the full photo is used only when the thumbnail path is null,
        // not when it is empty.
        String image = history.getThumbnailPath() != null
                ? history.getThumbnailPath() : history.getPhotoPath();
        // The error drawable replaces the image whenever Glide fails to load it.
        Glide.with(context).load(image).error(R.drawable.ic_image_error).into(holder.thumbnail);
        holder.title.setText(history.getPicSizeTitle());
        holder.favorite.setImageResource(history.isFavorite()
                ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_outline);
        // Each bind sets new listeners capturing this bind's item, so recycled holders never
        // report a stale entry; the listener is checked at tap time, so one set later still works.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(history);
        });
        holder.favorite.setOnClickListener(v -> {
            if (listener != null) listener.onFavoriteClick(history);
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(history);
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Looks up the four views once per holder so binding does no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final ImageView favorite;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            title = itemView.findViewById(R.id.tv_title);
            favorite = itemView.findViewById(R.id.iv_favorite);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
