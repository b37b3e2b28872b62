/*
 * Runs a face check on one image for an Activity and reports the outcome through DetectBack.
 * startWithFallback stores the listener and passes the path to PrivatePhotoInputs.prepare, whose
 * ready path goes to doDetect, which calls FaceDetectionService and shows a loading tip while the
 * request runs. A valid detection whose first face rectangle is valid then goes through
 * validateFaceQuality, and any quality message opens a yes/no dialog instead of reporting
 * directly. The tipDialog field is shared between the request callbacks and a lifecycle observer
 * that dismisses it when the Activity is destroyed.
 */
package com.evrolio.zjzcamera.service.mgr;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evrolio.zjzcamera.model.NewFaceDetectData;
import com.evrolio.zjzcamera.service.FaceDetectionService;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.evrolio.zjzcamera.utils.PrivatePhotoInputs;
import com.evrolio.zjzcamera.v2.util.ToastUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;

public class FaceDetectManager {
    public interface DetectBack {
        void onFail(String msg);

        void onSuccess(String filePath);
    }
    /**
     * Replaced on every startWithFallback call, so overlapping runs on one instance all report to
     * the most recent listener.
     */
    private DetectBack detectBack;

    /**
     * 上下文对象
     */
    private Activity context;

    /**
     * 文件路径
     */
    private final String filePath;

    /**
     * 提示对话框
     */
    QMUITipDialog tipDialog;


    /**
     * 构造函数，初始化所有必要的参数
     * @param context 上下文对象
     * @param filePath 图片文件路径
     */
    public FaceDetectManager(Activity context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        // The destroy-time dismissal is registered only for LifecycleOwner activities; for other
        // activities the tip dialog is left to the request callbacks.
        if(context instanceof LifecycleOwner){
            Lifecycle lifecycle = ((LifecycleOwner) context).getLifecycle();
            lifecycle.addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void releaseDialog() {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                        tipDialog = null;
                    }
                    // The observer removes itself after the first destroy event, so it runs at
                    // most once.
                    lifecycle.removeObserver(this);
                }
            });
        }
    }

    /**
     * 开始人脸检测流程
     */
    public void startWithFallback(DetectBack detectBack) {
        this.detectBack = detectBack;
        // Checks the constructor's filePath; null or empty fails at once without calling prepare
        // or the detection service.
        if (TextUtils.isEmpty(filePath)) {
            if (detectBack != null) {
                detectBack.onFail("图片路径为空");
            }
            return;
        }
        PrivatePhotoInputs.prepare(context, filePath, new PrivatePhotoInputs.Result() {
            @Override
            public void onReady(String path) {
                // The path prepare hands back, not filePath, is the file sent for detection.
                doDetect(new File(path));
            }

            @Override
            public void onError(String message) {
                if (detectBack != null) detectBack.onFail(message);
            }
        });
    }

    private void doDetect(File file) {
        FaceDetectionService.getInstance().detectFace(context, file.getAbsolutePath(), new ApiCallback<NewFaceDetectData>() {
            @Override
            public void onStart() {
                // The tip dialog exists only once the service calls onStart; the success and error
                // paths null-check it for that reason.
                QMUITipDialog.Builder builder = new QMUITipDialog.Builder(context);
                tipDialog = builder.setTipWord("人脸检测中...").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
                tipDialog.show();
            }

            @Override
            public void onSuccess(NewFaceDetectData faceData) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                // When the service returns no image_path, the original filePath is reported, not
                // the prepared path given to doDetect.
                String processedFilePath = (faceData.image_path != null) ? faceData.image_path : filePath;
                handleFaceDetectResult(faceData, processedFilePath);
            }

            @Override
            public void onError(String error) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                if (detectBack != null) {
                    detectBack.onFail(error);
                }
            }
        });
    }

    /**
     * 处理人脸检测结果
     * @param faceData 检测结果数据
     * @param processedFilePath 处理后的文件路径
     */
    private void handleFaceDetectResult( NewFaceDetectData faceData, String processedFilePath) {
        // Three outcomes: no valid detection, an invalid first rectangle, or a rectangle that goes
        // on to the quality check.
        if (faceData.isValid()) {
            // 人脸检测成功
            NewFaceDetectData.Rectangle faceRect = faceData.getFirstFaceRectangle();
            if (faceRect != null && faceRect.isValid()) {
                // 验证人脸质量
                String validationMessage = validateFaceQuality(faceRect);
                // An empty message from validateFaceQuality means every check passed.
                if (TextUtils.isEmpty(validationMessage)){
                    // 人脸质量合格，直接处理结果
                    if (detectBack != null) {
                        detectBack.onSuccess(processedFilePath);
                    }
                } else {
                    // 人脸质量有问题，询问是否重新操作
                    new QMUIDialog.MessageDialogBuilder(context)
                            .addAction("是", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    if (detectBack != null) {
                                        detectBack.onFail("");
                                    }
                                }
                            })
                            .addAction("否", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    if (detectBack != null) {
                                        detectBack.onSuccess(processedFilePath);
                                    }
                                }
                            })
                            .setMessage(validationMessage + "是否继续重新操作?").create().show();
                }
            }else {
                // Both a toast and onFail are issued with the same text.
                ToastUtil.showToast(context, "人脸区域无效");
                if (detectBack != null) {
                    detectBack.onFail("人脸区域无效");
                }
            }
        } else {
            // 没有检测到人脸
            ToastUtil.showToast(context, "没有检测到人脸");
            if (detectBack != null) {
                detectBack.onFail("没有检测到人脸");
            }
        }
    }

    /**
     * 验证人脸质量
     * 检查人脸的尺寸、比例和合理性
     * @return 质量问题描述，如果质量合格则返回空字符串
     */
    private String validateFaceQuality(NewFaceDetectData.Rectangle faceRect) {
        // Checks run in order and the first failure wins: 80x200 reports "too small" even though
        // its 0.4 ratio would also fail, while 120x200 passes size and ratio (0.6) but fails if
        // left is 30.
        int width = faceRect.width;
        int height = faceRect.height;
        
        // 检查人脸尺寸是否过小
        if (width < 100 || height < 100) {
            return "人脸区域过小，建议靠近拍摄";
        }
        
        // 检查人脸比例是否合理（宽高比）
        double aspectRatio = (double) width / height;
        if (aspectRatio < 0.5 || aspectRatio > 1.2) {
            return "人脸比例异常，请调整拍摄角度";
        }
        
        // 检查人脸是否在图片边缘
        if (faceRect.left < 50 || faceRect.top < 50) {
            return "人脸过于靠近边缘，请调整拍摄位置";
        }

        return "";
    }
}
