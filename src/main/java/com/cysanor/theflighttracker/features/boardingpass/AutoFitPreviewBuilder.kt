package com.cysanor.theflighttracker.features.boardingpass

import android.view.TextureView
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig

/**
 * Builds the viewfinder's preview use case, whose output is shown in viewFinder. A caller that
 * sets its own output listener (CameraFragment) takes that over, transform included.
 */
object AutoFitPreviewBuilder {

    fun build(config: PreviewConfig, viewFinder: TextureView): Preview =
        Preview(config).apply {
            setOnPreviewOutputUpdateListener { viewFinder.surfaceTexture = it.surfaceTexture }
        }
}
