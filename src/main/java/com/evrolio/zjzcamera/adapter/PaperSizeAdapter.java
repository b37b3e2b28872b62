/*
 * Horizontal list of paper sizes (item_paper_size): name, dimensions, description and a 热门 badge
 * on popular sizes; the selected card is highlighted. A tap moves the highlight to the tapped item,
 * then tells the listener.
 */
package com.evrolio.zjzcamera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.databinding.ItemPaperSizeBinding;
import com.evrolio.zjzcamera.model.PaperSizeItem;

import java.util.List;

/**
 * Shares the caller's list and changes its selected flags in place.
 */
public class PaperSizeAdapter extends RecyclerView.Adapter<PaperSizeAdapter.PaperHolder> {

    public interface OnPaperSizeSelectedListener {
        void onPaperSizeSelected(int position, PaperSizeItem item);
    }

    private final List<PaperSizeItem> items;
    private OnPaperSizeSelectedListener listener;

    public PaperSizeAdapter(List<PaperSizeItem> items) {
        this.items = items;
    }

    public void setOnPaperSizeSelectedListener(OnPaperSizeSelectedListener listener) {
        this.listener = listener;
    }

    /** The highlighted item, or null when none is. */
    public PaperSizeItem getSelectedItem() {
        // Returns the first flagged item, so if the supplied data marks several as selected, only
        // the earliest counts.
        for (PaperSizeItem item : items) {
            if (item.isSelected()) return item;
        }
        return null;
    }

    /** Moves the highlight to position. */
    public void updateSelection(int position) {
        // No index matches a position outside the list, such as -1, so that call clears every
        // highlight.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        // Rebinds everything because the old highlighted position is not stored.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PaperHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PaperHolder(ItemPaperSizeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PaperHolder holder, int position) {
        PaperSizeItem item = items.get(position);
        holder.binding.tvPaperName.setText(item.getDisplayName());
        holder.binding.tvPaperDimensions.setText(item.getDimensions());
        holder.binding.tvPaperDescription.setText(item.getDescription());
        // GONE removes the badge's space entirely on sizes that are not popular.
        holder.binding.badgePopular.setVisibility(item.isPopular() ? View.VISIBLE : View.GONE);
        holder.binding.paperItemContainer.setBackgroundResource(item.isSelected()
                ? R.drawable.bg_paper_size_selected : R.drawable.bg_paper_size_normal);
        holder.itemView.setOnClickListener(v -> {
            // Position is resolved at tap time; NO_POSITION during a layout change is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The highlight moves before the listener runs, so getSelectedItem called inside the
            // listener returns the tapped item.
            updateSelection(pos);
            if (listener != null) {
                listener.onPaperSizeSelected(pos, items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PaperHolder extends RecyclerView.ViewHolder {
        final ItemPaperSizeBinding binding;

        PaperHolder(ItemPaperSizeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
