/*
 * Stand-in for the CameraX library (a device), written for this project: facts about the camera.
 * The stand-in camera has a torch.
 */
package androidx.camera.core;

public final class CameraInfo {

    public boolean hasFlashUnit() {
        return true;
    }
}
