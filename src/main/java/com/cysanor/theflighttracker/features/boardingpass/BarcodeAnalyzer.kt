/*
 * Decodes boarding-pass barcodes from camera frames. analyze makes at most one attempt per 100 ms
 * and crops the centre of the luminance plane. It decodes that crop with ZXing as delivered, then
 * retries it rotated 90 degrees. On the first result in one of the four accepted formats, it
 * passes the text to Parser, stamps the format, hands the result to cameraCallback and sets
 * scanned, so every later frame is ignored. The extension helpers turn an Image's plane 0 into a
 * PlanarYUVLuminanceSource, optionally rotated, and then into a BinaryBitmap.
 */
package com.cysanor.theflighttracker.features.boardingpass

import android.graphics.Rect
import android.media.Image

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

import java.util.concurrent.TimeUnit

import kotlin.math.min

class BarcodeAnalyzer(val cameraCallback: CameraCallback) : ImageAnalysis.Analyzer {

    private var LAST_DEBUG_TIMESTAMP = 0L
    private var lastAnalyzedTimestamp = 0L
    /**
     * Once set after an accepted decode, it stops all further analysis and callbacks.
     */
    private var scanned = false

    private val reader = MultiFormatReader()
    val decodeFormats = listOf(
        BarcodeFormat.AZTEC,
        BarcodeFormat.PDF_417,
        BarcodeFormat.QR_CODE,
        BarcodeFormat.DATA_MATRIX
    )
    /**
     * POSSIBLE_FORMATS limits the reader to these four formats, and TRY_HARDER gives up speed for
     * accuracy.
     */
    val hintMap = mapOf(DecodeHintType.POSSIBLE_FORMATS to decodeFormats, DecodeHintType.TRY_HARDER to true)

    init {
        // The hints are set once, because decodeWithState reuses the stored hints, whereas ZXing's
        // plain decode would reset them.
        reader.setHints(hintMap)
    }

    override fun analyze(image: ImageProxy?, rotationDegrees: Int) {
        if (scanned) return

        // The timestamp is updated even when the frame is unusable, so a null image still uses up
        // the 100 ms slot.
        val cadenceReached = System.currentTimeMillis() - lastAnalyzedTimestamp >= TimeUnit.MILLISECONDS.toMillis(100)

        if (cadenceReached && !scanned) {
            lastAnalyzedTimestamp = System.currentTimeMillis()
            if (image?.image == null) return

            // For a 640x480 frame: side 384, giving a rect of left 128, top 48, right 588 and
            // bottom 432. That is 460 wide, because the right edge extends 0.7 of the side instead
            // of 0.5.
            val minProportion = min(image.width, image.height)
            val frameHeightProportion = minProportion * 0.8f
            val cropRect = Rect(
                ((image.width * 0.5f) - (frameHeightProportion * 0.5f)).toInt(),
                ((image.height * 0.5f) - (frameHeightProportion * 0.5f)).toInt(),
                ((image.width * 0.5f) + (frameHeightProportion * 0.7f)).toInt(),
                ((image.height * 0.5f) + (frameHeightProportion * 0.5f)).toInt()
            )

            // Try the frame as delivered first.
            val binaryBitmap = image.image?.toPlanarYUVLuminanceSource(cropRect, false)?.toBinaryBitmap()
            // This is null when the luminance helper catches an exception, and then no attempt is
            // made on this frame.
            if (binaryBitmap != null) {
                try {
                    // This throws when no barcode is found, which leads to the rotated retry
                    // below.
                    val result = reader.decodeWithState(binaryBitmap)
                    if (decodeFormats.contains(result.barcodeFormat)) {
                        scanned = true
                        val mapBoardingPassInfo = Parser().parse(result.text)
                        mapBoardingPassInfo.barcodeFormat = result.barcodeFormat
                        cameraCallback.codeCaptured(mapBoardingPassInfo)
                    }
                } catch (iae: Exception) {
                    try {
                        // Retry with the frame rotated.
                        val binaryBitmap = image.image!!.toPlanarYUVLuminanceSource(cropRect, true)!!.toBinaryBitmap()
                        val result = reader.decodeWithState(binaryBitmap)
                        if (decodeFormats.contains(result.barcodeFormat)) {
                            scanned = true
                            val mapBoardingPassInfo = Parser().parse(result.text)
                            mapBoardingPassInfo.barcodeFormat = result.barcodeFormat
                            cameraCallback.codeCaptured(mapBoardingPassInfo)
                        }
                    } catch (iae: Exception) {
                        // The frame is dropped, and the next frame after the cadence tries again.
                        scanned = false
                        return
                    }
                }
            }
        }
    }

    fun Image.toPlanarYUVLuminanceSource(cropRect: Rect? = null, rotate: Boolean = false): PlanarYUVLuminanceSource? {
        return try {
            // This copies width*height bytes of plane 0. The rewind matters because the rotated
            // retry reads the same Image again, after the first read has used up the buffer.
            val bArray = ByteArray(width * height)
            if (planes[0].buffer.remaining() == 0) planes[0].buffer.rewind()
            planes[0].buffer.get(bArray)
            val bArrayAligned = if (rotate) bArray.rotateByteArray(width, height) else bArray
            PlanarYUVLuminanceSource(
                bArrayAligned,
                if (rotate) height else width,
                if (rotate) width else height,
                if (rotate) cropRect?.top ?: 0 else cropRect?.left ?: 0,
                if (rotate) cropRect?.left ?: 0 else cropRect?.top ?: 0,
                (if (rotate) cropRect?.height() ?: height else cropRect?.width() ?: width),
                (if (rotate) cropRect?.width() ?: width else cropRect?.height() ?: height),
                false
            )
        } catch (exception: Exception) {
            null
        }
    }

    fun PlanarYUVLuminanceSource.toBinaryBitmap() = BinaryBitmap(HybridBinarizer(this))

    /**
     * Rotates clockwise by reading each source column bottom to top. For example, a 3x2 input
     * "abc/def" becomes the 2x3 output "da/eb/fc".
     */
    fun ByteArray.rotateByteArray(imageWidth: Int, imageHeight: Int): ByteArray {
        val bArrayRotated = ByteArray(imageWidth * imageHeight)
        var i = 0
        for (x in 0 until imageWidth) {
            for (y in imageHeight - 1 downTo 0) {
                bArrayRotated[i] = this[y * imageWidth + x]
                i++
            }
        }
        return bArrayRotated
    }
}
