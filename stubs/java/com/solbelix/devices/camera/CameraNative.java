// Stand-in for the native camera library (a V4L2 video-capture wrapper, loaded with
// System.loadLibrary on the device) behind CameraPeripheral. No camera exists here: this one
// makes 640x480 frames of a plain pattern that moves with every frame grabbed.
// The camera ids that exist come from the system property camera.devices (default "0";
// "" = no camera).
package com.solbelix.devices.camera;

import android.graphics.Bitmap;

public final class CameraNative {
    public static final int WIDTH = 640, HEIGHT = 480;
    private static boolean open = false;
    private static int frame = 0;

    private CameraNative() {
    }

    public static int checkDeviceIsExist(int id) {
        for (String s : System.getProperty("camera.devices", "0").split(",")) {
            if (s.trim().equals(String.valueOf(id))) return 0;
        }
        return -1;
    }

    public static synchronized int prepareCamera(int id) {
        open = checkDeviceIsExist(id) >= 0;
        return open ? 0 : -1;
    }

    public static synchronized void stopCamera() {
        open = false;
    }

    public static synchronized int processCamera(int step) {
        if (!open) return -1;
        if (step == 1) frame++;
        return 0;
    }

    public static synchronized void pixeltobmp(Bitmap bmp) {
        if (bmp == null) return;
        int w = Math.min(WIDTH, bmp.getWidth()), h = Math.min(HEIGHT, bmp.getHeight());
        int[] px = new int[w * h];
        int shift = frame * 8;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = (x + shift) & 0xFF, g = (y + shift) & 0xFF, b = ((x ^ y) + shift) & 0xFF;
                px[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
