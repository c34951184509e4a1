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

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
