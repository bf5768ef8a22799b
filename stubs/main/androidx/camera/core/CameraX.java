// Stand-in for androidx.camera:camera-core 1.0.0-alpha (CameraX), which no registry here serves;
// only the members the app calls. The camera is a device: see ImageAnalysis for where frames come from.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {

    public enum LensFacing { FRONT, BACK }

    private CameraX() {
    }

    /** Use cases run while the owner is started and are released when it is destroyed. */
    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.bind(lifecycleOwner.getLifecycle());
        }
    }
}
