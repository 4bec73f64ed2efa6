/*
 * Reads barcodes from each page of a document and sorts every decoded barcode into a resolved list
 * (it matched one of the given patterns) or an unresolved list, both handed to the page.
 * resolveBarcodes walks the pages in order and builds one inner PageBarcodeResolver per page,
 * passing along the last resolved barcode so that a pattern flagged to skip identical codes can
 * ignore a repeat from the previous page. Per page, the page is rendered, usually split into
 * candidate regions, and each region is decoded by the shared decoder directly or through a
 * progressive filter resolver when filter steps are set; if nothing resolved, some image types get
 * a grayscale retry. The multiple-per-page flag selects the decoder call and whether differing
 * codes of one type may coexist.
 */
package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.Debug;
import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.barcodereader.barcode.opencv.PotentialBarcodeFinder;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasa odpowiedzialna za odczytywanie kodów kreskowych z dokumentu.
 * <p>
 * Przetwarza ona obiekt {@link Document}. Korzystajaæ z obiektu {@link BarcodeDecoder},
 * poszukuje kodów kreskowych które odpowiadaj¹ podanym wzorcom {@link BarcodePattern}.
 */
public class BarcodeResolver {
    
    private static final Logger logger = LoggerFactory.getLogger(BarcodeResolver.class);
    
    private final BarcodeDecoder barcodeDecoder;

    /**
     * False by default, so a single code per type per page is expected unless this is set.
     */
    private boolean multipleBarcodesPerPage;
    
    /**
     * Optional; when null or without steps, regions are decoded directly without progressive
     * filtering.
     */
    private Filters filters;

    public BarcodeResolver(BarcodeDecoder barcodeDecoder) {
        Validate.notNull(barcodeDecoder);
        
        this.barcodeDecoder = barcodeDecoder;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        return barcodeDecoder;
    }
    
    public void setMultipleBarcodesPerPage(boolean multipleBarcodesPerPage) {
        this.multipleBarcodesPerPage = multipleBarcodesPerPage;
    }

    public boolean isMultipleBarcodesPerPage() {
        return this.multipleBarcodesPerPage;
    }
    
    public Filters getFilters() {
        return filters;
    }
    
    public void setFilters(Filters filters) {
        this.filters = filters;
    }
    
    /**
     * Patterns are not null-checked here; an empty list marks each page resolved with nothing
     * found and resets the carried last barcode to null.
     */
    public void resolveBarcodes(Document document, List<BarcodePattern> barcodePatterns) throws BarcodeResolveException{
        Validate.notNull(document);
        Barcode lastResolvedBarcode = null;
        long started = System.currentTimeMillis();
        logger.info("Rozpoczynam odczytywanie kodów kreskowych z dokumentu {}",document);
        for(Page documentPage : document.getPages()){
            PageBarcodeResolver pageBarcodeResolver = 
                    new PageBarcodeResolver(documentPage,barcodePatterns,lastResolvedBarcode, filters);
            // Carrying the returned barcode into the next page is what lets skipNextIdentical
            // compare across page boundaries.
            lastResolvedBarcode = pageBarcodeResolver.resolveBarcodes();
            // The page number is logged plus one, as it is treated as zero-based here and in the
            // region finder call.
            if(!documentPage.hasBarcodes() && document.getSourceFile() != null){
                logger.info("Nie odnaleziono kodu kreskowego w pliku " + document.getSourceFile().getName() + " strona " + (documentPage.getPageNumber()+1));
            }
        }
        logger.info("Odczytywanie kodów kreskowych z dokumentu {} zakończone: {} [ms]",document,System.currentTimeMillis() - started);
    }
    
    
    /**
     * Non-static so it can reach the outer decoder and the multiple-per-page flag; a new instance
     * is built for each page.
     */
    class PageBarcodeResolver {
        
        private Page page;
        private List<BarcodePattern> barcodePatterns;
        private Barcode lastResolvedBarcode;
        /**
         * Both lists fill during decoding and are handed to the page together once decoding ends.
         */
        private List<ResolvedBarcode> resolvedBarcodes = new ArrayList<>();
        private List<Barcode> unresolvedBarcodes = new ArrayList<>();
        private Filters filters;
        
