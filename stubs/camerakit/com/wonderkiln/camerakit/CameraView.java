/*
 * Stand-in for CameraKit's CameraView (no camera here): takes the settings it is given (no lens to
 * apply them to), starts and stops, and a capture delivers as JPEG the image file that the system
 * property camerakit.image names (what the lens would see), or without it a plain grey frame of
 * the view's size.
 */
package com.wonderkiln.camerakit;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class CameraView extends FrameLayout {
    /** The setting naming the image file a capture delivers. */
    public static final String IMAGE_SETTING = "camerakit.image";
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setMethod(int method) {
    }

    public void setCropOutput(boolean cropOutput) {
    }

    public void setPermissions(int permissions) {
    }

    public void setZoom(float zoom) {
    }

    public void setFocus(int focus) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onResume(LifecycleOwner owner) {
        start();
    }

    public void onPause(LifecycleOwner owner) {
        stop();
    }

    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        Bitmap frame = null;
        String file = System.getProperty(IMAGE_SETTING);
        if (file != null) {
            try (FileInputStream in = new FileInputStream(file)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                frame = null;
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        callback.callback(new CameraKitImage(jpeg.toByteArray()));
    }
}
