package com.valdador.barcodereader.file;

/**
 * Scale and JPEG compression a destination's PDFs are resized with.
 */
public class Resize {

    private final float scale;
    private final float compression;

    public Resize(float scale, float compression) {
        this.scale = scale;
        this.compression = compression;
    }

    public float getScale() {
        return scale;
    }

    public float getCompression() {
        return compression;
    }
}
