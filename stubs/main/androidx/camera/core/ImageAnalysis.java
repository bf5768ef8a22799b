// Stand-in for androidx.camera:camera-core 1.0.0-alpha (CameraX), which no registry here serves;
// only the members the app calls. The camera is a device: this one films the image file that the
// system property "camera.image" names (a barcode PNG, for instance). While the lifecycle is
// started the analyzer gets a frame whenever it is idle, as with ACQUIRE_LATEST_IMAGE, at most 30
// a second: a YUV image of the picture's size whose luminance plane holds the picture. Without the
// property the camera sees nothing.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;

public class ImageAnalysis extends UseCase {

    public static final String IMAGE_PROPERTY = "camera.image";

    public enum ImageReaderMode { ACQUIRE_LATEST_IMAGE }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }

    private final AtomicBoolean analyzing = new AtomicBoolean();
    private Executor executor;
    private Analyzer analyzer;
    private Timer timer;

    /**
     * The config is ignored here, so frames always have the picture's own size; in CameraX the
     * config sets the target resolution and reader mode.
     */
    public ImageAnalysis(ImageAnalysisConfig config) {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    void bind(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                start();
            } else if (event == Lifecycle.Event.ON_STOP && timer != null) {
                timer.cancel();
                timer = null;
            }
        });
    }

    private void start() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || timer != null) {
            return;
        }
        BufferedImage picture;
        try {
            picture = ImageIO.read(new File(path));
        } catch (IOException e) {
            throw new IllegalStateException("Camera image " + path + " can't be read", e);
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                luminance[y * width + x] = (byte) ((299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000);
            }
        }
        timer = new Timer("camera", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (analyzer != null && analyzing.compareAndSet(false, true)) {
                    Frame frame = new Frame(width, height, luminance);
                    executor.execute(() -> {
                        try {
                            // The rotation passed here is always 0, while CameraX reports the
                            // rotation for the device's orientation.
                            analyzer.analyze(frame, 0);
                        } finally {
                            analyzing.set(false);
                        }
                    });
                }
            }
        }, 0, 33);
    }

    private static final class Frame extends Image implements ImageProxy {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        Frame(int width, int height, byte[] luminance) {
            this.width = width;
            this.height = height;
            ByteBuffer buffer = ByteBuffer.wrap(luminance).asReadOnlyBuffer();
            // Only the luminance plane is given; an Android YUV_420_888 image has three planes (Y,
            // U and V), so reading planes[1] or planes[2] throws here.
            planes = new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return width;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }

        @Override
        public Image getImage() {
            return this;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
