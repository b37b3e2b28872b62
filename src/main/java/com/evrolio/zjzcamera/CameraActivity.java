/*
 * Shoots the portrait for the PicSize given as SIZE: CameraView preview; the shutter takes a
 * snapshot, whose bitmap is stored by PrivatePhotoInputs.capture and face-checked by
 * FaceDetectManager before PicturePreviewActivity opens with PICK_IMG and the same SIZE.
 * chooseImage takes the album path instead; toggleCamera switches facing; close_btn finishes.
 */
package com.evrolio.zjzcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.evrolio.zjzcamera.databinding.ActivityCameraBinding;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.mgr.FaceDetectManager;
import com.evrolio.zjzcamera.utils.GlideEngine;
import com.evrolio.zjzcamera.utils.PermissionHelper;
import com.evrolio.zjzcamera.utils.PrivatePhotoInputs;
import com.evrolio.zjzcamera.v2.util.ToastUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.util.ArrayList;

/**
 * Holds the view binding and the SIZE extra; size is read once in onCreate and only forwarded to
 * the preview screen, never changed here.
 */
public class CameraActivity extends AppCompatActivity {

    private ActivityCameraBinding binding;
    private PicSize size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // getSerializableExtra returns null when the caller passed no SIZE, and that null is
        // forwarded to the preview unchanged.
        size = (PicSize) getIntent().getSerializableExtra("SIZE");

        // Binding CameraView to this activity's lifecycle lets the library open and close the
        // camera, so this class has no onResume or onPause handling.
        binding.camera.setLifecycleOwner(this);
        binding.camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // Decoding happens through a callback, so onCaptured runs later, not inside
                // onPictureTaken.
                result.toBitmap(bitmap -> onCaptured(bitmap));
            }
        });
        // A snapshot captures the preview frame, and its result arrives through the listener
        // registered above.
        binding.capturePictureSnapshot.setOnClickListener(v -> binding.camera.takePictureSnapshot());
        binding.chooseImage.setOnClickListener(v -> chooseImage());
        binding.toggleCamera.setOnClickListener(v -> binding.camera.toggleFacing());
        binding.closeBtn.setOnClickListener(v -> finish());
    }

    /** The shot frame: stored privately, then face-checked. */
    void onCaptured(Bitmap bitmap) {
        // The bitmap is not kept here; only the stored file's path continues, and an error just
        // shows its message and leaves the camera open.
        PrivatePhotoInputs.capture(this, bitmap, new PrivatePhotoInputs.Result() {
            @Override
            public void onReady(String photoPath) {
                detect(photoPath);
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(CameraActivity.this, message);
            }
        });
    }

    /**
     * Shared by the camera and album paths. On success it opens the preview with the path
     * detection returns, which can differ from the input, and does not finish, so Back returns to
     * the camera.
     */
    private void detect(String path) {
        new FaceDetectManager(this, path).startWithFallback(new FaceDetectManager.DetectBack() {
            @Override
            public void onSuccess(String filePath) {
                Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                intent.putExtra("PICK_IMG", filePath);
                intent.putExtra("SIZE", size);
                startActivity(intent);
            }

            @Override
            public void onFail(String msg) {
                // An empty message means a failure is dropped silently, with no toast.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(CameraActivity.this, msg);
                }
            }
        });
    }

    /**
     * When permission is missing, the gallery is opened later from onRequestPermissionsResult if
     * the user grants it.
     */
    private void chooseImage() {
        if (PermissionHelper.isStoragePermissionGranted(this)) {
            openGallery();
        } else {
            PermissionHelper.requestStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request may have gone out under either code, so both are handled here; results for
        // any other code are ignored.
        if (requestCode == PermissionHelper.REQUEST_CODE_STORAGE || requestCode == PermissionHelper.REQUEST_CODE_MEDIA_IMAGES) {
            if (PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
                openGallery();
            } else {
                // On denial only a long toast appears and the gallery is not opened.
                ToastUtils.showLong("请允许获取相关授权");
            }
        }
    }

    /**
     * Single-image pick with the camera tile hidden; the result arrives asynchronously in
     * onResult.
     */
    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.Companion.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // A null or empty result shows a short toast and skips detection.
                        if (result == null || result.isEmpty()) {
                            ToastUtils.showShort("未获取到照片，请重新选择");
                            return;
                        }
                        // Only the first item matters, since at most one can be picked; an empty
                        // getPath falls back to getRealPath.
                        String path = result.get(0).getPath();
                        detect(TextUtils.isEmpty(path) ? result.get(0).getRealPath() : path);
                    }

                    // Cancelling the picker does nothing, and the camera stays as it was.
                    @Override
                    public void onCancel() {
                    }
                });
    }
}
