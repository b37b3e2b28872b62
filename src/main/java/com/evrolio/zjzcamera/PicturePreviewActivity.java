/*
 * Turns a picked image into an ID photo, lets the user choose a background colour and apply
 * on-device beauty, then saves the photo composited over that colour and opens SavePicActivity
 * with the saved path. generateIdPhoto fills originBitmap and unbeautifiedBitmap and enables the
 * buttons. Colour taps only recolour the ImageView behind the photo; the real composite is built
 * by drawImage with mandatory true just before saving. The beautyBusy flag keeps beauty and save
 * from overlapping, and each beauty pass starts from the unbeautified photo. Gaining window focus
 * starts a poll that shows an interstitial ad once the photo exists.
 */
package com.evrolio.zjzcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.ad.AdSdk;
import com.evrolio.zjzcamera.adapter.ColorSelectorAdapter;
import com.evrolio.zjzcamera.model.ColorItem;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.LocalBeautyControls;
import com.evrolio.zjzcamera.service.LocalPhotoRuntime;
import com.evrolio.zjzcamera.service.OnDeviceIdPhotoService;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.evrolio.zjzcamera.service.mgr.IdPhotoManager;
import com.gartavan.sdk.zjzcamera.beauty.BeautyParams;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Intent extra key used both ways: the incoming intent carries the picked image path, and the
     * outgoing intent carries the saved preview path.
     */
    public static final String PICK_IMG = "PICK_IMG";

    private ImageView cropImageView;
    /**
     * The photo currently on screen; after a successful beauty pass it is the beautified result,
     * otherwise the same object as unbeautifiedBitmap.
     */
    private Bitmap originBitmap = null;
    /**
     * Last photo-over-colour composite; only drawImage with mandatory true assigns it, so it is
     * null until the first save.
     */
    private Bitmap destBitmap = null;
    private String resultPath;
    private QMUITipDialog tipsDialog = null;

    private RecyclerView recyclerView;
    private ColorSelectorAdapter colorAdapter;
    private List<ColorItem> colorItems;
    private int currentColorPosition = 0;
    /**
     * The generated photo kept untouched as the input for every beauty pass, so settings replace
     * earlier ones instead of stacking.
     */
    private Bitmap unbeautifiedBitmap;
    private BeautyParams beautyParams = BeautyParams.OFF;
    /**
     * Shared by beauty and save: while set, both buttons stay disabled and new requests return
     * early.
     */
    private boolean beautyBusy;
    private Button beautyButton;
    private AlertDialog beautyDialog;
    /**
     * Counts ad polls; with a 200 ms delay and a cap of 150 the poll gives up after about 30
     * seconds in total, because focus changes never reset it.
     */
    private int editorAdChecks;
    private boolean editorAdRequested;
    /**
     * Held as one Runnable instance so removeCallbacks can cancel exactly what was posted.
     */
    private final Runnable editorAdRetry = this::maybeShowEditorAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        cropImageView = findViewById(R.id.cropImageView);
        initView();
        resultPath = getIntent().getStringExtra(PICK_IMG);
        // 禁用按钮直到数据准备完成
        findViewById(R.id.btn_next).setEnabled(false);
        generateIdPhoto();
    }

    private void generateIdPhoto() {
        PicSize picSize = (PicSize) getIntent().getSerializableExtra("SIZE");

        IdPhotoManager.getInstance().generateIdPhotoWithFallback(this, resultPath, picSize, new ApiCallback<Bitmap>() {
            @Override
            public void onStart() {
                // The loading dialog is created once and reused on later starts.
                if (tipsDialog == null) {
                    tipsDialog = new QMUITipDialog.Builder(PicturePreviewActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord("正在处理请耐心等待...")
                            .create();
                }
                tipsDialog.show();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                originBitmap = bitmap;
                unbeautifiedBitmap = bitmap;
                findViewById(R.id.btn_next).setEnabled(true);
                beautyButton.setEnabled(true);
                cropImageView.setImageBitmap(originBitmap);
                // Index 0 is white and marked selected in createColorItems, so this shows the
                // white backdrop and resets currentColorPosition to 0 without building a
                // composite.
                if (!colorItems.isEmpty()) {
                    drawImage(0, false);
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort("图片处理失败，请重新选择照片");
                // Nothing can be edited without a photo, so the screen closes.
                finish();
            }

            @Override
            public void onComplete() {
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }
            }
        });
    }

    /**
     * With mandatory false only the ImageView background changes, so the colour shows through
     * transparent pixels of the photo; with true a full-size composite is built and kept in
     * destBitmap. An out-of-range index falls back to white, and index 1 gives #4285F4.
     */
    public void drawImage(int index, boolean mandatory) {
        if (originBitmap == null) {
            ToastUtils.showShort("数据解析失败");
            return;
        }

        // 获取选中颜色
        int backgroundColor = Color.WHITE;
        if (colorItems != null && index >= 0 && index < colorItems.size()) {
            backgroundColor = colorItems.get(index).getColor();
        }

        // 记录当前选中的颜色位置
        currentColorPosition = index;

        // Preview mode skips allocating a full-size bitmap on every colour tap.
        if (!mandatory) {
            cropImageView.setBackgroundColor(backgroundColor);
            return;
        }

        // 获取原图的尺寸
        int height = originBitmap.getHeight();
        int width = originBitmap.getWidth();

        // 创建合成后的位图
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 创建画布并设置背景色
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // The colour is filled first so the photo drawn next blends over it wherever its pixels
        // are transparent.
        canvas.drawRect(0, 0, width, height, paint);

        // 在背景上绘制原图
        canvas.drawBitmap(originBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        // The preview keeps the photo over the view's background, so later colour taps still show.
        cropImageView.setBackgroundColor(backgroundColor);

        this.destBitmap = mutableBitmap;
    }

    private void initView() {
        // ============== <顶部QMUITopBar> ==============
        QMUITopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("调整背景颜色");
        // Disabled until a photo exists; the 48 dp minimum height is converted to pixels, for
        // example 144 px at density 3.
        beautyButton = topBar.addRightTextButton("美颜", View.generateViewId());
        beautyButton.setTextColor(0xFF333333);
        beautyButton.setMinHeight(Math.round(48 * getResources().getDisplayMetrics().density));
        beautyButton.setEnabled(false);
        beautyButton.setOnClickListener(v -> {
            if (!beautyBusy && unbeautifiedBitmap != null) {
                int backgroundColor = colorItems.get(currentColorPosition).getColor();
                // The dialog receives the current parameters and background colour, and
                // applyLocalBeauty is handed over as its callback.
                beautyDialog = LocalBeautyControls.show(this, beautyParams, backgroundColor, this::applyLocalBeauty);
            }
        });
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(this);

        // 初始化Color选择器
        initColorSelector();
    }

    private void initColorSelector() {
        recyclerView = findViewById(R.id.rv_colors);

        // 创建颜色选项列表
        colorItems = createColorItems();

        // 创建适配器
        colorAdapter = new ColorSelectorAdapter(colorItems);
        colorAdapter.setOnColorSelectedListener(new ColorSelectorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position, ColorItem colorItem) {
                currentColorPosition = position;
                // 更新预览
                drawImage(position, false);
            }
        });

        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(colorAdapter);
    }

    private List<ColorItem> createColorItems() {
        List<ColorItem> items = new ArrayList<>();
        // 默认选中白色
        items.add(new ColorItem(Color.WHITE, "白色", true));
        items.add(new ColorItem(Color.parseColor("#4285F4"), "蓝色"));
        items.add(new ColorItem(Color.parseColor("#EA4335"), "红色"));
        items.add(new ColorItem(Color.parseColor("#34A853"), "绿色"));
        items.add(new ColorItem(Color.parseColor("#FBBC04"), "黄色"));
        items.add(new ColorItem(Color.parseColor("#FF6D01"), "橙色"));
        items.add(new ColorItem(Color.parseColor("#9C27B0"), "紫色"));
        items.add(new ColorItem(Color.parseColor("#795548"), "棕色"));
        
        // 添加更多颜色
        items.add(new ColorItem(Color.parseColor("#607D8B"), "灰蓝"));
        items.add(new ColorItem(Color.parseColor("#E91E63"), "粉色"));
        items.add(new ColorItem(Color.parseColor("#00BCD4"), "青色"));
        items.add(new ColorItem(Color.parseColor("#8BC34A"), "浅绿"));
        items.add(new ColorItem(Color.parseColor("#FFC107"), "琥珀"));
        items.add(new ColorItem(Color.parseColor("#FF5722"), "深橙"));
        items.add(new ColorItem(Color.parseColor("#3F51B5"), "靛蓝"));

        return items;
    }


    @Override
    protected void onDestroy() {
        if (beautyDialog != null) beautyDialog.dismiss();
        if (tipsDialog != null) tipsDialog.dismiss();
        // Cancels any pending ad poll so it cannot run against a destroyed activity.
        getWindow().getDecorView().removeCallbacks(editorAdRetry);
        // Detaches the bitmap before recycling so the view never draws a recycled bitmap.
        cropImageView.setImageDrawable(null);
        // Recycled here only when beauty has replaced originBitmap; when both refer to the same
        // object, the originBitmap check below handles it and avoids a double recycle.
        if (unbeautifiedBitmap != null && unbeautifiedBitmap != originBitmap && !unbeautifiedBitmap.isRecycled()) {
            unbeautifiedBitmap.recycle();
        }
        super.onDestroy();
        if (destBitmap != null && !destBitmap.isRecycled()) destBitmap.recycle();
        if (originBitmap != null && !originBitmap.isRecycled()) originBitmap.recycle();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            getNext();
        }
    }

    private void getNext() {
        // Ignores taps while beauty or save is running, or before a photo exists.
        if (beautyBusy || originBitmap == null) return;
        // Builds the real composite in the current colour so the saved image matches the preview.
        drawImage(currentColorPosition, true);
        beautyBusy = true;
        findViewById(R.id.btn_next).setEnabled(false);
        beautyButton.setEnabled(false);
        OnDeviceIdPhotoService.getInstance(this).savePreview(destBitmap, LocalPhotoRuntime.callback(this, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent(PicturePreviewActivity.this, SavePicActivity.class);
                intent.putExtra(PICK_IMG, result);
                // Forwards the size extra unchanged to the next screen.
                intent.putExtra("SIZE", getIntent().getSerializableExtra("SIZE"));
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort(error);
            }

            @Override
            public void onComplete() {
                // Runs after success or error, so the buttons always come back.
                beautyBusy = false;
                findViewById(R.id.btn_next).setEnabled(true);
                beautyButton.setEnabled(true);
            }
        }));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Removing before posting keeps at most one poll pending across repeated focus changes.
        getWindow().getDecorView().removeCallbacks(editorAdRetry);
        if (hasFocus) getWindow().getDecorView().post(editorAdRetry);
    }

    private void maybeShowEditorAd() {
        // Shows the ad at most once, and only while the activity is alive and focused.
        if (editorAdRequested || isFinishing() || isDestroyed() || !hasWindowFocus()) return;
        if (originBitmap != null && !originBitmap.isRecycled()) {
            editorAdRequested = true;
            AdSdk.getInstance().showNewInter(this);
            return;
        }
        // Retries every 200 ms; the pre-increment stops rescheduling on the 150th run.
        if (++editorAdChecks < 150) getWindow().getDecorView().postDelayed(editorAdRetry, 200);
    }

    private void applyLocalBeauty(BeautyParams params) {
        // Each pass reads unbeautifiedBitmap, never the current result.
        if (beautyBusy || unbeautifiedBitmap == null) return;
        beautyBusy = true;
        findViewById(R.id.btn_next).setEnabled(false);
        beautyButton.setEnabled(false);
        // A new non-cancellable dialog replaces the reference, so onComplete dismisses this one.
        tipsDialog = new QMUITipDialog.Builder(this).setTipWord("本地美颜处理中").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        tipsDialog.setCancelable(false);
        tipsDialog.show();
        OnDeviceIdPhotoService.getInstance(this).applyBeauty(unbeautifiedBitmap, params, LocalPhotoRuntime.callback(this, new ApiCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                // The previous result is recycled only if it is neither the untouched source nor
                // the new result, which protects the source on the first pass.
                Bitmap old = originBitmap;
                originBitmap = result;
                // Params are kept only on success, so the next dialog opens with the settings that
                // are actually applied.
                beautyParams = params;
                cropImageView.setImageBitmap(result);
                // Reapplies the chosen colour behind the new photo; destBitmap is rebuilt only
                // when saving.
                drawImage(currentColorPosition, false);
                if (old != unbeautifiedBitmap && old != result && !old.isRecycled()) old.recycle();
            }

            @Override
            public void onError(String error) {
                // On failure originBitmap and beautyParams stay as they were.
                ToastUtils.showShort("美颜处理失败，已保留原效果，请重试");
            }

            @Override
            public void onComplete() {
                beautyBusy = false;
                if (tipsDialog != null) tipsDialog.dismiss();
                findViewById(R.id.btn_next).setEnabled(true);
                beautyButton.setEnabled(true);
            }
        }));
    }
}