        public PageBarcodeResolver(Page page, List<BarcodePattern> barcodePatterns,Barcode lastResolvedBarcode, Filters filters){
            super();
            this.page = page;
            this.barcodePatterns = barcodePatterns;
            this.lastResolvedBarcode = lastResolvedBarcode;
            this.filters = filters;
        }
        
        public Barcode resolveBarcodes() throws BarcodeResolveException{
            // A page can be resolved only once; a second attempt throws IllegalStateException.
            Validate.validState(!page.isResolved());
			if(barcodePatterns.isEmpty()) {
			    page.resolve(resolvedBarcodes,unresolvedBarcodes); //brak wzorców kodów do znalezienia
			    return null;
			} else {
			    // Union of all pattern types in first-seen order with duplicates dropped; patterns
			    // with types A,B and B give A,B.
			    Set<BarcodeType> types = new LinkedHashSet<>();
			    for(BarcodePattern pattern : barcodePatterns) {
			        for (BarcodeType type: pattern.getBarcodeTypes()) {
			            types.add(type);
			        }
			    }
			    // Any failure while decoding is wrapped together with the page, and page.resolve
			    // is then not reached.
			    try {
			        decodeBarcodes(page, types);
			        page.resolve(resolvedBarcodes,unresolvedBarcodes);
			        return lastResolvedBarcode;
			    } catch(Exception e) {
			        throw new BarcodeResolveException(page, e);
			    }
			}		
    	}
        /**
         * True only when the matched pattern asks to skip repeats and the barcode's values equal
         * those of the previously resolved barcode, which may come from an earlier page.
         */
        private boolean shouldOmmit(BarcodePattern matchingPattern,
		    	Barcode barcode, Barcode lastResolvedBarcode) {
		    	if(!matchingPattern.skipNextIdentical()) {
		    		return false;
		    	} else {
		    		return barcode.equalsValues(lastResolvedBarcode);
		    	}
		}
        private void decodeBarcodes(final Page page, final Collection<BarcodeType> barcodeTypes) throws IOException {
            BarcodeType[] types = barcodeTypes.toArray(new BarcodeType[barcodeTypes.size()]);
            BufferedImage image = page.convertToImage();
            // Halves only when both sides are large: 4200x5400 becomes 2100x2700, while 4200x3000
            // is kept; the resized copy is ARGB, so it skips the first decode below and goes
            // straight to the grayscale rendering.
            if ((image.getWidth() > 4000) && (image.getHeight() > 5000)) {

				image = this.resize(image, image.getWidth() / 2, image.getHeight() / 2);
			}

            if (image.getType() != BufferedImage.TYPE_INT_ARGB) {
                decodeBarcodesFromIamge(image, types);
            }

            // Runs only when the first pass resolved nothing, which includes a pass cleared for
            // conflicting codes of one type.
            if (resolvedBarcodes.size() == 0) {
                if ((image.getType() == BufferedImage.TYPE_3BYTE_BGR) || (image.getType() == BufferedImage.TYPE_INT_ARGB) || (image.getType() == BufferedImage.TYPE_BYTE_BINARY) || (image.getType() == BufferedImage.TYPE_BYTE_GRAY)) {
                    // retry with the page rendered again as a grayscale image
                    image = page.convertToImage(BufferedImage.TYPE_BYTE_GRAY, 300);
                    decodeBarcodesFromIamge(image, types);
                }
            }
        }

        /**
         * Draws a smoothly scaled copy into a new ARGB image; the source image is left unchanged.
         */
        public BufferedImage resize(BufferedImage img, int newW, int newH) {
		    Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
		    BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
		    Graphics2D g2d = dimg.createGraphics();
		    g2d.drawImage(tmp, 0, 0, null);
		    g2d.dispose();
		    
		    return dimg;
		}

