// Stand-in for androidx.camera:camera-core 1.0.0-alpha (CameraX), which no registry here serves;
// only the members the app calls.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {

    Image getImage();

    int getWidth();

    int getHeight();
}
