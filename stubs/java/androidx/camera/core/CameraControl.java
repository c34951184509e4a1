/*
 * Stand-in for the CameraX library (a device), written for this project: the camera's controls.
 * The torch is accepted; there is no lamp to switch on this machine.
 */
package androidx.camera.core;

public final class CameraControl {

    public void enableTorch(boolean torch) {
    }
}
