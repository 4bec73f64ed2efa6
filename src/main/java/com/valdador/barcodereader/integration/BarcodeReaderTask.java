package com.valdador.barcodereader.integration;

import com.valdador.barcodereader.BarcodeReader;
import com.valdador.barcodereader.config.ConfigurationReader;

/**
 * One pass of the barcode reader over the configuration at the given path.
 */
public class BarcodeReaderTask {

	public static void readBarcodes(String configPath) {
		BarcodeReader barcodeReader;
		try {
			barcodeReader = new BarcodeReader(ConfigurationReader.read(configPath));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read configuration [" + configPath + "]", e);
		}
		try {
			barcodeReader.start();
		} finally {
			barcodeReader.stop();
		}
	}
}
