// Stands in for the phone's cameras: a back camera (id 0) and a front camera (id 1), whose
// android.hardware.Camera answers through ShadowPhoneCamera.
package host;

import android.hardware.Camera;
import org.robolectric.shadows.ShadowCamera;

public class PhoneCameras {
    public static String start() {
        ShadowCamera.clearCameraInfo();
        add(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        add(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        return null;
    }

    private static void add(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
