/*
 * Shows a generated ID photo in two swipeable preview pages, the single electronic photo at
 * position 0 and the printed layout at position 1, and lets the user save or share the page
 * currently shown. onCreate reads the image path and size from the launching intent, then builds
 * the tabs and pager. Both the save and share paths look up the live page fragment by position
 * each time instead of keeping references to it. Saving asks that fragment to write its image,
 * blocks repeat taps with a flag, a disabled button and a loading dialog, and on success records
 * the result in photo history on one background thread. Sharing writes the page's bitmap to a
 * cached JPEG and offers it through a FileProvider URI, falling back to a plain file URI if that
 * step throws.
 */
package com.evrolio.zjzcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.ad.SavingAdFlow;
import com.evrolio.zjzcamera.database.PhotoHistoryManager;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.v2.ShopListActivity;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 保存图片界面，使用 ViewPager + Fragment 的方式进行预览
 */
public class SavePicActivity extends AppCompatActivity implements View.OnClickListener {

    private QMUITabSegment mTabSegment;
    private ViewPager viewPager;
    private float originWidth, originHeight;
    private Bitmap originBitmap = null;
    private String filePath;
    private String lastSavedImagePath; // 记录最后保存的图片路径
    /**
     * Set just before the fragment starts writing and cleared only in the save callback's
     * finishSaveState. Both the button handler and saveReadyFragment return early while it is
     * true.
     */
    private boolean savingPhoto; // 是否正在保存照片，防止连续点击
    /**
     * A single thread, so history writes run in the order they were submitted and never overlap.
     * onDestroy shuts it down, so no task should be submitted after that.
     */
    private final ExecutorService historyWorker =
            Executors.newSingleThreadExecutor(); // 单线程 worker
    private QMUIRoundButton btnSave;
    /**
     * Built on the first save and reused for later saves. onDestroy dismisses it and clears the
     * reference.
     */
    private QMUITipDialog loadingDialog; // 加载对话框
    private Bitmap destBitmap; // 预览图，用于分享时获取当前显示的图片
    private PicSize picSize; // 图片尺寸信息
    /**
     * Set by savePhotoByTabType from the tab position before each save.
     */
    private int saveType = -1; // 保存类型：-1未设置，1保存电子证件照，2保存排版照
    private int clickCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pic);
        // If the file does not decode or the size extra is missing, the screen finishes before any
        // view is set up, so the rest of the class can rely on originBitmap and picSize being
        // non-null.
        filePath = getIntent().getStringExtra("PICK_IMG");
        picSize = (PicSize) getIntent().getSerializableExtra("SIZE");
        originBitmap = BitmapFactory.decodeFile(filePath);
        destBitmap = originBitmap; // 初始化预览图
        if (originBitmap == null || picSize == null) {
            ToastUtils.showShort("照片信息已失效，请返回重新制作");
            // The return is still needed, because finish() does not stop onCreate; without it
            // initView would run on a screen that is closing.
            finish();
            return;
        }
        originWidth = originBitmap.getWidth();
        originHeight = originBitmap.getHeight();

        initView();
        initTabAndPage();
    }

    /** 初始化视图 */
    private void initView() {
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setTitle("电子排版");
        // The back arrow goes through onBackPressed, which here only calls the default behaviour.
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 添加分享按钮
        topBar.addRightImageButton(R.drawable.ic_share_black, R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentPhoto();
            }
        });

        mTabSegment = findViewById(R.id.tab_segment);
        viewPager = findViewById(R.id.pic_viewpager);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(v -> {
            // Ignores taps while a save is running. saveReadyFragment repeats this check because
            // the actual save starts later, through SavingAdFlow.
            if (savingPhoto) return;
            // 动态获取当前显示的Fragment
            int currentPosition = viewPager.getCurrentItem();
            SinglePicFragment currentFragment = getFragmentByPosition(currentPosition);
            // Rejects a page that is not yet created or not ready for export before the ad flow is
            // started, so the flow never begins for a page that cannot be saved.
            if (currentFragment == null || !currentFragment.isReadyForExport()) {
                ToastUtils.showShort("当前照片尚未准备好，请等待生成或点照片区域重试");
                return;
            }
            // The callback reads getCurrentItem again when it runs. If the user swipes in between,
            // the page showing at that moment is the one that gets saved.
            SavingAdFlow.run(this, btnSave,
                    () -> savePhotoByTabType(viewPager.getCurrentItem()));
        });
    }

    /** 显示加载对话框 */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在生成排版照片...")
                    .create();
        }
        // Not cancelable, so Back cannot close it during a save. Only finishSaveState or onDestroy
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /** 根据当前Tab类型保存照片 */
    private void savePhotoByTabType(int tabPosition) {
        // Positions other than 0 and 1 do nothing and leave saveType unchanged.
        if (tabPosition == 0) {
            // 电子证件照
            saveType = 1;
            saveElectronicPhoto();
        } else if (tabPosition == 1) {
            // 排版照
            saveType = 2;
            saveLayoutPhoto();
        }
    }

    /** 保存电子证件照 */
    private void saveElectronicPhoto() {
        saveReadyFragment(false);
    }

    /** 保存排版照 */
    private void saveLayoutPhoto() {
        saveReadyFragment(true);
    }

    /** 通过FragmentManager获取排版照Fragment (位置1) */
    private SinglePicFragment getCurrentLayoutFragment() {
        return getFragmentByPosition(1);
    }

    /** 通过FragmentManager获取电子证件照Fragment (位置0) */
    private SinglePicFragment getCurrentSingleFragment() {
        return getFragmentByPosition(0);
    }

    /** 根据位置获取Fragment */
    private SinglePicFragment getFragmentByPosition(int position) {
        // Any exception during the lookup is logged and becomes a null result, which callers treat
        // as "page not ready".
        try {
            if (viewPager != null) {
                // ViewPager中Fragment的tag格式
                String tag = "android:switcher:" + viewPager.getId() + ":" + position;
                Log.d("SavePicActivity", "查找Fragment - position: " + position + ", tag: " + tag);

                // 通过FragmentManager查找Fragment
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                Log.d(
                        "SavePicActivity",
                        "找到Fragment: "
                                + (fragment != null ? fragment.getClass().getSimpleName() : "null"));

                if (fragment instanceof SinglePicFragment) {
                    return (SinglePicFragment) fragment;
                }

                // 如果通过tag找不到，尝试通过Adapter获取
                if (viewPager.getAdapter() instanceof PicPreviewFragmentAdapter) {
                    PicPreviewFragmentAdapter adapter =
                            (PicPreviewFragmentAdapter) viewPager.getAdapter();
                    Log.d("SavePicActivity", "尝试通过适配器获取Fragment");
                    SinglePicFragment fragmentByAdapter = adapter.getCreatedFragment(position);
                    if (fragmentByAdapter != null) {
                        Log.d("SavePicActivity", "通过适配器找到Fragment");
                        return fragmentByAdapter;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SavePicActivity", "获取Fragment失败", e);
            e.printStackTrace();
        }
        // Also returned when viewPager is still null, that is, before initView has run.
        return null;
    }

    /** 打开店铺列表 */
    private void openShopList() {
        Intent intent = new Intent(this, ShopListActivity.class);
        startActivity(intent);
    }

    /** 初始化选项卡和页面 */
    private void initTabAndPage() {
        // 是否是原比例
        boolean isOriginalStyle = getIntent().getBooleanExtra("IS_ORIGINAL_STYLE", false);
        // The adapter gets the same picSize and path as this screen, plus the IS_ORIGINAL_STYLE
        // flag, which defaults to false.
        PicPreviewFragmentAdapter adapter =
                new PicPreviewFragmentAdapter(
                        getSupportFragmentManager(), picSize, filePath, isOriginalStyle);
        viewPager.setAdapter(adapter);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setDefaultSelectedColor(getResources().getColor(R.color.home_tab_selected_color));
        // The two tabs are added in the same order as pager positions 0 and 1, which the save and
        // share code depend on.
        mTabSegment.addTab(new QMUITabSegment.Tab(getString(R.string.tabSegment_pre_1_title)));
        mTabSegment.addTab(new QMUITabSegment.Tab(getString(R.string.tabSegment_pre_2_title)));
        mTabSegment.setupWithViewPager(viewPager, false);
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** 获取当前选项卡的图片 */
    private Bitmap getCurrentTabBitmap() {
        SinglePicFragment fragment = getFragmentByPosition(viewPager.getCurrentItem());
        // Returns null when the current page has not been created yet.
        return fragment == null ? null : fragment.getBitmap();
    }

    /** 分享当前显示的照片 */
    private void shareCurrentPhoto() {
        int currentTab = viewPager.getCurrentItem();
        sharePhotoByTabType(currentTab);
    }

    /** 根据Tab类型分享对应的照片 */
    private void sharePhotoByTabType(int tabPosition) {
        Log.d("SavePicActivity", "根据Tab类型分享照片 - tabIndex: " + tabPosition);

        Bitmap bitmap;
        String shareText;

        // The bitmap comes from the page at that position, not from destBitmap, so what is shared
        // matches what that fragment currently holds.
        if (tabPosition == 0) {
            // 分享电子证件照
            Log.d("SavePicActivity", "分享电子证件照");
            bitmap = getElectronicPhotoBitmap();
            shareText = "分享我的电子证件照";
        } else if (tabPosition == 1) {
            // 分享排版照
            Log.d("SavePicActivity", "分享排版照");
            bitmap = getLayoutPhotoBitmap();
            shareText = "分享我的排版照";
        } else {
            Log.w("SavePicActivity", "未知的Tab索引: " + tabPosition);
            ToastUtils.showShort("分享失败，未知的照片类型");
            return;
        }

        // A page that was not found, or one without a bitmap yet, stops the share here before any
        // file is written.
        if (bitmap == null) {
            Log.e("SavePicActivity", "获取到的bitmap为null - tabIndex: " + tabPosition);
            ToastUtils.showShort("分享失败，图片未准备好");
            return;
        }

        sharePhotoWithText(bitmap, shareText);
    }

    /** 获取电子证件照的bitmap (Tab 0) */
    private Bitmap getElectronicPhotoBitmap() {
        SinglePicFragment fragment = getCurrentSingleFragment();
        return fragment == null ? null : fragment.getBitmap();
    }

    /** 获取排版照的bitmap (Tab 1) */
    private Bitmap getLayoutPhotoBitmap() {
        SinglePicFragment fragment = getCurrentLayoutFragment();
        return fragment == null ? null : fragment.getBitmap();
    }

    /** 分享照片和文本 */
    private void sharePhotoWithText(Bitmap bitmap, String shareText) {
        // The null check repeats the caller's so the method also works when called directly. Any
        // exception ends in a toast that shows the exception message.
        try {
            Log.d("SavePicActivity", "开始分享照片 - shareText: " + shareText);

            if (bitmap == null) {
                Log.e("SavePicActivity", "要分享的bitmap为null");
                ToastUtils.showShort("分享失败，图片为空");
                return;
            }

            Log.d(
                    "SavePicActivity",
                    "bitmap信息 - 宽度: "
                            + bitmap.getWidth()
                            + ", 高度: "
                            + bitmap.getHeight());

            // 创建临时分享文件
            File shareFile = createTempShareFile(bitmap);
            if (shareFile != null) {
                shareImageFileWithText(shareFile, shareText);
            } else {
                Log.e("SavePicActivity", "创建临时分享文件失败");
                ToastUtils.showShort("分享失败，请重试");
            }
        } catch (Exception e) {
            Log.e("SavePicActivity", "分享照片异常", e);
            ToastUtils.showShort("分享失败：" + e.getMessage());
        }
    }

    /** 获取当前显示的图片 */
    private Bitmap getCurrentDisplayBitmap() {
        // 优先使用destBitmap（预览图）
        if (destBitmap != null) {
            return destBitmap;
        }

        // 其次使用originBitmap
        if (originBitmap != null) {
            return originBitmap;
        }

        // 最后尝试从文件路径重新读取
        if (filePath != null) {
            return BitmapFactory.decodeFile(filePath);
        }

        return null;
    }

    /** 创建临时分享文件 */
    private File createTempShareFile(Bitmap bitmap) {
        try {
            Log.d("SavePicActivity", "开始创建临时分享文件");

            if (bitmap == null) {
                Log.e("SavePicActivity", "bitmap为null，无法创建分享文件");
                return null;
            }

            // 创建临时目录
            File shareDir;
            // getExternalCacheDir returns null when external storage is unavailable. In that case
            // the internal cache is used. Either way, files go under a share subfolder.
            if (getExternalCacheDir() != null) {
                shareDir = new File(getExternalCacheDir(), "share");
            } else {
                shareDir = new File(getCacheDir(), "share");
            }

            if (!shareDir.exists()) {
                // The mkdirs result is only logged. If the folder still does not exist, the
                // FileOutputStream below throws and the catch returns null.
                boolean created = shareDir.mkdirs();
                Log.d(
                        "SavePicActivity",
                        "创建分享目录: " + shareDir.getAbsolutePath() + ", 结果: " + created);
            }

            // 生成临时文件名
            String fileName = "share_photo_" + System.currentTimeMillis() + ".jpg";
            File shareFile = new File(shareDir, fileName);
            Log.d("SavePicActivity", "临时文件路径: " + shareFile.getAbsolutePath());

            // 保存bitmap到临时文件
            FileOutputStream fos = new FileOutputStream(shareFile);
            // Compressed as JPEG at quality 90, matching the image/jpeg type set on the share
            // intent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            Log.d("SavePicActivity", "临时文件创建成功，大小: " + shareFile.length() + " bytes");
            return shareFile;
        } catch (Exception e) {
            Log.e("SavePicActivity", "创建临时分享文件失败", e);
            return null;
        }
    }

    /** 使用FileProvider分享照片 */
    private void shareImageFileWithText(File imageFile, String shareText) {
        try {
            Log.d("SavePicActivity", "开始分享图片文件: " + imageFile.getAbsolutePath());

            if (!imageFile.exists()) {
                Log.e("SavePicActivity", "分享文件不存在: " + imageFile.getAbsolutePath());
                ToastUtils.showShort("分享失败，文件不存在");
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // 使用FileProvider获取URI
            String authority = getPackageName() + ".fileprovider";
            Log.d("SavePicActivity", "FileProvider authority: " + authority);

            Uri imageUri = FileProvider.getUriForFile(this, authority, imageFile);
            Log.d("SavePicActivity", "获取到Uri: " + imageUri.toString());

            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // The read grant lets the receiving app open the content URI without needing storage
            // permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 添加写权限

            // 检查是否有应用可以处理这个Intent
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "分享照片到"));
                Log.d("SavePicActivity", "分享Intent启动成功");
            } else {
                Log.e("SavePicActivity", "没有找到可以处理分享的应用");
                ToastUtils.showShort("没有找到可以分享的应用");
            }
        } catch (Exception e) {
            // Reached for any exception in this method, including a failed URI lookup or
            // startActivity. The same file is then offered by its absolute path.
            Log.e("SavePicActivity", "FileProvider分享失败", e);
            // 如果FileProvider失败，尝试使用文件路径分享
            shareImageWithPathAndText(imageFile.getAbsolutePath(), shareText);
        }
    }

    /** 备用方式：使用文件路径分享 */
    private void shareImageWithPathAndText(String imagePath, String shareText) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "分享照片到"));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("分享失败，请检查应用权限");
        }
    }

    /** 分享最后保存的照片，文件不存在时分享当前显示的照片 */
    private void shareLastSavedPhoto() {
        // Shares the saved file by path while it still exists. The text is chosen from the current
        // tab, not from the type of the save that produced the file.
        if (lastSavedImagePath != null && FileUtils.isFileExists(lastSavedImagePath)) {
            int currentTab = viewPager.getCurrentItem();
            String shareText = (currentTab == 0 ? "分享我的电子证件照" : "分享我的6寸排版照");
            shareImageWithPathAndText(lastSavedImagePath, shareText);
        } else {
            shareCurrentPhoto();
        }
    }

    // 在后台线程添加到历史记录
    private void addToHistory(String imagePath, int type, String paperSize, boolean withCropLine) {
        // Captures the application context and the current picSize reference, so the background
        // task does not hold the activity and records the size as it was at the time of the call.
        Context appContext = getApplicationContext();
        PicSize sizeSnapshot = picSize;
        historyWorker.execute(() -> {
            try {
                PhotoHistoryManager historyManager =
                        PhotoHistoryManager.getInstance(appContext);
                boolean success =
                        historyManager.addPhotoHistory(
                                imagePath, type, sizeSnapshot, paperSize, withCropLine);
                // A false result only logs a warning, because the image has already been saved to
                // the album by then.
                if (!success) {
                    Log.w("LocalIdPhoto", "album saved but history write failed");
                }
            } catch (Throwable e) {
                Log.e("LocalIdPhoto", "history failed type=" + e.getClass().getSimpleName());
            }
        });
    }

    /**
     * 保存已准备好的预览 Fragment 的当前图片。
     */
    private void saveReadyFragment(final boolean isLayout) {
        // Also refuses to start once the activity is finishing or destroyed, because the callback
        // would touch views that are going away.
        if (savingPhoto || isFinishing() || isDestroyed()) {
            return;
        }
        SinglePicFragment fragment =
                isLayout ? getCurrentLayoutFragment() : getCurrentSingleFragment();
        if (fragment == null || !fragment.isReadyForExport()) {
            ToastUtils.showShort("当前照片尚未准备好，请点照片区域重试");
            return;
        }
        // Paper size and crop-line state are read before saving, and only for the layout page. An
        // electronic photo is recorded with null and false.
        final String currentPaperSize =
                isLayout ? fragment.getCurrentPaperSize() : null;
        final boolean currentWithCropLine = isLayout && fragment.isWithCropLine();
        // The flag, the disabled button and the dialog are set together before the asynchronous
        // save and cleared together in finishSaveState.
        savingPhoto = true;
        btnSave.setEnabled(false);
        showLoadingDialog();
        fragment.saveCurrentImage(
                new SinglePicFragment.SaveCallback() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(String savedImagePath) {
                        // Runs before the lifecycle check, so the flag, dialog and button are
                        // reset even if the activity is closing.
                        finishSaveState();
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        lastSavedImagePath = savedImagePath;
                        ToastUtils.showShort("已保存到相册");
                        // The history type is 1 for the layout and 0 for the electronic photo,
                        // which differs from saveType's values of 1 and 2.
                        addToHistory(
                                savedImagePath,
                                isLayout ? 1 : 0,
                                currentPaperSize,
                                currentWithCropLine);
                    }

                    @Override
                    public void onError(String error) {
                        finishSaveState();
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Shows the fragment's own error text when it gives one, and a generic
                        // retry message otherwise.
                        ToastUtils.showShort(error != null ? error : "保存失败，请重试");
                    }

                    // Shared by onSuccess and onError, so every finished save re-enables the
                    // button whatever the outcome.
                    private void finishSaveState() {
                        savingPhoto = false;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        btnSave.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog here so it is not left attached to a destroyed window if a save is
        // still running.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // shutdown lets history writes already queued finish, but rejects any new ones.
        historyWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
