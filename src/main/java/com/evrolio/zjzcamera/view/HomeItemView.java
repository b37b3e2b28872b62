/*
 * One size row (home_item): name, pixel size and usage of a PicSize. A tap opens a chooser whose
 * first item picks from the album and second takes a photo.
 */
package com.evrolio.zjzcamera.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.databinding.HomeItemBinding;
import com.evrolio.zjzcamera.model.PicSize;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public class HomeItemView extends FrameLayout {

    private final HomeItemBinding binding;

    public HomeItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding = HomeItemBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setItemData(PicSize size, DialogInterface.OnClickListener album, DialogInterface.OnClickListener camera) {
        binding.tvName.setText(size.title);
        binding.tvSize.setText(size.width + "×" + size.height + "px  " + size.desc);
        setOnClickListener(v -> new QMUIDialog.MenuDialogBuilder(getContext())
                .setTitle(size.title)
                .addItem(getContext().getString(R.string.photo_pick_album), album)
                .addItem(getContext().getString(R.string.photo_take_photo), camera)
                .create().show());
    }
}
