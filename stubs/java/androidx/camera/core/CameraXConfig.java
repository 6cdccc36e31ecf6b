/* Stand-in for CameraX's CameraXConfig (camera-core, not served where this build gets its libraries):
 * the configuration the app hands to CameraX, naming the camera implementation. */
package androidx.camera.core;

public final class CameraXConfig {
    private final String mImplementation;

    public CameraXConfig(String implementation) {
        mImplementation = implementation;
    }

    /** Implemented by the application to configure CameraX. */
    public interface Provider {
        CameraXConfig getCameraXConfig();
    }
}
