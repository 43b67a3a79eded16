/*
 * Base for colour formatting, with a helper that upper-cases only the first letter, e.g. hELLO
 * becomes Hello.
 */
package me.draderix.utils.text;

import java.util.Locale;

public abstract class BaseText {

    public abstract String setColour(String message);

    public static String firstLetterUpper(String text) {
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1).toLowerCase(Locale.ROOT);
    }
}