        private void decodeBarcodesFromIamge(BufferedImage image, BarcodeType[] types) throws IOException {
            List<BufferedImage> images = new ArrayList<>();
            // Custom-type images are decoded whole; other types go through the region finder,
            // which gets the one-based page number.
            if(image.getType() != BufferedImage.TYPE_CUSTOM){               
                images.addAll(PotentialBarcodeFinder.find(image,page.getPageNumber()+1, types));
            } else {
                images.add(image);
            }
            for(BufferedImage img : images){
                // With filter steps each region goes to a ProgressiveBarcodeResolver built with
                // this page resolver; otherwise it is decoded as is.
                if(filters!= null && filters.haveSteps()){
                    ProgressiveBarcodeResolver pbr = new ProgressiveBarcodeResolver(this,img, types);
                    pbr.decodeBarcodes();
                } else {
                    decodeBarcodes(img, types);
                }
            }

        }

        /**
         * Decodes one image region and classifies each barcode; results accumulate in the page
         * lists and in lastResolvedBarcode across all regions and passes.
         */
        protected void decodeBarcodes(final BufferedImage image, final BarcodeType[] types) throws IOException {
            Barcode[] barcodes = null;
            if(multipleBarcodesPerPage) {
            	barcodes = BarcodeResolver.this.barcodeDecoder.decodeMultiple(image, types);
            } else {
            	barcodes = BarcodeResolver.this.barcodeDecoder.decode(image, types);
            }
            // In debug mode an image with any found barcode is dumped, labelled with the
            // comma-joined values.
            if(barcodes.length > 0 && Debug.isDebugMode()){
                  	 List<String> barcodeValues = Arrays.stream(barcodes).
                  	   map(decodedBarcode -> decodedBarcode.getValue()).collect(Collectors.toList());
                  	   Debug.dumpImage(image,"Found barcode: "+String.join(",", barcodeValues) );
            }
            for(Barcode barcode : barcodes) {
                // The first pattern in list order that matches wins, or null when none does, so
                // more specific patterns belong earlier.
                BarcodePattern matchingPattern = findMatchingBarcodePattern(barcode, barcodePatterns);
                if(matchingPattern!= null){
                     // A skipped repeat is kept as unresolved rather than dropped.
                     if(shouldOmmit(matchingPattern,barcode,lastResolvedBarcode)) {
                         logger.info("Found barcode {} matching the pattern {} on {} will be skipped because it is identical to the last found barcode {}",barcode,matchingPattern,page,lastResolvedBarcode);

                         //add barcode to unresolved if it is identical to last resolved
                         unresolvedBarcodes.add(barcode);
                    } else {
                        logger.info("Found barcode {} matching the pattern {} on {}",barcode,matchingPattern,page);
                        // Collects earlier resolved codes of the same type but a different value;
                        // a repeat of an equal value is not a conflict.
                        List<ResolvedBarcode> resolvedBarcodesWithSameType = resolvedBarcodes.stream().
                        filter(resolvedBarcode -> ((resolvedBarcode.getType()==barcode.getType()) && !resolvedBarcode.equalsValues(barcode))).collect(Collectors.toList());
                        if(!multipleBarcodesPerPage && resolvedBarcodesWithSameType.size()>0){
                          logger.warn("Detected more than one code with type {} on page {}. Multiple parameter is set to false.",barcode.getType(), page);
                          // In single mode a second distinct code of one type voids everything
                          // resolved so far and stops this region; later regions and the grayscale
                          // pass may still add codes.
                          resolvedBarcodes.clear();
                          return;
                        } else{
                            resolvedBarcodes.add(new ResolvedBarcode(barcode, matchingPattern));
                            // Updated for each resolved barcode, so the last one in decode order
                            // is what the next page compares against.
                            lastResolvedBarcode = barcode;
                        }
                        
                    }
                } else {
                    logger.debug("Found barcode {} does not match any of the patterns on {}",barcode,page);
                    unresolvedBarcodes.add(barcode);
                }
            }
        }
    
        
        private BarcodePattern findMatchingBarcodePattern(final Barcode barcode, List<BarcodePattern> barcodePatterns) {
            for(final BarcodePattern pattern : barcodePatterns) {
                if(pattern.matches(barcode)) {
                    return pattern;
                }
            }
            
            return null;
        }

        public Filters getFilters() {
            return this.filters;
        }

		/**
		 * True once at least one barcode has been resolved for this page, counting only what
		 * survived conflict clearing.
		 */
		public boolean hasResolvedBarcodes() {
			return !resolvedBarcodes.isEmpty();
		}

    }
    
}
