/*
 * Switches the device torch on and off through the camera2 CameraManager for one fixed camera id,
 * and remembers the last state it set. Each call first checks the flash system feature; without
 * it, the call returns false or does nothing. Any exception is printed and the call reports false.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;

import com.ai.photoart.fx.StringDecoder;

public class FlashlightUtils {

    private static Camera camera;
    /**
     * Cached from the application context, so the static field does not keep an activity alive.
     */
    private static CameraManager cameraManager;
    /**
     * Records the last successful request from this class, not the hardware state. Torch changes
     * made elsewhere are not reflected.
     */
    private static boolean torchOn;
    private static boolean torchPaused;

    public static boolean turnOffTorch(Context context) {
        try {
            if (!hasFlash(context)) {
                return false;
            }
            cameraManager = getCameraManager(context);
            cameraManager.setTorchMode(StringDecoder.decode("", ""), false);
            torchOn = false;
            return true;
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
            return false;
        }
    }

    private static CameraManager getCameraManager(Context context) {
        if (cameraManager == null) {
            cameraManager = context.getApplicationContext().getSystemService(CameraManager.class);
        }
        return cameraManager;
    }

    /**
     * Returns the remembered flag, but false on devices without a flash even if the flag is set.
     */
    public static boolean isTorchOn(Context context) {
        try {
            if (!hasFlash(context)) {
                return false;
            }
            return torchOn;
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(StringDecoder.decode("", ""));
    }

    public static boolean turnOnTorch(Context context) {
        try {
            if (!hasFlash(context)) {
                return false;
            }
            cameraManager = getCameraManager(context);
            cameraManager.setTorchMode(StringDecoder.decode("", ""), true);
            torchOn = true;
            return true;
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * torchPaused is cleared before the flash check, so it resets even on devices without a flash.
     */
    public static void releaseTorch(Context context) {
        torchPaused = false;
        try {
            if (!hasFlash(context)) {
                return;
            }
            cameraManager = getCameraManager(context);
            cameraManager.setTorchMode(StringDecoder.decode("", ""), false);
            torchOn = false;
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
        }
    }
}
