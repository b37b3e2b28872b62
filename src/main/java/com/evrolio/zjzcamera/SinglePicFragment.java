/*
 * Shows one photo decoded from a file path and, when the POS argument is 2 (layout mode), lets the
 * user pick a paper size and a crop-line option, then asks IdPhotoManager to build a layout bitmap
 * that replaces the preview. In layout mode onViewCreated builds the selector and posts
 * loadUserPreferences, which applies a preset and starts the first generation. Each generation
 * increments localGeneration, and async callbacks compare their captured value with it so that
 * stale results are dropped. Export through getBitmap or saveCurrentImage is gated by
 * isReadyForExport. That check requires the paper size and crop flag the image was built with to
 * match the current selection, and savingPhoto freezes selection changes while a save runs.
 */
package com.evrolio.zjzcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.adapter.PaperSizeAdapter;
import com.evrolio.zjzcamera.model.PaperPresetConfig;
import com.evrolio.zjzcamera.model.PaperSizeItem;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.evrolio.zjzcamera.service.mgr.IdPhotoManager;
import com.evrolio.zjzcamera.utils.LocalPhotoFiles;
import com.evrolio.zjzcamera.utils.PaperSizePreferences;
import com.evrolio.zjzcamera.v2.base.BaseFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

public class SinglePicFragment extends BaseFragment {
    private ImageView cropImageView;
    /**
     * originBitmap is the decoded file; destBitmap is what gets shown and exported, and in layout
     * mode it stays null until a generated layout arrives.
     */
    private Bitmap originBitmap, destBitmap;
    private String filePath;
    private float originWidth, originHeight;
    /**
     * Every layout-only branch compares this with 2; any other value shows and exports the decoded
     * original unchanged.
     */
    private int saveType = -1; // 标识来源，2 为排版照
    private PicSize picSize; // 证件照尺寸
    /**
     * Set at the start of generatePreviewWithApi and cleared only by onComplete of the newest
     * generation; while true, export and tap-to-retry are blocked.
     */
    private boolean isImageProcessing = false; // 标记图片是否正在处理

    // 保存状态相关成员变量
    private String currentPaperSize = "6 inch"; // 当前选择的相纸尺寸
    /**
     * Mirrors the switch, but generatePreviewWithApi reads the switch directly when it exists, so
     * the switch state wins.
     */
    private boolean withCropLine = false; // 是否带裁剪线

    // UI界面相关成员变量
    private RecyclerView paperSizeRecyclerView; // 相纸尺寸选择列表
    private Switch cropLineSwitch; // 裁剪线开关
    private PaperSizeAdapter paperSizeAdapter; // 适配器
    private List<PaperSizeItem> paperSizeItems; // 数据列表
    private TextView paperSizeInfoText; // 尺寸信息文本
    private View loadingIndicator; // 加载指示器

    private boolean isOriginalStyle = false; // 是否从原图编辑进入
    private boolean isImageReady = false; // 当前图片是否已生成完毕

    // 已保存图片来源和可导出状态。
    private boolean savingPhoto = false;// 保存中的状态
    /**
     * Incremented for every preview request and on view destruction; callbacks capture the value
     * at launch and treat any later change as cancellation.
     */
    private int localGeneration = 0;
    /**
     * Loading dialog owned by the newest generation; any previous one is dismissed before a new
     * one is shown.
     */
    private QMUITipDialog localLayoutDialog;
    /**
     * Paper size and crop flag that the current destBitmap was built with; isReadyForExport
     * compares them with the live selection so an outdated layout is never exported.
     */
    private String readyPaperSize;
    private boolean readyCropLine;

