/*
 * Filename turns a template into one file name. It resolves the template against a Properties map,
 * then optionally rewrites the result with a regex and a mask. Finally it replaces each slash with
 * a dash, so the result stays a single name inside the destination directory.
 */
package com.valdador.barcodereader.file;

import com.valdador.barcodereader.support.PropertyResolver;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

public class Filename {
    private String template;
    private Pattern pattern;
    private String mask;

    /**
     * The template must not be blank, and a mask is required whenever a pattern is given; Validate
     * throws otherwise.
     */
    public Filename(String template, Pattern pattern, String mask) {
        Validate.notBlank(template);
        if (pattern != null) {
            Validate.notBlank(mask, "Filename mask is required with given pattern");
        }
        this.template = template;
        this.pattern = pattern;
        this.mask = mask;
    }

    public String getTemplate() {
        return template;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getMask() {
        return mask;
    }

    public String resolve(Properties properties) {
        if (properties == null) {
            properties = new Properties();
        }
        String resolved = PropertyResolver.resolve(template, properties);
        if (pattern != null) {
            Matcher matcher = pattern.matcher(resolved);
            // replaceAll applies the mask to every match, and the mask may use group references
            // such as $1; for example, "a/b.pdf" ends up as "a-b.pdf" after the slash replacement.
            resolved = matcher.replaceAll(mask);
        }
        return resolved.replace("/", "-");
    }
}
