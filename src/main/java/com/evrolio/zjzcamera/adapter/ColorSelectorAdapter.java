/*
 * Horizontal list of background colours (item_color_selector): a round swatch, the colour name and
 * a check on the selected one. A tap moves the selection to the tapped item, then tells the listener.
 */
package com.evrolio.zjzcamera.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.databinding.ItemColorSelectorBinding;
import com.evrolio.zjzcamera.model.ColorItem;

import java.util.List;

/**
 * Works on the caller's list in place: the selected flags it changes are visible to whoever owns
 * the list.
 */
public class ColorSelectorAdapter extends RecyclerView.Adapter<ColorSelectorAdapter.ColorHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int position, ColorItem colorItem);
    }

    /**
     * Not copied, so items added or removed by the owner show up after the next notify.
     */
    private final List<ColorItem> colorItems;
    private OnColorSelectedListener listener;

    public ColorSelectorAdapter(List<ColorItem> colorItems) {
        this.colorItems = colorItems;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(ItemColorSelectorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        ColorItem item = colorItems.get(position);
        // A fresh drawable on each bind keeps recycled holders from sharing one swatch.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(item.getColor());
        // A grey ring keeps the white swatch visible on the white panel.
        circle.setStroke(2, Color.LTGRAY);
        holder.binding.colorCircle.setBackground(circle);
        holder.binding.tvColorName.setText(item.getName());
        // INVISIBLE rather than GONE keeps the check's space, so names do not shift when the
        // selection moves.
        holder.binding.ivSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not taken from the bind, so items that move since
            // binding still resolve right; a tap during a layout change (NO_POSITION) is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // Every flag is rewritten, leaving exactly one selected; tapping index 2 of four gives
            // false, false, true, false.
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).setSelected(i == pos);
            }
            // A full rebind is needed because the previously selected position is not tracked.
            notifyDataSetChanged();
            // Called after the flags change, so the listener already sees the new selection.
            if (listener != null) {
                listener.onColorSelected(pos, colorItems.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorItems.size();
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        final ItemColorSelectorBinding binding;

        ColorHolder(ItemColorSelectorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