    /**
     * 用于证件照编辑
     * @param pos 参数1
     * @param picSize 证件照尺寸
     * @return Fragment
     */
    public static SinglePicFragment newInstance(int pos, String picFileName, PicSize picSize){
        Bundle bundle = new Bundle();
        bundle.putInt("POS", pos);
        bundle.putString("PICK_IMG", picFileName);
        bundle.putSerializable("SIZE", picSize);
        SinglePicFragment fragment = new SinglePicFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 用于原图编辑的专用工厂方法
     * @param pos 参数1
     * @param picFileName 图片文件名
     * @param picSize 证件照尺寸
     * @param isOriginalStyle 是否为原图编辑模式
     * @return Fragment
     */
    public static SinglePicFragment newInstance(int pos, String picFileName, PicSize picSize, boolean isOriginalStyle){
        Bundle bundle = new Bundle();
        bundle.putInt("POS", pos);
        bundle.putString("PICK_IMG", picFileName);
        bundle.putSerializable("SIZE", picSize);
        bundle.putBoolean("IS_ORIGINAL_STYLE", isOriginalStyle);
        SinglePicFragment fragment = new SinglePicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getArguments().getString("PICK_IMG");
        saveType = getArguments().getInt("POS");
        picSize = (PicSize) getArguments().getSerializable("SIZE");

        Log.d("SinglePicFragment", "Fragment创建 - saveType: " + saveType + ", filePath: " + filePath);
    }

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_layout_single_pic, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("SinglePicFragment", "onViewCreated - saveType: " + saveType + ", filePath: " + filePath);

        // decodeFile yields null for a missing or undecodable file; in layout mode destBitmap
        // starts null even when decoding works, so nothing is exportable until a layout is
        // generated.
        originBitmap = BitmapFactory.decodeFile(filePath);
        destBitmap = saveType == 2 ? null : originBitmap;
        // Example: saveType 0 with a readable file gives true at once; saveType 2 always gives
        // false here.
        isImageReady = destBitmap != null && !destBitmap.isRecycled();
        // Returning here leaves cropImageView, the selector and the preferences unset for the life
        // of this view.
        if (originBitmap == null) {
            ToastUtils.showShort("照片已失效，请返回重新制作");
            return;
        }

        originWidth = originBitmap.getWidth();
        originHeight = originBitmap.getHeight();

        // 初始化界面控件
        cropImageView = view.findViewById(R.id.crop_image);

        cropImageView.setImageBitmap(destBitmap);
        // In layout mode a tap acts as a retry, but only when no save, no generation and no ready
        // image exists.
        cropImageView.setOnClickListener(clickedView -> {
            if (saveType == 2 && !savingPhoto && !isImageProcessing && !isImageReady) {
                generatePreviewWithApi();
            }
        });

        if (saveType == 2) {
            Log.d("SinglePicFragment", "初始化排版照模式");
            initPaperSizeSelector(view);

            // 延迟加载用户配置，确保所有控件都已初始化
            view.post(new Runnable() {
                @Override
                public void run() {
                    loadUserPreferences();
                }
            });
        } else {
            Log.d("SinglePicFragment", "隐藏相纸尺寸选择器 - saveType: " + saveType);
            View selector = view.findViewById(R.id.paper_size_selector);
            if (selector != null) {
                selector.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化相纸尺寸选择器
     */
    private void initPaperSizeSelector(View view) {
        Log.d("SinglePicFragment", "开始初始化相纸尺寸选择器");

        // 查找控件
        paperSizeRecyclerView = view.findViewById(R.id.rv_paper_sizes);
        cropLineSwitch = view.findViewById(R.id.crop_line_switch);
        paperSizeInfoText = view.findViewById(R.id.tv_paper_size_info);
        loadingIndicator = view.findViewById(R.id.loading_indicator);

        Log.d("SinglePicFragment", "控件查找结果 - RecyclerView: " + (paperSizeRecyclerView != null) +
                ", Switch: " + (cropLineSwitch != null) +
                ", InfoText: " + (paperSizeInfoText != null) +
                ", LoadingIndicator: " + (loadingIndicator != null));

        // 初始化数据
        initPaperSizeData();

        // 设置适配器
        if (paperSizeRecyclerView != null) {
            Log.d("SinglePicFragment", "设置RecyclerView - 数据项数量: " + (paperSizeItems != null ? paperSizeItems.size() : 0));

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            paperSizeRecyclerView.setLayoutManager(layoutManager);

            paperSizeAdapter = new PaperSizeAdapter(paperSizeItems);
            paperSizeAdapter.setOnPaperSizeSelectedListener(new PaperSizeAdapter.OnPaperSizeSelectedListener() {
                @Override
                public void onPaperSizeSelected(int position, PaperSizeItem item) {
                    // During a save the tap is undone by restoring the adapter highlight to
                    // currentPaperSize, so the selection keeps matching readyPaperSize.
                    if (savingPhoto) {
                        updatePaperSizeSelection(currentPaperSize);
                        return;
                    }
                    Log.d("SinglePicFragment", "用户选择相纸尺寸: " + item.getDisplayName() + " (" + item.getSizeCode() + ")");

                    // The field is updated before generatePreviewWithApi because that method reads
                    // currentPaperSize for the request.
                    currentPaperSize = item.getSizeCode();
                    updatePaperSizeInfo(item);

                    generatePreviewWithApi();

                    saveCurrentPreferences();
                }
            });

            paperSizeRecyclerView.setAdapter(paperSizeAdapter);

            Log.d("SinglePicFragment", "RecyclerView设置完成 - 适配器项目数: " + paperSizeAdapter.getItemCount());
        } else {
            Log.e("SinglePicFragment", "RecyclerView为null，无法设置适配器");
        }

        // 设置默认选中项信息
        if (!paperSizeItems.isEmpty()) {
            updatePaperSizeInfo(paperSizeItems.get(0));
        }

        // 设置裁剪线开关
        cropLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (savingPhoto) {
                    // Reverting re-enters this listener once with isChecked equal to withCropLine;
                    // savingPhoto is still true, so setChecked is called with the unchanged value
                    // and the recursion stops.
                    buttonView.setChecked(withCropLine);
                    return;
                }
                withCropLine = isChecked;
                generatePreviewWithApi();
                saveCurrentPreferences();
            }
        });
    }

