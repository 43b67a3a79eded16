/*
 * Wraps a string key naming a button action; two shared constants name the previous-page and
 * next-page actions.
 */
package me.draderix.api.gui.button;

public class ButtonActionKey {

    public static final ButtonActionKey PAGE_PREVIOUS_KEY = new ButtonActionKey("page_previous");
    public static final ButtonActionKey PAGE_NEXT_KEY = new ButtonActionKey("page_next");

    private final String key;

    public ButtonActionKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
