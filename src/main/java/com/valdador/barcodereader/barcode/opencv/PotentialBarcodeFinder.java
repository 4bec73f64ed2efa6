/*
 * Finds regions of a page image that may hold barcodes and returns them as cropped, rescaled and
 * possibly rotated BufferedImages. find converts the page to 8-bit gray, copies it into a
 * single-channel Mat and turns landscape pages to portrait. It then runs morphology, thresholding
 * and erosion on a clone to get contours, keeps large enough ones as padded bounding rectangles,
 * adds unions of horizontally adjacent rectangles, and crops every rectangle from the unfiltered
 * Mat. The public static tuning fields are read on every call, and each stage is dumped as an
 * image in debug mode.
 */
package com.valdador.barcodereader.barcode.opencv;

import com.valdador.barcodereader.Debug;
import com.valdador.barcodereader.barcode.BarcodeType;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PotentialBarcodeFinder {

    /**
     * THRESH_TOZERO level: pixels at or below it become 0 and brighter pixels keep their value.
     */
    public static int codesDetectionSensitivity = 90;
    /**
     * Largest horizontal gap, in pixels, between facing edges of two rectangles that still lets
     * them be merged.
     */
    public static int mergeRectanglesLessThanPixelsApart = 30;
    /**
     * Angles whose magnitude is at most this, or at least 90 minus it, are not applied; with 2,
     * only magnitudes 3 to 87 rotate.
     */
    public static int thresholdAngle = 2;

    static {
        // Loads the OpenCV native library once at class initialization; every Mat call below
        // depends on it.
        nu.pattern.OpenCV.loadLocally();
    }

    public static List<BufferedImage> find(BufferedImage image, int pageNr, BarcodeType[] types) throws IOException {
        // The TYPE_BYTE_GRAY result guarantees a one-byte-per-pixel DataBufferByte, which
        // bufferedImageToMat casts and copies directly.
        final BufferedImage convertedImg = convertToCV_8UC1(image);
        final Mat mat = bufferedImageToMat(convertedImg);

        // Contour search overwrites its input, so it gets a clone and the unfiltered mat is kept
        // for merging and cropping.
        final List<PotentialCodePosition> potentialCodePositions = getRectanglesWithCode(mat.clone(), pageNr, types);
        final List<PotentialCodePosition> mergedPotentialCodePositions = mergeRectanglesHorizontally(mat, potentialCodePositions, pageNr);
        final List<BufferedImage> codeImages = getCodeImages(mat, mergedPotentialCodePositions, pageNr);
        mat.release();
        return codeImages;
    }

    private static BufferedImage convertToCV_8UC1(BufferedImage image) {
        final BufferedImage convertedImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        convertedImg.getGraphics().drawImage(image, 0, 0, null);
        return convertedImg;
    }

    private static Mat bufferedImageToMat(BufferedImage bi) throws IOException {
        // Rows come from height and columns from width; one byte per pixel matches the gray
        // raster, so put copies it unchanged.
        final Mat mat = new Mat(bi.getHeight(), bi.getWidth(), CvType.CV_8UC1);
        final byte[] data = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
        mat.put(0, 0, data);

        // Rotation makes every page portrait, so later ratios such as width/20 and height/10
        // always refer to a portrait frame.
        if (mat.width() > mat.height()) {
            Core.rotate(mat, mat, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        return mat;
    }

    private static List<PotentialCodePosition> getRectanglesWithCode(Mat frame, int page, BarcodeType[] types)  throws IOException {

        Mat contoursFrame = null;
        if (Debug.isDebugMode()) {
            contoursFrame = frame.clone();
            Imgproc.cvtColor(contoursFrame, contoursFrame, Imgproc.COLOR_GRAY2BGR);
        }

        final List<MatOfPoint> contours = new ArrayList<>();

        // Opening removes bright details smaller than the 27x27 kernel.
        final Mat kernel1  = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(27, 27) );
        Imgproc.morphologyEx(frame, frame, Imgproc.MORPH_OPEN, kernel1);
        renderToFile(frame, "AfterMorphologyOpen_page_" + page);

        Imgproc.threshold(frame, frame, codesDetectionSensitivity, 255, Imgproc.THRESH_TOZERO);
        renderToFile(frame, "AfterThreshold_page_" + page);

        final Mat kernel2  = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(25, 25) );
        // Closing fills dark details smaller than the 25x25 kernel.
        Imgproc.morphologyEx(frame, frame, Imgproc.MORPH_CLOSE, kernel2);
        renderToFile(frame, "AfterMorphologyClose_page_" + page);

        // Size takes width first, so erosion spreads dark areas about 32 px sideways and 14 px
        // vertically.
        final Mat erodeElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(65, 28) );
        Imgproc.erode(frame, frame, erodeElement);
        renderToFile(frame, "AfterErode_page_" + page);

        final Mat hierarchy = new Mat();
        // The frame grows by 2 px each way, so contour coordinates carry a one-pixel offset;
        // getCodeImages adds the same border to mat, so the rectangles line up with it.
        Core.copyMakeBorder(frame, frame, 1, 1, 1, 1, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        Imgproc.findContours(frame, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        final List<PotentialCodePosition> potentialCodePositions = new ArrayList<>();
        // With RETR_LIST, element 0 of each hierarchy entry is the next contour's index, so the
        // loop walks from contour 0 until that index is -1; an empty hierarchy means no contours.
        if (hierarchy.size().height > 0 && hierarchy.size().width > 0) {
            for (int idx = 0; idx >= 0; idx = (int) hierarchy.get(0, idx)[0] ) {
                final MatOfPoint contour = contours.get(idx);
                final Rect rect = getRectangleFromContour(contour);
                // Keeps boxes wider than 1/20 of the frame or taller than 1/10 of it, but strictly
                // smaller in both dimensions. A box as large as the frame is therefore dropped;
                // with a frame 1242 wide, widths above 62 qualify.
                if ((rect.width > frame.width()/20 || rect.height > frame.height()/10) && rect.width < frame.width() && rect.height < frame.height()) {
                    final MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());

                    // Only near-square boxes get a measured skew; all others are cropped
                    // unrotated.
                    final int angleOfRotation = ifRectIsSquare(rect) ? getAngleOfRotation(contour2f) : 0;

                    final int extendPixel = calculateExtendPixels(types);
                    // extendRect changes rect in place before it is stored.
                    extendRect(rect, frame, extendPixel);

                    potentialCodePositions.add(new PotentialCodePosition(rect, angleOfRotation));
                    if (Debug.isDebugMode()) {
                        Imgproc.drawContours(contoursFrame, contours, idx, new Scalar(0, 0, 255));
                    }
                    contour2f.release();
                }
                contour.release();
            }
        }

        renderToFile(frame, "CutFragmentsWithPotentialCodes_page_" + page);
        frame.release();

        if (Debug.isDebugMode()) {
            renderToFile(contoursFrame, "contours_" + page);
            contoursFrame.release();
        }
        kernel1.release();
        kernel2.release();
        erodeElement.release();
        hierarchy.release();

        return potentialCodePositions;
    }

    private static int calculateExtendPixels(BarcodeType[] types) {
        // Padding is 7 when EAN_8 is the only requested type and 20 when DATA_MATRIX is, otherwise
        // 5, including for null or several types.
        boolean ean8Type = types != null && types.length == 1 && types[0] == BarcodeType.EAN_8;
        boolean dataMatrixType = types != null && types.length == 1 && types[0] == BarcodeType.DATA_MATRIX;

        if(ean8Type) {
            return 7;
        }
        if(dataMatrixType) {
            return 20;
        }
        return 5;
    }

    private static boolean ifRectIsSquare(Rect rect) {
        // A width/height ratio strictly between 0.79 and 1.21 counts as square. A zero height
        // yields infinity or NaN, which fails the test.
        return (float) rect.width/ rect.height > 0.79 && (float) rect.width/ rect.height < 1.21;
    }

    private static int getAngleOfRotation(MatOfPoint2f contour2f) {
        RotatedRect rotatedRect = Imgproc.minAreaRect(contour2f);
        final double skewAngle = rotatedRect.angle;
        // The remainder keeps the angle's sign and the cast truncates toward zero, so -30.5
        // becomes -30.
        return (int) (skewAngle % 90);
    }

    private static Rect getRectangleFromContour(MatOfPoint contour) {
        return Imgproc.boundingRect(contour);
    }

    private static void extendRect(Rect rect, Mat mat, int resizePxs) {
        int orgX = rect.x;
        int orgY = rect.y;

        // Each origin moves out by resizePxs only if it stays positive, else it is kept: x=3 with
        // padding 5 stays 3. Width grows by 2*resizePxs unless the far edge would reach the mat
        // edge, then it is clamped to mat.width()-x: x=95, width 200, padding 5 in a 1000-wide mat
        // gives width 210.
        rect.x = orgX - resizePxs > 0 ? orgX - resizePxs : orgX;
        rect.y = orgY - resizePxs > 0 ? orgY - resizePxs : orgY;
        rect.width = rect.x + rect.width + 2*resizePxs < mat.width() ? rect.width + 2*resizePxs : mat.width() - rect.x;
        rect.height = rect.y + rect.height + 2*resizePxs < mat.height() ? rect.height + 2*resizePxs : mat.height() - rect.y;
    }

    private static List<BufferedImage> getCodeImages(Mat mat, List<PotentialCodePosition> potentialCodePositions, int page) throws IOException {
        // Adds a border to the caller's mat in place, matching the offset of the contour frame.
        Core.copyMakeBorder(mat, mat, 1, 1, 1, 1, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));

        List<BufferedImage> images = new ArrayList<>();
        for(PotentialCodePosition potentialCodePosition : potentialCodePositions) {
            Rect rect = potentialCodePosition.getRect();

            // The submatrix shares pixels with mat, so each variant below works on its own clone
            // to avoid altering mat or the other variants.
            Mat cutFrame = new Mat(mat, rect);

            renderToFile(cutFrame, "org_cut_frame");

            // frames of this particular size get two additional scaled variants
            if (cutFrame.width() == 715 && (cutFrame.height() >= 145 && cutFrame.height() <= 150)) {
                // Such a frame can yield four images: these two, the standard variant and possibly
                // the unscaled crop.
                Mat cutFrameClone1 = cutFrame.clone();
                resize(cutFrameClone1, 1.2);
                rotate(cutFrameClone1, potentialCodePosition.getAngleOfRotation());
                images.add(matToBufferedImage(cutFrameClone1));
                cutFrameClone1.release();

                Mat cutFrameClone2 = cutFrame.clone();
                resize(cutFrameClone2, 1.3);
                rotate(cutFrameClone2, potentialCodePosition.getAngleOfRotation());
                images.add(matToBufferedImage(cutFrameClone2));
                cutFrameClone2.release();
            }

            Mat cutFrameClone3 = cutFrame.clone();
            // calculateResize scales the clone in place; a true result also queues the unscaled
            // crop.
            final boolean addOrgCutFrameToImages = calculateResize(mat, cutFrameClone3);
            rotate(cutFrameClone3, potentialCodePosition.getAngleOfRotation());
            images.add(matToBufferedImage(cutFrameClone3));
            renderToFile(cutFrameClone3, "resized_frame");
            cutFrameClone3.release();

            if(addOrgCutFrameToImages) {
                Mat cutFrameClone4 = cutFrame.clone();
                rotate(cutFrameClone4, potentialCodePosition.getAngleOfRotation());
                images.add(matToBufferedImage(cutFrameClone4));
                cutFrameClone4.release();
            }
            cutFrame.release();
        }
        return images;
    }

    private static void rotate(Mat cutFrame, int angleOfRotation) {
        // The output keeps the crop's size, so rotated corners are cut off and uncovered areas get
        // warpAffine's default constant black border.
        if(Math.abs(angleOfRotation) > thresholdAngle && Math.abs(angleOfRotation) < 90 - thresholdAngle) {

            Point rotPoint = new Point(cutFrame.cols() / 2.0, cutFrame.rows() / 2.0);
            Mat rotMat = Imgproc.getRotationMatrix2D(rotPoint, angleOfRotation, 1);

            Imgproc.warpAffine(cutFrame, cutFrame, rotMat, cutFrame.size());
            rotMat.release();
        }
    }

    private static void resize(Mat cutFrame, double size) {
        // Target sizes are truncated: factor 1.2 on 715x148 gives 858x177.
        Imgproc.resize(cutFrame, cutFrame, new Size((int)(cutFrame.width() * size), (int)(cutFrame.height() * size)));
    }

    /**
     * The first matching branch wins. Below 250 px wide the frame triples, and from 250 to 299 it
     * is scaled to 380 wide. In a 2482-wide mat (limits about 451 and 552), widths up to 451 scale
     * 1.4 and return true, and widths up to 551 scale 1.3. After that, aspect above 4.75 scales
     * 1.6, aspect strictly between 2.5 and 3 doubles, and anything else stays unchanged.
     */
    private static boolean calculateResize(Mat matOrg, Mat cutFrame) {
        if(cutFrame.width() < 250) {
            resize(cutFrame, 3);
        } else if(cutFrame.width() < 300) {
            resize(cutFrame, 380D / cutFrame.width());
        } else if(cutFrame.width() < matOrg.width()/5.5) {
            //code is too small
            resize(cutFrame, 1.4);

            return true;
        } else if(cutFrame.width() < matOrg.width()/4.5) {
            resize(cutFrame, 1.3);
        } else if((double) cutFrame.width()/cutFrame.height() > 4.75) {
            resize(cutFrame, 1.6);
        } else if((double) cutFrame.width()/cutFrame.height() > 2.5 && (double) cutFrame.width()/cutFrame.height() < 3) {
            resize(cutFrame, 2);
        } else {
            return false;
        }
        return false;
    }

    /**
     * A rectangle merges with the first other rectangle whose facing edge lies within the gap and
     * whose vertical span strictly contains its midline. For example, rec x 100-300 with midline y
     * 150 and r x 40-85, y 100-200 give a union at x 40, width 260. The result holds every
     * original plus each union; order follows HashSet iteration, and equal rectangles collapse.
     */
    private static List<PotentialCodePosition> mergeRectanglesHorizontally(Mat mat, List<PotentialCodePosition> potentialCodePositions, int page) throws IOException {

        Set<PotentialCodePosition> allPotentialCodePositions = new HashSet<>(potentialCodePositions);

        Iterator<PotentialCodePosition> i = potentialCodePositions.iterator();
        while(i.hasNext()) {
            final Rect rec = i.next().getRect();
            final Point recP1 = new Point(rec.x, rec.y + (rec.height / 2));
            final Point recP2 = new Point(rec.x + rec.width, recP1.y);

            for(PotentialCodePosition potentialCodePosition : potentialCodePositions) {
                Rect r = potentialCodePosition.getRect();
                // Rect equality compares values, so two identical boxes never pair with each
                // other.
                if (!rec.equals(r)
                        && (Math.abs(recP1.x - (r.x + r.width)) < mergeRectanglesLessThanPixelsApart
                        || Math.abs(recP2.x - r.x) < mergeRectanglesLessThanPixelsApart) && recP1.y > r.y && recP1.y < r.y + r.height) {

                    Rect newRectangle = r.clone();

                    newRectangle.x = r.x < rec.x ? r.x : rec.x;
                    newRectangle.y = r.y < rec.y ? r.y : rec.y;

                    int higherEndX = rec.x + rec.width > r.x + r.width ? rec.x + rec.width : r.x + r.width;
                    newRectangle.width = higherEndX - newRectangle.x;
                    int higherEndY = rec.y + rec.height > r.y + r.height ? rec.y + rec.height : r.y + r.height;
                    newRectangle.height = higherEndY - newRectangle.y;

                    // Removal keeps an already merged rectangle from serving as a partner later.
                    // The break right after it abandons the inner iterator before it can detect
                    // the change.
                    i.remove();
                    allPotentialCodePositions.add(new PotentialCodePosition(newRectangle, potentialCodePosition.getAngleOfRotation()));
                    break;
                }
            }
        }

        if (Debug.isDebugMode()) {
            final Mat mergedRects = mat.clone();
            Imgproc.cvtColor(mergedRects, mergedRects, Imgproc.COLOR_GRAY2BGR);

            for(PotentialCodePosition potentialCodePosition : allPotentialCodePositions) {
                final Rect r = potentialCodePosition.getRect();
                Imgproc.rectangle(mergedRects, new Point(r.x, r.y), new Point(r.x + r.width, r.y + r.height), new Scalar(0, 0, 255), 2);
            }
            renderToFile(mergedRects, "Merged_rects_page_" + page);
        }

        return new ArrayList<>(allPotentialCodePositions);
    }

    /**
     * JPEG encoding is lossy, so the returned image's pixels can differ slightly from the Mat.
     */
    private static BufferedImage matToBufferedImage(Mat mat) throws IOException {
        final MatOfByte  mob = new MatOfByte();
        Imgcodecs.imencode(".jpg", mat, mob);
        final byte[] ba = mob.toArray();
        mob.release();

        final ByteArrayInputStream is = new ByteArrayInputStream(ba);
        final BufferedImage bi = ImageIO.read(is);
        is.close();
        return bi;
    }

    /**
     * Outside debug mode this does nothing, so the stage dumps add no encoding cost.
     */
    private static void renderToFile(Mat img, String fileName) throws IOException {
        if (Debug.isDebugMode()) {
            final BufferedImage bi = matToBufferedImage(img);
            Debug.dumpImage(bi, fileName);
        }
    }

}
