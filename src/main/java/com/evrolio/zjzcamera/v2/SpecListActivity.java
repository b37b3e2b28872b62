/*
 * Lists every photo size from Const.allPicList, and each row lets the user pick an album photo or
 * take a new one for that size. The chosen PicSize is stored in selectSize before any permission
 * prompt, because the permission result handler and openPreview read it later to pass as the SIZE
 * extra. The camera route leads to CameraActivity. An album pick goes through PictureSelector and
 * then FaceDetectManager, and the image it returns opens in PicturePreviewActivity along with the
 * size.
 */
package com.evrolio.zjzcamera.v2;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.CameraActivity;
import com.evrolio.zjzcamera.Const;
import com.evrolio.zjzcamera.PicturePreviewActivity;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.mgr.FaceDetectManager;
import com.evrolio.zjzcamera.utils.GlideEngine;
import com.evrolio.zjzcamera.utils.PermissionHelper;
import com.evrolio.zjzcamera.v2.util.ToastUtil;
import com.evrolio.zjzcamera.view.HomeItemView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

public class SpecListActivity extends AppCompatActivity {

    private RecyclerView rvList;

    private static final int REQUEST_CODE_CHOOSE = 23;

    private QMUITopBar topBar;

    public static final String ENTER_TYPE = "ENTER_TYPE";

    /**
     * Stays -1 when the launching intent has no ENTER_TYPE extra.
     */
    private int enterType = -1;

    public int getEnterType() {
        return enterType;
    }

    /**
     * Set by openCamera and openAlbum and read when the camera or preview is launched, so those
     * launches must come after one of the two setters.
     */
    private PicSize selectSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec);

        initTopBar();
        initList();
        // Reading this after the list is built is harmless because the adapter never consults it.
        enterType = getIntent().getIntExtra(ENTER_TYPE, -1);
    }

    private void initList(){
        rvList = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(layoutManager);
        SpecAdapter adapter = new SpecAdapter();
        rvList.setAdapter(adapter);
    }

    private void initTopBar() {
        topBar = findViewById(R.id.top_bar);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.setTitle("全部尺寸");
    }


    /**
     * Launches the camera at once when CAMERA is already granted; otherwise it first explains the
     * request in an in-app dialog, and only that dialog's confirm button goes on.
     */
    private void openCamera(PicSize picSize) {
        selectSize = picSize;
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("SIZE", selectSize);
            startActivity(intent);
        } else {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("此功能需要相机权限拍照,是否允许获取相机权限?")
                    .addAction(new QMUIDialogAction(
                            "取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }))
                    .addAction(new QMUIDialogAction(
                            "确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // The stored reject flag chooses the route: false asks the system for
                            // the permission, true opens this app's details page in system
                            // settings.
                            if (!SPUtils.getInstance().getBoolean("reject")) {
                                PermissionHelper.requestCameraPermission(SpecListActivity.this);
                            } else {
                                AppUtils.launchAppDetailsSettings();
                            }
                        }
                    }))
                    .create().show();
        }
    }

    /**
     * Sends the image path as PICK_IMG and the earlier selected size as SIZE; the size is null if
     * no row action has run yet.
     */
    public void openPreview(String path) {
        Intent intent = new Intent(this,PicturePreviewActivity.class);
        intent.putExtra("PICK_IMG",path);
        intent.putExtra("SIZE",selectSize);
        startActivity(intent);
    }

    private void chooseImage() {
        if (PermissionHelper.isStoragePermissionGranted(this)) {
            openGallery();
        } else {
            // Below Android 13 (TIRAMISU) the prompt asks for storage access; from 13 on it asks
            // for reading the photo album.
            String tip = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ?
                    "选择图片需要获取您存储权限是否允许？" : "选择图片需要获取您的读取相册权限是否允许？";
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(tip)
                    .addAction(new QMUIDialogAction(
                            "不允许", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }))
                    .addAction(new QMUIDialogAction(
                            "允许", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            requestStoragePermission();
                        }
                    }))
                    .create().show();
        }
    }

    private void requestStoragePermission() {
        PermissionHelper.requestStoragePermission(this);
    }


    /**
     * 1001 is handled as the camera request and relaunches the camera with selectSize; 1002 and
     * 1003 are handled as gallery access and reopen the picker. Other codes are ignored, and a
     * denial only shows a toast without asking again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.REQUEST_CODE_CAMERA) {
            if ( PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("SIZE", selectSize);
                startActivity(intent);
            } else {
                ToastUtils.showLong("请打开相机权限");
            }
        } else if (requestCode == PermissionHelper.REQUEST_CODE_STORAGE
                || requestCode == PermissionHelper.REQUEST_CODE_MEDIA_IMAGES) {
            if (PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
                openGallery();
            } else {
                ToastUtils.showLong("请允许获取相关授权");
            }
        }
    }

    /**
     * Opens a single-image picker with no camera tile; the chosen file goes through face detection
     * before the preview.
     */
    private void openGallery() {
        PictureSelector.create(SpecListActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.Companion.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            LocalMedia media = result.get(0);
                            // getPath is tried first and getRealPath only when that is empty; if
                            // both are empty the pick is abandoned with a toast.
                            String imagePath = media.getPath();
                            if (TextUtils.isEmpty(imagePath)) {
                                imagePath = media.getRealPath();
                            }
                            if (TextUtils.isEmpty(imagePath)) {
                                ToastUtils.showShort("Failed to get image path.");
                                return;
                            }
                            // startWithFallback returns either an image path, which goes to the
                            // preview, or an error shown only when non-empty, so a failure with no
                            // message leaves the user on this screen with no notice.
                            FaceDetectManager faceDetectManager = new FaceDetectManager(SpecListActivity.this,imagePath);
                            faceDetectManager.startWithFallback(new FaceDetectManager.DetectBack() {
                                @Override
                                public void onSuccess(String img) {
                                    openPreview(img);
                                }

                                @Override
                                public void onFail(String errMsg) {
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        ToastUtil.showToast(SpecListActivity.this, errMsg);
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showShort("未获取到照片，请重新选择");
                        }
                    }

                    // Cancelling the picker does nothing, and the list stays as it was.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Records the size first so the later permission callback or picker result can still find it.
     */
    private void openAlbum(PicSize picSize) {
        selectSize = picSize;
        chooseImage();
    }

    public static class SpecAdapter extends RecyclerView.Adapter<SpecAdapter.SpecHolder> {

        /**
         * Holds a reference to Const.allPicList itself, so the row count and contents come
         * straight from that shared list.
         */
        private List<PicSize> sizes = Const.allPicList;

        @NonNull
        @Override
        public SpecHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            HomeItemView itemView = new HomeItemView(parent.getContext());
            return new SpecHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SpecHolder holder, int position) {
            holder.initView(sizes.get(position));
        }

        @Override
        public int getItemCount() {
            return sizes.size();
        }

        /**
         * The constructor casts the given view to HomeItemView, which onCreateViewHolder
         * guarantees by always building one.
         */
        public static class SpecHolder extends RecyclerView.ViewHolder {

            private HomeItemView itemView;

            public SpecHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = (HomeItemView) itemView;
            }

            public void initView(PicSize size) {
                // setItemData takes the album action first and the camera action second. Each
                // dismisses the dialog when one is passed, then reaches the host by casting the
                // view's context to SpecListActivity, so this holder relies on that context being
                // the SpecListActivity instance.
                itemView.setItemData(size, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ((SpecListActivity)itemView.getContext()).openAlbum(size);
                }, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ((SpecListActivity)itemView.getContext()).openCamera(size);
                });
            }
        }
    }
}