    /**
     * 初始化相纸尺寸数据
     */
    private void initPaperSizeData() {
        // The first constructor argument is the size code matched by updatePaperSizeSelection and
        // stored in currentPaperSize; the second is shown to the user.
        paperSizeItems = new ArrayList<>();
        paperSizeItems.add(new PaperSizeItem("6 inch", "6寸", "最常用的证件照排版尺寸", "152×102mm", true));
        paperSizeItems.add(new PaperSizeItem("A4", "A4", "标准A4纸张尺寸", "210×297mm", true));
        paperSizeItems.add(new PaperSizeItem("5 inch", "5寸", "紧凑型排版尺寸", "127×89mm", false));
        paperSizeItems.add(new PaperSizeItem("3R", "3R", "标准3R照片尺寸", "89×127mm", false));
        paperSizeItems.add(new PaperSizeItem("4R", "4R", "标准4R照片尺寸", "102×152mm", false));

        // 设置默认选中项
        if (!paperSizeItems.isEmpty()) {
            // Preselects "6 inch", matching the initial value of currentPaperSize.
            paperSizeItems.get(0).setSelected(true);
            currentPaperSize = paperSizeItems.get(0).getSizeCode();
        }
    }

    /**
     * 更新相纸尺寸信息显示
     */
    private void updatePaperSizeInfo(PaperSizeItem item) {
        if (paperSizeInfoText != null && item != null) {
            String info = String.format("当前选择：%s (%s)", item.getDisplayName(), item.getDimensions());
            paperSizeInfoText.setText(info);
        }
    }

    /**
     * 显示/隐藏加载指示器
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取预设配置列表
     * @return 预设配置列表
     */
    private List<PaperPresetConfig> getPresetConfigs() {
        // Only the first preset passes true as the last argument, and resetToDefault searches for
        // that flag.
        List<PaperPresetConfig> configs = new ArrayList<>();

        // 标准6寸（默认配置）
        configs.add(new PaperPresetConfig("标准6寸", "6 inch", false, "最常用的证件照排版，无裁剪线", true));

        // 6寸带裁剪线
        configs.add(new PaperPresetConfig("6寸带裁剪线", "6 inch", true, "6寸排版，包含裁剪线便于裁切"));

        // A4标准
        configs.add(new PaperPresetConfig("A4标准", "A4", false, "A4纸张排版，适合打印存档"));

        // A4带裁剪线
        configs.add(new PaperPresetConfig("A4带裁剪线", "A4", true, "A4纸张排版，包含裁剪线"));

        return configs;
    }

