package com.valdador.barcodereader.support;

import java.util.Properties;

import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Replaces ${key} placeholders with the values of the properties; unknown keys stay as written.
 */
public class PropertyResolver {

    private static final PropertyPlaceholderHelper helper = new PropertyPlaceholderHelper("${", "}", null, true);

    public static String resolve(String template, Properties properties) {
        return helper.replacePlaceholders(template, properties);
    }
}
