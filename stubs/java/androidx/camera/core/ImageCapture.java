/*
 * Stand-in for the CameraX library (a device), written for this project: the still-capture use
 * case, as far as it is built and bound. No pictures are taken on this machine.
 */
package androidx.camera.core;

import android.util.Size;

public final class ImageCapture extends UseCase {

    private ImageCapture(int targetRotation, Size targetResolution) {
        super(targetRotation, targetResolution);
    }

    public static final class Builder {
        private int targetRotation;
        private Size targetResolution;

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetRotation, targetResolution);
        }
    }
}