    /**
     * 应用预设配置
     * @param config 预设配置
     */
    public void applyPresetConfig(PaperPresetConfig config) {
        // Ignored during a save so that neither the selection nor the ready snapshot changes under
        // an export.
        if (config == null || savingPhoto) return;

        Log.d("SinglePicFragment", "应用预设配置: " + config.toString());

        // 更新当前配置
        currentPaperSize = config.getPaperSize();
        // Size code and adapter highlight are updated first so the generation started below uses
        // the new size.
        updatePaperSizeSelection(config.getPaperSize());

        // 更新裁剪线设置
        withCropLine = config.isCropLine();
        if (cropLineSwitch != null) {
            // If the value changes, setChecked fires the switch listener, which itself generates
            // and persists; the later generation below bumps localGeneration again, which makes
            // the listener's request inactive.
            cropLineSwitch.setChecked(withCropLine);
        }

        // 触发预览更新
        if (getActivity() != null) {
            // runOnUiThread runs the action immediately when already on the main thread, so from
            // the listener or the posted runnable this is synchronous.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generatePreviewWithApi();
                }
            });
        }
    }

    /**
     * 更新相纸尺寸选择状态
     * @param paperSize 相纸尺寸代码
     */
    private void updatePaperSizeSelection(String paperSize) {
        // Linear search by size code; for example "A4" matches index 1. An unknown code leaves the
        // highlight and info text unchanged.
        Log.d("SinglePicFragment", "更新相纸尺寸选择: " + paperSize);

        if (paperSizeAdapter == null) {
            Log.w("SinglePicFragment", "paperSizeAdapter为null");
            return;
        }

        if (paperSizeItems == null || paperSizeItems.isEmpty()) {
            Log.w("SinglePicFragment", "paperSizeItems为空");
            return;
        }

        // 查找对应位置并更新选择
        for (int i = 0; i < paperSizeItems.size(); i++) {
            PaperSizeItem item = paperSizeItems.get(i);
            if (item.getSizeCode().equals(paperSize)) {
                Log.d("SinglePicFragment", "找到匹配的相纸尺寸，位置: " + i);

                // 更新适配器选择状态
                paperSizeAdapter.updateSelection(i);

                // 更新信息显示
                updatePaperSizeInfo(item);

                // 滚动到选中项
                if (paperSizeRecyclerView != null) {
                    paperSizeRecyclerView.smoothScrollToPosition(i);
                }
                break;
            }
        }
    }

    /**
     * 调用API生成预览排版
     */
    private void generatePreviewWithApi() {
        // Returns before touching any state when preconditions fail, so isImageReady keeps its old
        // value in that case.
        if (savingPhoto || getContext() == null || getView() == null || filePath == null || picSize == null) {
            return;
        }

        // The request parameters are captured as locals so onSuccess records exactly what was
        // requested, even if the user changes the selection meanwhile.
        String paperSize = currentPaperSize;
        boolean cropLine = cropLineSwitch != null ? cropLineSwitch.isChecked() : withCropLine;
        // Pre-increment: this request owns the new value, and every older request becomes
        // inactive.
        int generation = ++localGeneration;

        isImageReady = false;
        isImageProcessing = true;
        setLoadingVisible(true);
        if (localLayoutDialog != null) {
            localLayoutDialog.dismiss();
        }
        localLayoutDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在本地生成排版...")
                .create();
        localLayoutDialog.show();

        IdPhotoManager.getInstance().generateLayoutPhotoWithPaperSize(
                filePath,
                picSize,
                paperSize,
                cropLine,
                new ApiCallback<Bitmap>() {
                    // 仅当回调仍属于最新一次生成且界面存在时才处理结果
                    private boolean active() {
                        // Example: requests 3 and 4 are started quickly; when request 3 answers,
                        // localGeneration is 4, so its bitmap is recycled and its completion
                        // leaves the flags to request 4.
                        return generation == localGeneration
                                && getView() != null
                                && isAdded();
                    }

                    @Override
                    public void onSuccess(Bitmap result) {
                        if (!active()) {
                            // The bitmap is recycled because it will never be displayed or stored.
                            result.recycle();
                            return;
                        }
                        cropImageView.setImageBitmap(result);
                        destBitmap = result;
                        // Layout results are shown rotated 90 degrees; the bitmap itself is stored
                        // unrotated.
                        cropImageView.setRotation(saveType == 2 ? 90 : 0);
                        // Records the parameters that the now-current destBitmap was built with,
                        // for isReadyForExport.
                        readyPaperSize = paperSize;
                        readyCropLine = cropLine;
                        isImageReady = true;
                    }

                    @Override
                    public void onError(String error) {
                        if (active()) {
                            // isImageReady stays false, so once onComplete clears the processing
                            // flag a tap on the image retries.
                            ToastUtils.showShort("本地排版失败，请点照片区域重试或返回");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // A stale completion must not clear the flags or the dialog, because a
                        // newer request owns them.
                        if (!active()) {
                            return;
                        }
                        isImageProcessing = false;
                        setLoadingVisible(false);
                        if (localLayoutDialog != null) {
                            localLayoutDialog.dismiss();
                            localLayoutDialog = null;
                        }
                    }
                }
        );
    }

    /**
     * 本地排版预览失败时给用户提供可重试的提示。
     */
    private void formatImageFallback() {
        // Clears readiness and shows the same retry hint that onError uses.
        isImageReady = false;
        ToastUtils.showShort("本地排版失败，请点照片区域重试或返回");
    }

    /**
     * 获取处理后的Bitmap，用于后续保存
     * @return 处理后的Bitmap，未就绪时为null
     */
    public Bitmap getBitmap() {
        // Returns null unless the image is fully ready and matches the current selection.
        return isReadyForExport() ? destBitmap : null;
    }

    /**
     * 获取当前保存状态
     * @return 当前相纸尺寸
     */
    public String getCurrentPaperSize() {
        return currentPaperSize;
    }

    /**
     * 获取裁剪线状态
     * @return 是否带裁剪线
     */
    public boolean isWithCropLine() {
        return withCropLine;
    }

    /**
     * 获取当前配置
     * @return 当前配置的预设对象
     */
    public PaperPresetConfig getCurrentConfig() {
        // The name comes from the adapter's selected item, or a fallback label; the size and crop
        // flag come from the fields, not from the adapter.
        PaperSizeItem selectedItem = paperSizeAdapter != null ? paperSizeAdapter.getSelectedItem() : null;
        String name = selectedItem != null ? selectedItem.getDisplayName() : "当前配置";
        return new PaperPresetConfig(name, currentPaperSize, withCropLine, "用户当前选择的配置");
    }

    /**
     * 检查是否有未保存的更改
     * @return 是否有未保存的更改
     */
    public boolean hasUnsavedChanges() {
        // True whenever a ready image exists, whether or not it has been saved.
        return isImageReady && destBitmap != null;
    }

    /**
     * 重置为默认配置
     */
    public void resetToDefault() {
        // Applies the first preset flagged as default, here "6 inch" without crop line.
        List<PaperPresetConfig> configs = getPresetConfigs();
        for (PaperPresetConfig config : configs) {
            if (config.isDefault()) {
                applyPresetConfig(config);
                break;
            }
        }
    }

    /**
     * 从配置管理器加载用户偏好设置
     */
    private void loadUserPreferences() {
        if (getContext() == null) return;

        PaperSizePreferences prefs = PaperSizePreferences.getInstance(getContext());

        // Both branches feed applyPresetConfig, which ignores a null config.
        if (prefs.isFirstTimeUse()) {
            // 首次使用，应用默认配置
            PaperPresetConfig defaultConfig = prefs.getDefaultConfig();
            applyPresetConfig(defaultConfig);
        } else {
            // 应用保存的配置
            PaperPresetConfig lastConfig = prefs.getLastConfig();
            applyPresetConfig(lastConfig);
        }
    }

    /**
     * 保存当前配置到偏好设置
     */
    private void saveCurrentPreferences() {
        if (getContext() == null) return;

        // Called after every selection change and on pause, so the last choice is persisted.
        PaperSizePreferences prefs = PaperSizePreferences.getInstance(getContext());
        PaperPresetConfig currentConfig = getCurrentConfig();
        prefs.saveLastConfig(currentConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SinglePicFragment", "onResume - saveType: " + saveType);

        // 确保排版照模式下的相纸尺寸选择器正确显示
        if (saveType == 2) {
            Log.d("SinglePicFragment", getDebugInfo());
            forceRefreshPaperSizeSelector();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 保存当前配置 (only the layout page has a paper choice to keep)
        if (saveType == 2 && paperSizeAdapter != null) saveCurrentPreferences();
    }

    /**
     * 测试方法：切换不同的相纸尺寸进行测试
     * @param paperSize 要测试的相纸尺寸
     */
    public void testSwitchPaperSize(String paperSize) {
        Log.d("SinglePicFragment", "测试切换相纸尺寸: " + paperSize);
        // Sets the size without the savingPhoto guard; if a save is running,
        // generatePreviewWithApi returns early and isReadyForExport then reports false, because
        // the size no longer matches readyPaperSize.
        currentPaperSize = paperSize;
        updatePaperSizeSelection(paperSize);
        generatePreviewWithApi();
    }

    /**
     * 获取当前状态的调试信息
     * @return 状态信息字符串
     */
    public String getDebugInfo() {
        // Builds a multi-line snapshot of the selection state; onResume only logs it.
        StringBuilder info = new StringBuilder();
        info.append("当前相纸尺寸: ").append(currentPaperSize).append("\n");
        info.append("裁剪线状态: ").append(withCropLine).append("\n");
        info.append("适配器状态: ").append(paperSizeAdapter != null ? "已初始化" : "未初始化").append("\n");
        info.append("数据项数量: ").append(paperSizeItems != null ? paperSizeItems.size() : 0).append("\n");
        info.append("RecyclerView状态: ").append(paperSizeRecyclerView != null ? "已初始化" : "未初始化").append("\n");

        if (paperSizeAdapter != null) {
            PaperSizeItem selectedItem = paperSizeAdapter.getSelectedItem();
            info.append("当前选中项: ").append(selectedItem != null ? selectedItem.getDisplayName() : "无").append("\n");
        }

        return info.toString();
    }

    /**
     * 强制刷新相纸尺寸选择器显示
     */
    public void forceRefreshPaperSizeSelector() {
        Log.d("SinglePicFragment", "强制刷新相纸尺寸选择器");

        if (paperSizeAdapter != null) {
            // notifyDataSetChanged rebinds every item, redrawing the selection highlight.
            paperSizeAdapter.notifyDataSetChanged();
        }

        if (paperSizeRecyclerView != null) {
            if (paperSizeRecyclerView.getVisibility() != View.VISIBLE) {
                paperSizeRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 保存当前显示的照片到系统相册。
     */
    public void saveCurrentImage(SaveCallback callback) {
        // A null callback makes the call a silent no-op.
        if (callback == null) {
            return;
        }
        if (!isReadyForExport()) {
            // The message distinguishes a generation still running from one that failed or never
            // started.
            callback.onError(isImageProcessing ? "照片正在生成，请稍后重试" : "当前照片尚未准备好，请点照片区域重试");
            return;
        }
        // The generation is captured so that a later preview or view destruction suppresses
        // delivery of the result.
        int generation = localGeneration;
        // From here until the album save answers, selection changes and new generations are
        // refused.
        savingPhoto = true;
        LocalPhotoFiles.saveAlbum(requireActivity(), destBitmap, new ApiCallback<String>() {
            private boolean alive() {
                return generation == localGeneration && isAdded() && getView() != null;
            }

            @Override
            public void onStart() {
                // onStart is forwarded without the liveness check.
                callback.onStart();
            }

            @Override
            public void onSuccess(String result) {
                // savingPhoto is cleared even for a stale result, so the UI unfreezes; only
                // delivery to the caller is suppressed.
                savingPhoto = false;
                if (alive()) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                savingPhoto = false;
                if (alive()) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 保存回调接口。
     */
    public interface SaveCallback {
        void onStart();

        void onSuccess(String filePath);

        void onError(String errorMessage);
    }

    public boolean isReadyForExport() {
        // Base conditions: nothing busy, an image marked ready, a live view and an unrecycled
        // bitmap.
        if (savingPhoto || isImageProcessing || !isImageReady || !isAdded() || getView() == null
                || destBitmap == null || destBitmap.isRecycled()) {
            return false;
        }
        // Example: a layout was built for "6 inch" without crop line, then the user picks A4; "A4"
        // differs from readyPaperSize, so this is false until the A4 layout arrives. Outside
        // layout mode the comparison is skipped.
        return saveType != 2
                || (currentPaperSize != null
                && currentPaperSize.equals(readyPaperSize)
                && withCropLine == readyCropLine);
    }

    @Override
    public void onDestroyView() {
        // Resets every flag and bumps localGeneration so that in-flight layout and save callbacks
        // find themselves inactive and skip the released view.
        savingPhoto = false;
        isImageReady = false;
        isImageProcessing = false;
        localGeneration++;
        if (localLayoutDialog != null) {
            localLayoutDialog.dismiss();
            localLayoutDialog = null;
        }
        cropImageView = null;
        super.onDestroyView();
    }
}
