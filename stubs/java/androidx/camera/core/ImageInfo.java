/*
 * Stand-in for the CameraX library (a device), written for this project: facts about one frame.
 */
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
