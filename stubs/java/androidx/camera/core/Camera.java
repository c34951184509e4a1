/*
 * Stand-in for the CameraX library (a device), written for this project: a bound camera, with its
 * facts and its controls.
 */
package androidx.camera.core;

public final class Camera {

    private final CameraInfo cameraInfo = new CameraInfo();
    private final CameraControl cameraControl = new CameraControl();

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
