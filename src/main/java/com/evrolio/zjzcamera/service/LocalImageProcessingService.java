/*
 * Routes ID photo, layout photo and crop requests to the on-device service from LocalPhotoRuntime,
 * passing each callback straight through. Every method throws IllegalStateException if the runtime
 * has not been initialized.
 */
package com.evrolio.zjzcamera.service;

import android.graphics.Bitmap;

import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.callback.ApiCallback;

/**
 * Facade routing all image processing to the local SDK implementation.
 */
public final class LocalImageProcessingService {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final LocalImageProcessingService INSTANCE = new LocalImageProcessingService();

    public static LocalImageProcessingService getInstance() {
        return INSTANCE;
    }

    public void processIdPhoto(String imagePath, PicSize picSize,
                               ApiCallback<Bitmap> callback) {
        LocalPhotoRuntime.sdk().generateIdPhoto(imagePath, picSize, callback);
    }

    public void processLayoutPhoto(String imagePath, PicSize picSize,
                                   ApiCallback<Bitmap> callback) {
        LocalPhotoRuntime.sdk().generateLayoutPhoto(imagePath, picSize, callback);
    }

    public void formatImage(String imagePath, PicSize picSize,
                            Bitmap directCropped, int adjustLeft, int adjustTop,
                            ApiCallback<Bitmap> callback) {
        // Only the path, size and callback are passed to the crop call.
        LocalPhotoRuntime.sdk().generateCroppedIdPhoto(imagePath, picSize, callback);
    }
}
