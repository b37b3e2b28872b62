/*
 * Builds a home screen that lists every size in Const.picSizeList and lets the user either shoot a
 * photo or pick one from the gallery for that size. Tapping an item's action stores the size in
 * selectSize, and every later step reads that field. The camera path passes the size to
 * CameraActivity. The gallery path runs face detection on the picked image, then openPreview sends
 * the resulting path and the size to PicturePreviewActivity. When a permission is missing, a
 * confirm dialog comes first, and onRequestPermissionsResult resumes the same path once the system
 * answers. A banner ad is created with the view and torn down with it.
 */
package com.evrolio.zjzcamera.v2.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.CameraActivity;
import com.evrolio.zjzcamera.Const;
import com.evrolio.zjzcamera.PicturePreviewActivity;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.ad.pos.AdBanner;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.mgr.FaceDetectManager;
import com.evrolio.zjzcamera.utils.GlideEngine;
import com.evrolio.zjzcamera.utils.PermissionHelper;
import com.evrolio.zjzcamera.v2.GuideActivity;
import com.evrolio.zjzcamera.v2.SpecListActivity;
import com.evrolio.zjzcamera.v2.base.BaseFragment;
import com.evrolio.zjzcamera.v2.util.ToastUtil;
import com.evrolio.zjzcamera.view.HomeItemView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;

public class PhotoFragment extends BaseFragment {
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Size taken from the last tapped list item. It stays null until a dialog button is tapped. It
     * is read later inside asynchronous permission and gallery callbacks, so it must be set before
     * those flows start.
     */
    private PicSize selectSize = null;

    /**
     * Banner owned by the current view: created in onCreateView and released in onDestroyView.
     */
    private AdBanner banner;

    @Override
    public void onDestroyView() {
        // The banner is destroyed before the view goes away and the field is cleared. A later
        // onCreateView then builds a fresh one, and destroy is not called twice on the same
        // object.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        super.onDestroyView();
    }

    @Override
    protected View onCreateView() {
        FrameLayout root = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photo, null);
        ButterKnife.bind(this, root);
        LinearLayout content = root.findViewById(R.id.content);
        // The section header opens the spec list with no ENTER_TYPE extra, while cell1 and cell2
        // pass 0 and 1. The three entry points differ only in that extra.
        root.findViewById(R.id.section_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SpecListActivity.class);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.cell1).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SpecListActivity.class);
            intent.putExtra("ENTER_TYPE", 0);
            startActivity(intent);
        });
        FrameLayout bannerContainer = root.findViewById(R.id.ad_container);
        // The banner renders into ad_container and is shown as soon as the view is built.
        banner = new AdBanner(getActivity(), bannerContainer);
        banner.show();
        root.findViewById(R.id.cell2).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SpecListActivity.class);
            intent.putExtra("ENTER_TYPE", 1);
            startActivity(intent);
        });

        root.findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuideActivity.class);
                startActivity(intent);
            }
        });

        // One HomeItemView is added per configured size, and each lambda captures its own size, so
        // tapping the third item sets selectSize to the third size. The first listener starts the
        // gallery path and the second the camera path. Both dismiss the dialog after starting.
        for (PicSize size : Const.picSizeList) {
            HomeItemView view = new HomeItemView(getActivity());
            view.setItemData(size,
                    (dialog, which) -> {
                        selectSize = size;
                        chooseImage();
                        dialog.dismiss();
                    },
                    (dialog, which) -> {
                        selectSize = size;
                        openCamera(size);
                        dialog.dismiss();
                    }
            );
            content.addView(view);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sends the stored selectSize along with the path delivered by the face detection success
     * callback, not the path originally picked in the gallery.
     */
    public void openPreview(String imgPath) {
        Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
        intent.putExtra("PICK_IMG", imgPath);
        intent.putExtra("SIZE", selectSize);
        startActivity(intent);
    }

    private void openCamera(PicSize size) {
        // Stored again here because the permission result callback reads the field after the user
        // answers the system dialog.
        selectSize = size;
        // If camera permission is already granted, the camera opens straight away. Otherwise an
        // explanatory dialog comes first, and the camera opens only later through
        // onRequestPermissionsResult.
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("SIZE", selectSize);
            startActivity(intent);
        } else {
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setMessage("此功能需要相机权限拍照,是否允许获取相机权限?")
                    .addAction(new QMUIDialogAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }))
                    .addAction(new QMUIDialogAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();

                            // The saved "reject" flag picks the route. When it is false, the
                            // system is asked for camera permission. When it is true, the app's
                            // settings page is opened instead.
                            boolean isTwicePrompt = SPUtils.getInstance().getBoolean("reject");
                            if (!isTwicePrompt) {
                                PermissionHelper.requestCameraPermission(PhotoFragment.this);
                            } else {
                                AppUtils.launchAppDetailsSettings();
                            }
                        }
                    }))
                    .create().show();
        }
    }

    private void chooseImage() {
        // Same shape as the camera path: the gallery opens at once when storage access is granted,
        // otherwise the user is asked first.
        if (PermissionHelper.isStoragePermissionGranted(getActivity())) {
            openGallery();
        } else {
            String tip = "选择图片需要获取您存储权限是否允许？";
            // Only the message text changes by API level. The request itself goes through
            // requestStoragePermission either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                tip = "选择图片需要获取您的读取相册权限是否允许？";
            }
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setMessage(tip)
                    .addAction(new QMUIDialogAction("不允许", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }))
                    .addAction(new QMUIDialogAction("允许", new QMUIDialogAction.ActionListener() {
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
        PermissionHelper.requestStoragePermission(PhotoFragment.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1001 resumes the camera path, and 1002 or 1003 resume the gallery path. Any
        // other code is ignored. On denial only a toast is shown and the flow stops there.
        if (requestCode == PermissionHelper.REQUEST_CODE_CAMERA) {
            if (PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
                // selectSize still holds the size chosen before the permission dialog, so the
                // camera opens for that size.
                Intent intent = new Intent(getActivity(), CameraActivity.class);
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

    private void openGallery() {
        // Single-image selection with no camera tile inside the gallery. The result arrives
        // asynchronously through the listener below.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.Companion.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // A null or empty result shows a retry toast and returns before face
                        // detection.
                        if (result == null || result.isEmpty()) {
                            ToastUtils.showShort("未获取到照片，请重新选择");
                            return;
                        }
                        // Only the first item is used, which matches the maximum of one. When
                        // getPath is empty, getRealPath is tried instead.
                        String imgPath = result.get(0).getPath();
                        if (TextUtils.isEmpty(imgPath)) {
                            imgPath = result.get(0).getRealPath();
                        }
                        // Success continues to the preview with the returned path. Failure shows a
                        // toast only when a message is given, so an empty message ends the flow
                        // silently.
                        FaceDetectManager faceDetectManager = new FaceDetectManager(getActivity(), imgPath);
                        faceDetectManager.startWithFallback(new FaceDetectManager.DetectBack() {
                            @Override
                            public void onSuccess(String imagePath) {
                                openPreview(imagePath);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtil.showToast(getActivity(), errorMsg);
                                }
                            }
                        });
                    }

                    // Cancelling the gallery does nothing, and selectSize keeps its value until
                    // another item is tapped.
                    @Override
                    public void onCancel() {
                    }
                });
    }
}
