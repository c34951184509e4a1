/*
 * Stand-in for the CameraX library (a device), written for this project: the camera's controls.
 * The torch is accepted and remembered; there is no lamp to switch on this machine.
 */
package androidx.camera.core;

public final class CameraControl {

    private volatile boolean torchEnabled;

    public void enableTorch(boolean torch) {
        torchEnabled = torch;
    }

    /** What the torch was last told. */
    public boolean isTorchEnabled() {
        return torchEnabled;
    }
}
