// Stands in for the phone's camera hardware behind android.hardware.Camera: takePicture answers with a
// real JPEG of the picture size; a running preview hands NV21 frames of the preview size to the
// preview callback on the main looper at about 15 fps.
package host;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    @RealObject private Camera camera;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Camera.PreviewCallback callback;
    private int tick;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] data = new byte[size.width * size.height * 3 / 2];
            if (callback != null) callback.onPreviewFrame(nv21(data, size, tick++), camera);
            main.postDelayed(this, 66);
        }
    };

    private static byte[] nv21(byte[] data, Camera.Size size, int tick) { // a moving grey gradient
        int pixels = size.width * size.height;
        for (int i = 0; i < pixels; i++) data[i] = (byte) (i % size.width + i / size.width + tick * 4);
        Arrays.fill(data, pixels, pixels * 3 / 2, (byte) 128);
        return data;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        callback = cb;
    }

    @Implementation
    protected void startPreview() {
        if (!isPreviewing()) main.post(frame);
        super.startPreview();
    }

    @Implementation
    protected void stopPreview() {
        main.removeCallbacks(frame);
        super.stopPreview();
    }

    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = camera.getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21(new byte[size.width * size.height * 3 / 2], size, 0), ImageFormat.NV21,
                size.width, size.height, null).compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
        // The shutter, raw and postview callbacks are never called, and the JPEG arrives before
        // this call returns; android.hardware.Camera calls the shutter callback at the moment of
        // capture and hands over the JPEG later.
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
