/*
 * Stand-in for the CameraX library (a device), written for this project: the common base of the
 * use cases that a camera is bound with.
 */
package androidx.camera.core;

public abstract class UseCase {

    UseCase() {
    }
}
