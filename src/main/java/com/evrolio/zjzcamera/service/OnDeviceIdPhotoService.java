/*
 * The on-device ID photo service, one per process. Each request reads its image file and runs on
 * one background thread through IDPhotoSDK (built once) or ZJZBeauty; the callback gets onStart,
 * then onSuccess or onError with a message, then onComplete, all on the main thread.
 */
package com.evrolio.zjzcamera.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrolio.zjzcamera.model.NewFaceDetectData;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.gartavan.sdk.zjzcamera.beauty.BeautyParams;
import com.gartavan.sdk.zjzcamera.beauty.ZJZBeauty;
import com.mivania.idphoto.sdk.Face;
import com.mivania.idphoto.sdk.FaceDetectionResult;
import com.mivania.idphoto.sdk.FaceRect;
import com.mivania.idphoto.sdk.IDPhotoResult;
import com.mivania.idphoto.sdk.IDPhotoSDK;
import com.mivania.idphoto.sdk.LayoutResult;
import com.mivania.idphoto.sdk.PaperSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OnDeviceIdPhotoService {
    private static final String TAG = "OnDeviceIdPhoto";
    private static volatile OnDeviceIdPhotoService instance;

    private final Context app;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Built on the worker thread by the first request that needs it. */
    private IDPhotoSDK sdk;

    private OnDeviceIdPhotoService(Context app) {
        this.app = app;
    }

    public static OnDeviceIdPhotoService getInstance(Context context) {
        if (instance == null) {
            synchronized (OnDeviceIdPhotoService.class) {
                if (instance == null) {
                    instance = new OnDeviceIdPhotoService(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void detectFace(String filePath, ApiCallback<NewFaceDetectData> callback) {
        run(callback, () -> {
            FaceDetectionResult result = sdk().detectFaces(read(filePath));
            NewFaceDetectData data = new NewFaceDetectData();
            data.image_path = filePath;
            for (Face face : result.getFaces()) {
                FaceRect rect = face.getRectangle();
                data.face_rectangles.add(new NewFaceDetectData.Rectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
            }
            return data;
        });
    }

    /** The standard cut-out (transparent background) at the size's width x height. */
    public void generateIdPhoto(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        run(callback, () -> standard(sdk().idphoto(read(filePath), picSize.height, picSize.width)));
    }

    /** Crops the picture as it is (no matting) to the size's width x height. */
    public void generateCroppedIdPhoto(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        run(callback, () -> standard(sdk().idphotoCrop(read(filePath), picSize.height, picSize.width)));
    }

    /** A six-inch sheet without crop lines. */
    public void generateLayoutPhoto(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        generateLayoutPhoto(filePath, picSize, PaperSize.SIX_INCH, false, callback);
    }

    /** Copies of the photo in the file, at the size's width x height, on the paper's sheet. */
    public void generateLayoutPhoto(String filePath, PicSize picSize, PaperSize paperSize, boolean cropLine,
                                    ApiCallback<Bitmap> callback) {
        run(callback, () -> {
            LayoutResult result = sdk().generateLayoutPhotos(read(filePath), picSize.height, picSize.width, paperSize, cropLine);
            if (!result.getStatus() || result.getImage() == null) {
                throw new UserMessage("排版失败，请重试");
            }
            return result.getImage();
        });
    }

    /** Writes the bitmap as a PNG to an app-private file and gives its path. */
    public void savePreview(Bitmap bitmap, ApiCallback<String> callback) {
        run(callback, () -> {
            File dir = new File(app.getFilesDir(), "idphoto-preview");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new UserMessage("无法创建预览目录");
            }
            File file = new File(dir, "preview-" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new UserMessage("预览保存失败");
                }
            }
            return file.getAbsolutePath();
        });
    }

    public void applyBeauty(Bitmap bitmap, BeautyParams params, ApiCallback<Bitmap> callback) {
        run(callback, () -> ZJZBeauty.create().processBlocking(bitmap, params));
    }

    private interface Job<T> {
        T run() throws Exception;
    }

    private <T> void run(ApiCallback<T> callback, Job<T> job) {
        main.post(callback::onStart);
        worker.execute(() -> {
            try {
                T result = job.run();
                main.post(() -> {
                    callback.onSuccess(result);
                    callback.onComplete();
                });
            } catch (Throwable error) {
                Log.w(TAG, "request failed", error);
                String message = error instanceof UserMessage ? error.getMessage() : "本地处理失败，请重试";
                main.post(() -> {
                    callback.onError(message);
                    callback.onComplete();
                });
            }
        });
    }

    private synchronized IDPhotoSDK sdk() throws Exception {
        if (sdk == null) {
            sdk = IDPhotoSDK.create(app);
        }
        return sdk;
    }

    private static Bitmap read(String filePath) {
        Bitmap bitmap = filePath == null ? null : BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new UserMessage("图片读取失败，请重新选择照片");
        }
        return bitmap;
    }

    private static Bitmap standard(IDPhotoResult result) {
        if (!result.getSuccess() || result.getStandard() == null) {
            throw new UserMessage("未检测到人脸，请换一张正脸照片");
        }
        return result.getStandard();
    }

    /** A failure whose message is already meant for the user. */
    private static final class UserMessage extends RuntimeException {
        UserMessage(String message) {
            super(message);
        }
    }
}
