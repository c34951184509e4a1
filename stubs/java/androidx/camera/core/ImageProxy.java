/*
 * Stand-in for the CameraX library (a device), written for this project: one camera frame as an
 * analyzer receives it.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {

    Image getImage();

    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    void close();
}
