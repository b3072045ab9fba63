package host;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the phone's camera and the display surface its preview is shown on, which this machine lacks (the
 * scanner library, me.dm7.barcodescanner, drives them through android.hardware.Camera and a SurfaceView). The
 * camera "sees" the image file named by the setting stacks.camera.image (a PNG; none set: it sees nothing): it
 * offers the image's size as its one preview size and, while previewing, hands each one-shot preview callback a
 * frame of that image (grey levels as the Y plane of an NV21 frame, as a camera does) 100 ms after it was asked,
 * on the main thread. It is a back camera mounted upright (orientation 0), so the frame needs no turning. The
 * display surface comes up when the view is attached, as a window's does (surfaceCreated, then surfaceChanged).
 * Robolectric shadows, registered for every run and test in src/test/resources/robolectric.properties.
 */
public class CameraStandIn {

    /** The setting naming the image the camera sees. */
    public static final String IMAGE_SETTING = "stacks.camera.image";

    /**
     * This is the delay between a one-shot callback being set, or preview starting, and its frame
     * arriving.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    private CameraStandIn() {
    }

    /** The camera: Robolectric's camera, with a lens. */
    @Implements(Camera.class)
    public static class ShadowImageCamera extends ShadowCamera {

        @RealObject
        private Camera camera;
        private Camera.PreviewCallback oneShot;
        private final Handler main = new Handler(Looper.getMainLooper());

        @Implementation
        protected static int getNumberOfCameras() {
            return 1;
        }

        @Implementation
        protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 0;
            info.canDisableShutterSound = true;
        }

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            BufferedImage image = image();
            if (image != null) {
                String size = image.getWidth() + "x" + image.getHeight();
                // The preview size is reset only when the offered list does not already name this
                // image's size, so a size set later is not overwritten on every read.
                if (!size.equals(parameters.get("preview-size-values"))) {
                    parameters.set("preview-size-values", size);
                    parameters.setPreviewSize(image.getWidth(), image.getHeight());
                }
            }
            return parameters;
        }

        @Override
        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            oneShot = callback;
            // A callback set before preview starts gets no frame here; startPreview schedules one
            // for it instead.
            if (callback != null && isPreviewing()) {
                scheduleFrame();
            }
        }

        @Override
        @Implementation
        protected void startPreview() {
            super.startPreview();
            if (oneShot != null) {
                scheduleFrame();
            }
        }

        private void scheduleFrame() {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback is read when the delay ends, not when it was scheduled. A
                    // cleared callback, a stopped preview or a released camera drops the frame.
                    Camera.PreviewCallback callback = oneShot;
                    if (callback == null || !isPreviewing() || isReleased()) {
                        return;
                    }
                    // The size is read at delivery, so the frame matches the parameters in force
                    // at that moment.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    byte[] frame = frame(size.width, size.height);
                    // With no image, no frame is sent and the callback stays set, waiting.
                    if (frame == null) {
                        return;
                    }
                    // The callback is dropped before it is called, so a new one-shot callback set
                    // from inside onPreviewFrame is kept.
                    oneShot = null;
                    clearPreviewCallback();
                    callback.onPreviewFrame(frame, camera);
                }
            }, FRAME_INTERVAL_MS);
        }

        /** A one-shot callback is called once, then dropped. */
        private void clearPreviewCallback() {
            super.setOneShotPreviewCallback(null);
        }

        /** The image as an NV21 frame of the preview size (scaled to it if they differ); null: nothing to see. */
        private static byte[] frame(int width, int height) {
            BufferedImage image = image();
            if (image == null) {
                return null;
            }
            // NV21 is a full-size Y plane followed by interleaved V/U at half resolution, rounded
            // up. For 640x480 that is 307200 + 2*320*240 = 460800 bytes; for 3x3 it is 9 + 2*2*2 =
            // 17.
            byte[] frame = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
            for (int y = 0; y < height; y++) {
                // This is nearest-neighbour scaling by integer division. Because y < height, the
                // source row stays below the image height.
                int sy = y * image.getHeight() / height;
                for (int x = 0; x < width; x++) {
                    int argb = image.getRGB(x * image.getWidth() / width, sy);
                    int alpha = argb >>> 24;
                    // Transparent parts show the white behind them.
                    int r = blend((argb >> 16) & 0xFF, alpha);
                    int g = blend((argb >> 8) & 0xFF, alpha);
                    int b = blend(argb & 0xFF, alpha);
                    // The weights sum to 1000, so the grey level stays within 0..255. Values above
                    // 127 wrap to negative bytes, which NV21 reads as unsigned.
                    frame[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
                }
            }
            for (int i = width * height; i < frame.length; i++) {
                // A value of 128 in both chroma bytes means no colour, so the frame is grey.
                frame[i] = (byte) 128;
            }
            return frame;
        }

        private static int blend(int channel, int alpha) {
            // This blends over white. Alpha 255 keeps the channel and alpha 0 gives 255. For
            // example, channel 0 at alpha 128 gives 255*127/255 = 127.
            return (channel * alpha + 255 * (255 - alpha)) / 255;
        }

        /**
         * The file is read on every call, so a changed setting takes effect at once. A format
         * ImageIO cannot read yields null, which means nothing to see.
         */
        private static BufferedImage image() {
            String path = System.getProperty(IMAGE_SETTING);
            if (path == null || path.isEmpty()) {
                return null;
            }
            try {
                return ImageIO.read(new File(path));
            } catch (IOException e) {
                throw new IllegalStateException("camera image unreadable: " + path, e);
            }
        }
    }

    /** The display surface of a SurfaceView (the camera preview): it exists once the view is in a window. */
    @Implements(SurfaceView.class)
    public static class ShadowDisplaySurfaceView extends ShadowSurfaceView {

        @RealObject
        private SurfaceView view;
        /**
         * getHolder and getFakeSurfaceHolder return the same holder, so callbacks registered
         * through either one are the ones called.
         */
        private final SurfaceHolderWithSurface holder = new SurfaceHolderWithSurface();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            // This is posted so it runs after attachment finishes. If the view has left its window
            // by then, nothing is reported.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (view.getWindowToken() == null) {
                        return;
                    }
                    // Copies let callbacks add or remove themselves while being called. Every
                    // callback gets surfaceCreated before any gets surfaceChanged.
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                    }
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
                    }
                }
            });
        }
    }

    /** Robolectric's holder, with the surface a window gives it. */
    public static class SurfaceHolderWithSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * One surface per holder: every call returns the same object.
         */
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
