/*
 * Writes intermediate images as PNG files to a folder when debug mode is on, and writes nothing
 * otherwise. The folder is read from the system property on every call, so setting or clearing the
 * property takes effect at once. The shared counter gives each dump, across all threads, a
 * distinct and increasing prefix.
 */
package com.valdador.barcodereader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug mode is on when the system property barcodereader.debug names a folder. Each dumped image
 * is then written there as a PNG, its name prefixed by a running number.
 */
public class Debug {

	private static final Logger logger = LoggerFactory.getLogger(Debug.class);

	private static final AtomicInteger counter = new AtomicInteger();

	public static boolean isDebugMode() {
		return getDebugDirectory() != null;
	}

	public static void dumpImage(BufferedImage image, String name) {
		File directory = getDebugDirectory();
		if (directory == null) {
			return;
		}
		directory.mkdirs();
		// Characters other than letters, digits, underscore, dot and hyphen become underscores: if
		// this is the fourth dump and it is named "scan/p 1", it is written as "4-scan_p_1.png".
		File file = new File(directory, counter.incrementAndGet() + "-" + name.replaceAll("[^\\w.-]", "_") + ".png");
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			logger.warn("Could not dump image [{}]", file, e);
		}
	}

	public static void dumpImage(BinaryBitmap bitmap, String name) {
		// Checked first so the bitmap is only binarized when the result will be written.
		if (!isDebugMode()) {
			return;
		}
		try {
			dumpImage(MatrixToImageWriter.toBufferedImage(bitmap.getBlackMatrix()), name);
		} catch (NotFoundException e) {
			logger.warn("Could not binarize image [{}]", name, e);
		}
	}

	private static File getDebugDirectory() {
		String directory = System.getProperty("barcodereader.debug");
		return directory == null || directory.isEmpty() ? null : new File(directory);
	}
}
