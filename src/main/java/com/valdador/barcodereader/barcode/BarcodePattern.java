/*
 * Decides which decoded barcodes count as wanted: a barcode matches when its type is among the
 * listed types and, if a regular expression is set, its whole value fits that expression. The skip
 * flag is only stored and exposed here; the resolver reads it to ignore a barcode whose values
 * equal the previously resolved one. Equality, hashing and the text form all cover the stored
 * fields.
 */
package com.valdador.barcodereader.barcode;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Obiekt reprezentuj¹cy kod kreskowy do rozpoznania.
 * </p>
 * Posiada nazwê, oraz mo¿e zawieraæ obiekt {@link Pattern} definiuj¹cy wartoœæ jak¹ winien mieæ fragment do rozpoznania.
 *
 */
public class BarcodePattern {
    
    private String name;
    /**
     * Null means any value of a listed type matches.
     */
    private Pattern pattern;
    private boolean skipNextIdentical;
    private BarcodeType[] barcodeTypes;
    
    
    public BarcodePattern(final String name, final BarcodeType... barcodeType) {
        this(name, (Pattern) null, false, barcodeType);
    }
    
    
    /**
     * A blank pattern string leads to no pattern, so "  " accepts every value of the listed types;
     * an invalid expression throws PatternSyntaxException at construction.
     */
    public BarcodePattern(final String name, final String pattern, final BarcodeType... barcodeType) {
        this(name, compilePattern(pattern), false, barcodeType);
    }
    
    
    /**
     * A null name or type array throws NullPointerException, and a blank name or empty array
     * throws IllegalArgumentException; the array is stored as passed, without copying, and
     * getBarcodeTypes returns that same array.
     */
    public BarcodePattern(final String name, final Pattern pattern, final boolean skipNextIdentical, final BarcodeType... barcodeType) {
        Validate.notBlank(name);
        Validate.notEmpty(barcodeType);
        
        this.name = name;
        
        this.pattern = pattern;
        
        this.skipNextIdentical = skipNextIdentical;
        
        this.barcodeTypes = barcodeType;
    }
    
    private static Pattern compilePattern(final String pattern) {
        if (StringUtils.isBlank(pattern)) {
            return null;
        } else {
            return Pattern.compile(pattern);
        }
    }

    public String getName() {
        return this.name;
    }

    public Pattern getPattern() {
        return this.pattern;
    }

    public boolean skipNextIdentical() {
        return this.skipNextIdentical;
    }

    public BarcodeType[] getBarcodeTypes() {
        return this.barcodeTypes;
    }

    /**
     * Type is checked first; the expression must match the entire value, so \d+ accepts 123 but
     * not A123.
     */
    public boolean matches(final Barcode barcode) {
        if(!containsBarcodeType(barcode.getType())) {
            return false;
        }
        
        if (this.pattern == null) {
            return true;
        } else {
            return this.pattern.matcher(barcode.getValue()).matches();
        }
    }
    
    private boolean containsBarcodeType(final BarcodeType searchedBarcodeType) {
        for(BarcodeType barcodeType : barcodeTypes) {
            if(barcodeType.equals(searchedBarcodeType)) {
                return true;
            }
        }
        return false;
    }
    
    
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.name)
                .append(this.pattern)
                .append(this.skipNextIdentical)
                .append(this.barcodeTypes)
                .toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        if(obj instanceof BarcodePattern) {
            BarcodePattern other = (BarcodePattern) obj;
            // Pattern does not override equals, so two patterns compiled separately from the same
            // expression compare unequal; the type arrays are compared element by element.
            return new EqualsBuilder()
                        .append(this.name, other.name)
                        .append(this.pattern, other.pattern)
                        .append(this.skipNextIdentical, other.skipNextIdentical)
                        .append(this.barcodeTypes, other.barcodeTypes)
                        .isEquals();
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        // Yields for example BARCODE[invoice](A|B pattern: \d+), showing pattern: null when no
        // expression is set.
        return "BARCODE[" + this.name + "](" 
                + StringUtils.join(barcodeTypes,"|") 
                + " pattern: " + this.pattern + ")";
    }
    
}
