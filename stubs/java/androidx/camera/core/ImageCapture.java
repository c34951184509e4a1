/*
 * Stand-in for the CameraX library (a device), written for this project: the still-capture use
 * case, as far as it is built and bound. No pictures are taken on this machine.
 */
package androidx.camera.core;

import android.util.Size;

public final class ImageCapture extends UseCase {

    private ImageCapture() {
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
