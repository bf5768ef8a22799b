// Stand-in for androidx.camera:camera-core 1.0.0-alpha (CameraX), which no registry here serves;
// only the members the app calls.
package androidx.camera.core;

import android.util.Size;

public final class ImageAnalysisConfig {

    private ImageAnalysisConfig() {
    }

    public static final class Builder {

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setImageReaderMode(ImageAnalysis.ImageReaderMode mode) {
            return this;
        }

        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig();
        }
    }
}
