// Stand-in for androidx.camera:camera-core 1.0.0-alpha (CameraX), which no registry here serves;
// only the members the app calls.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;

public abstract class UseCase {

    void bind(Lifecycle lifecycle) {
    }
}
