/*
 * Stand-in for the CameraX library (a device), written for this project: the preview use case.
 * It accepts the surface provider it is given; no camera frames come on this machine.
 */
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {

    /** What shows the preview (PreviewView gives one). */
    public interface SurfaceProvider {
    }

    private Preview(int targetRotation, Size targetResolution) {
        super(targetRotation, targetResolution);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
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

        public Preview build() {
            return new Preview(targetRotation, targetResolution);
        }
    }
}
