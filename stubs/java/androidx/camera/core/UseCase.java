/*
 * Stand-in for the CameraX library (a device), written for this project: the common base of the
 * use cases that a camera is bound with. It keeps the target settings it was built with.
 */
package androidx.camera.core;

import android.util.Size;

public abstract class UseCase {

    final int targetRotation;
    final Size targetResolution;

    UseCase(int targetRotation, Size targetResolution) {
        this.targetRotation = targetRotation;
        this.targetResolution = targetResolution;
    }
}
