package com.e1c.langtool.stat;

import java.util.Locale;

/**
 * Formats statistics values for export.
 */
public final class FormatterUtil {

    private FormatterUtil() {
        // Not instantiable
    }

    /**
     * Formats a percentage with two decimals and a dot whatever the default locale, since the CSV
     * delimiter is a comma. For example, 66.666664 gives "66.67".
     */
    public static String format(float value) {
        return String.format(Locale.ROOT, "%.2f", value); //$NON-NLS-1$
    }
}
