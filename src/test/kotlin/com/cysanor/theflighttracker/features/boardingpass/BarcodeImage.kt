package com.cysanor.theflighttracker.features.boardingpass

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A 640x480 PNG with text as an Aztec code in its middle, for the camera stand-in to film. */
fun barcodeImage(text: String): File {
    val code = MultiFormatWriter().encode(text, BarcodeFormat.AZTEC, 280, 280)
    val left = (640 - code.width) / 2
    val top = (480 - code.height) / 2
    val picture = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until 480) for (x in 0 until 640) {
        val black = x - left in 0 until code.width && y - top in 0 until code.height && code.get(x - left, y - top)
        picture.setRGB(x, y, if (black) 0 else 0xffffff)
    }
    return File.createTempFile("pass", ".png").also { it.deleteOnExit(); ImageIO.write(picture, "png", it) }
}
