/*
 * Face detection for a screen: hands the request to IdPhotoManager, which runs it on the device
 * through OnDeviceIdPhotoService with a callback bound to the activity.
 */
package com.evrolio.zjzcamera.service;

import android.app.Activity;

import com.evrolio.zjzcamera.model.NewFaceDetectData;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.evrolio.zjzcamera.service.mgr.IdPhotoManager;

public final class FaceDetectionService {
    private static final FaceDetectionService INSTANCE = new FaceDetectionService();

    private FaceDetectionService() {
    }

    public static FaceDetectionService getInstance() {
        return INSTANCE;
    }

    public void detectFace(Activity context, String path, ApiCallback<NewFaceDetectData> callback) {
        IdPhotoManager.getInstance().detectFace(context, path, callback);
    }
}
