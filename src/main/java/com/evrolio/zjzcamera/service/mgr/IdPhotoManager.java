/*
 * Single entry point that routes ID photo requests to one of three backends. Context-taking
 * methods go to OnDeviceIdPhotoService, wrapping the caller's callback with
 * LocalPhotoRuntime.callback bound to that context; generateIdPhoto and the three-argument
 * generateLayoutPhoto go to LocalPhotoRuntime.sdk() with the callback passed as is; the
 * layout-config and paper-size variants go to LayoutPhotoService. Several methods are plain
 * aliases that forward to another method here. The manager holds no state, so calls are
 * independent.
 */
package com.evrolio.zjzcamera.service.mgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.evrolio.zjzcamera.model.NewFaceDetectData;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.LayoutPhotoService;
import com.evrolio.zjzcamera.service.LocalPhotoRuntime;
import com.evrolio.zjzcamera.service.OnDeviceIdPhotoService;
import com.evrolio.zjzcamera.service.callback.ApiCallback;

public final class IdPhotoManager {
    /**
     * Created eagerly at class load; there are no fields, so sharing it is only a convenience.
     */
    private static final IdPhotoManager INSTANCE = new IdPhotoManager();

    public static IdPhotoManager getInstance() {
        return INSTANCE;
    }

    public void detectFace(Context context, String filePath, ApiCallback<NewFaceDetectData> callback) {
        // The raw callback never reaches the service; it gets the wrapper built from the context.
        OnDeviceIdPhotoService.getInstance(context).detectFace(filePath, LocalPhotoRuntime.callback(context, callback));
    }
    /**
     * Same call as detectFace; no separate route is taken.
     */
    public void detectFaceWithFallback(Context context, String filePath, ApiCallback<NewFaceDetectData> callback) { detectFace(context, filePath, callback); }
    public void generateIdPhoto(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        // No context is involved, so the callback reaches the sdk unwrapped, unlike the
        // context-taking methods.
        LocalPhotoRuntime.sdk().generateIdPhoto(filePath, picSize, callback);
    }
    public void generateIdPhotoWithFallback(Context context, String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        OnDeviceIdPhotoService.getInstance(context).generateIdPhoto(filePath, picSize, LocalPhotoRuntime.callback(context, callback));
    }
    /**
     * Same as generateIdPhotoWithFallback.
     */
    public void generateIdPhotoWithFallbackOrigin(Context context, String filePath, PicSize picSize, ApiCallback<Bitmap> callback) { generateIdPhotoWithFallback(context, filePath, picSize, callback); }
    public void generateCroppedIdPhoto(Activity activity, String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        OnDeviceIdPhotoService.getInstance(activity).generateCroppedIdPhoto(filePath, picSize, LocalPhotoRuntime.callback(activity, callback));
    }
    public void generateLayoutPhoto(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        LocalPhotoRuntime.sdk().generateLayoutPhoto(filePath, picSize, callback);
    }
    /**
     * Same as the three-argument generateLayoutPhoto.
     */
    public void generateLayoutPreview(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) { generateLayoutPhoto(filePath, picSize, callback); }
    public void generateLayoutPhoto(
            String filePath, PicSize picSize, LayoutPhotoService.LayoutConfig layoutConfig, ApiCallback<Bitmap> callback) {
        LayoutPhotoService.getInstance().generateLayoutPhoto(filePath, picSize, layoutConfig, callback);
    }
    public void generateLayoutPhotoWithFallback(
            Context context, String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        OnDeviceIdPhotoService.getInstance(context).generateLayoutPhoto(filePath, picSize, LocalPhotoRuntime.callback(context, callback));
    }
    public void generateLayoutPhotoWithPaperSize(
            String filePath, PicSize picSize, String paperSize, boolean cropLine, ApiCallback<Bitmap> callback) {
        // The service takes cropLine before paperSize, the reverse of this method's parameters.
        LayoutPhotoService.getInstance().generateLayoutPhotoWithPaperSize(filePath, picSize, cropLine, paperSize, callback);
    }
    public void generate6InchLayoutPhoto(
            String filePath, PicSize picSize, boolean cropLine, ApiCallback<Bitmap> callback) {
        LayoutPhotoService.getInstance().generate6InchLayoutPhoto(filePath, picSize, cropLine, callback);
    }
    public void generateA4LayoutPhoto(String filePath, PicSize picSize, ApiCallback<Bitmap> callback) {
        LayoutPhotoService.getInstance().generateA4LayoutPhoto(filePath, picSize, callback);
    }
}
