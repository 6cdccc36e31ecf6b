/* Stand-in for CameraX's Camera2Config (camera-camera2, not served where this build gets its
 * libraries): the configuration of the Camera2 implementation. */
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public final class Camera2Config {
    private Camera2Config() {
    }

    public static CameraXConfig defaultConfig() {
        return new CameraXConfig("camera2");
    }
}
