/*
 * Shows one saved photo record in full and lets the user save it to the gallery, share it, toggle
 * its favourite flag or delete it. onCreate finds the views, gets the PhotoHistoryManager, then
 * loads the record whose id arrives in the "history_id" extra. updateUI fills every field from
 * that record, and all action handlers work on the same photoHistory field. Writes go to the
 * manager first, and the in-memory record and icon change only when that succeeds; a successful
 * delete finishes with RESULT_OK.
 */
package com.evrolio.zjzcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.evrolio.zjzcamera.database.PhotoHistoryManager;
import com.evrolio.zjzcamera.model.PhotoHistory;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhotoHistoryDetailActivity extends AppCompatActivity {
    
    private QMUITopBar topBar;
    private ImageView ivPhoto;
    private TextView tvTitle, tvSize, tvTime, tvType, tvPaperSize, tvFileSize;
    private QMUIRoundButton btnDelete, btnSave, btnShare;
    private ImageView ivFavorite;
    
    private PhotoHistoryManager historyManager;
    /**
     * Every action handler reads this record. loadHistoryDetail finishes the activity whenever the
     * record cannot be loaded into it.
     */
    private PhotoHistory photoHistory;
    /**
     * Built once in initData and reused for every creation time shown.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_history_detail);
        
        initViews();
        initData();
        // Must run after initData, which creates the manager and date format that loading and
        // updateUI rely on.
        loadHistoryDetail();
    }

    private void initViews() {
        // 初始化顶部栏
        topBar = findViewById(R.id.top_bar);
        ivPhoto = findViewById(R.id.iv_photo);
        tvTitle = findViewById(R.id.tv_title);
        tvSize = findViewById(R.id.tv_size);
        tvTime = findViewById(R.id.tv_time);
        tvType = findViewById(R.id.tv_type);
        tvPaperSize = findViewById(R.id.tv_paper_size);
        tvFileSize = findViewById(R.id.tv_file_size);
        btnDelete = findViewById(R.id.btn_delete);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        ivFavorite = findViewById(R.id.iv_favorite);
        
        // 设置返回按钮
        QMUIAlphaImageButton backBtn = topBar.addLeftBackImageButton();
        backBtn.setImageDrawable(getResources().getDrawable(R.drawable.back));
        backBtn.setOnClickListener(v -> onBackPressed());
        topBar.setTitle("照片详情");
        
        // 设置按钮点击
        btnDelete.setOnClickListener(v -> showDeleteDialog());
        btnSave.setOnClickListener(v -> saveToGallery());
        btnShare.setOnClickListener(v -> sharePhoto());
        ivFavorite.setOnClickListener(v -> toggleFavorite());
    }

    private void initData() {
        historyManager = PhotoHistoryManager.getInstance(this);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    private void loadHistoryDetail() {
        // 从Intent获取历史记录ID
        int historyId = getIntent().getIntExtra("history_id", -1);
        
        if (historyId == -1) {
            ToastUtils.showShort("参数错误");
            finish();
            return;
        }
        
        // 查询历史记录
        try {
            photoHistory = historyManager.getPhotoHistoryById(historyId);
            if (photoHistory == null) {
                ToastUtils.showShort("历史记录不存在");
                finish();
                return;
            }
            
            updateUI();
        } catch (Exception e) {
            Log.e("PhotoHistoryDetail", "加载历史记录失败", e);
            ToastUtils.showShort("加载失败");
            finish();
        }
    }

    private void updateUI() {
        // 加载照片
        String photoPath = photoHistory.getPhotoPath();
        // The file is checked because the record can exist while its image does not. A null or
        // missing path shows the error drawable instead.
        if (photoPath != null && new File(photoPath).exists()) {
            Glide.with(this)
                .load(photoPath)
                .into(ivPhoto);
        } else {
            ivPhoto.setImageResource(R.drawable.ic_image_error);
        }
        
        // 设置标题
        tvTitle.setText(photoHistory.getPicSizeTitle());
        
        // 设置尺寸
        String sizeText = String.format(Locale.getDefault(), "%dx%d", 
            photoHistory.getPicWidth(), photoHistory.getPicHeight());
        tvSize.setText(sizeText);
        
        // 设置时间
        if (photoHistory.getCreateTime() != null) {
            tvTime.setText(dateFormat.format(photoHistory.getCreateTime()));
        }
        
        // 设置类型
        if (photoHistory.getPhotoType() == 0) {
            tvType.setText("电子照");
            tvType.setBackgroundResource(R.drawable.bg_type_electronic);
            tvPaperSize.setVisibility(View.GONE);
        } else {
            tvType.setText("排版照");
            tvType.setBackgroundResource(R.drawable.bg_type_layout);
            tvPaperSize.setVisibility(View.VISIBLE);
            
            // 显示相纸规格和裁剪线状态
            String paperText = photoHistory.getPaperSize();
            // The crop-line note is appended to the paper size, so both share one label.
            if (photoHistory.isWithCropLine()) {
                paperText += " (含裁剪线)";
            }
            tvPaperSize.setText("相纸规格：" + paperText);
        }
        
        // 设置文件大小
        String fileSizeText = formatFileSize(photoHistory.getFileSize());
        tvFileSize.setText("文件大小：" + fileSizeText);
        
        // 设置收藏状态
        updateFavoriteIcon();
    }

    private void updateFavoriteIcon() {
        if (photoHistory.isFavorite()) {
            ivFavorite.setImageResource(R.drawable.ic_favorite_filled);
        } else {
            ivFavorite.setImageResource(R.drawable.ic_favorite_outline);
        }
    }

    /**
     * Chooses the unit by powers of 1024. For example, 1023 gives "1023 B"; 1536 / 1024 = 1.5
     * gives "1.5 KB"; 2621440 / 1048576 = 2.5 gives "2.5 MB". Negative values fall into the byte
     * branch, and the default locale decides the decimal separator.
     */
    private String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0);
        } else {
            return String.format(Locale.getDefault(), "%.1f MB", size / (1024.0 * 1024));
        }
    }

    private void saveToGallery() {
        try {
            String photoPath = photoHistory.getPhotoPath();
            // Checked before decoding, so a missing file gets its own message instead of the
            // generic load failure below.
            if (photoPath == null || !new File(photoPath).exists()) {
                ToastUtils.showShort("照片文件不存在");
                return;
            }
            
            // decodeFile returns null when the file cannot be decoded as an image.
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            if (bitmap == null) {
                ToastUtils.showShort("照片加载失败");
                return;
            }
            
            // The decoded bitmap is re-encoded as JPEG into the album. A null or non-existent file
            // returned by the helper counts as failure.
            File file = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
            if (file != null && file.exists()) {
                ToastUtils.showShort("保存成功");
            } else {
                ToastUtils.showShort("保存失败");
            }
        } catch (Exception e) {
            Log.e("PhotoHistoryDetail", "保存到相册失败", e);
            ToastUtils.showShort("保存失败");
        }
    }

    private void sharePhoto() {
        try {
            // 获取照片文件
            String photoPath = photoHistory.getPhotoPath();
            if (photoPath == null || !new File(photoPath).exists()) {
                ToastUtils.showShort("照片文件不存在");
                return;
            }
            
            File photoFile = new File(photoPath);
            // The authority must match a FileProvider declared for this package. getUriForFile
            // throws if the file lies outside that provider's configured paths, and the catch
            // below turns this into a "share failed" toast.
            Uri photoUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", photoFile);
            
            // 创建分享Intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "分享我的" + photoHistory.getPicSizeTitle());
            // Gives the app the user picks temporary read access to the content URI; without it
            // the receiver cannot open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // 启动分享
            startActivity(Intent.createChooser(shareIntent, "分享照片到"));
        } catch (Exception e) {
            Log.e("PhotoHistoryDetail", "分享失败", e);
            ToastUtils.showShort("分享失败");
        }
    }

    private void toggleFavorite() {
        boolean newFavoriteStatus = !photoHistory.isFavorite();
        
        // Same rule as the list screen: the icon and the in-memory flag change only after the
        // stored flag is updated.
        if (historyManager.updateFavoriteStatus(photoHistory.getId(), newFavoriteStatus)) {
            photoHistory.setFavorite(newFavoriteStatus);
            updateFavoriteIcon();
            
            ToastUtils.showShort(newFavoriteStatus ? "已添加到收藏" : "已取消收藏");
        } else {
            ToastUtils.showShort("操作失败");
        }
    }

    private void showDeleteDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
            .setTitle("删除确认")
            .setMessage("确定要删除这张照片吗？\n删除后将无法恢复。")
            .addAction("取消", (dialog, index) -> dialog.dismiss())
            .addAction(0, "删除", com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                dialog.dismiss();
                deletePhoto();
            })
            .create().show();
    }

    private void deletePhoto() {
        try {
            Log.d("PhotoHistoryDetail", "开始删除照片 - ID: " + photoHistory.getId());
            
            // Only the manager's result decides success; on false the screen stays open showing
            // the record.
            if (historyManager.deleteHistory(photoHistory.getId())) {
                ToastUtils.showShort("删除成功");
                Log.d("PhotoHistoryDetail", "照片删除成功");
                
                // Tells a caller that started this screen for a result that the record is gone.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.showShort("删除失败");
                Log.e("PhotoHistoryDetail", "照片删除失败");
            }
        } catch (Exception e) {
            Log.e("PhotoHistoryDetail", "删除照片异常", e);
            ToastUtils.showShort("删除失败：" + e.getMessage());
        }
    }
}
