/*
 * A one-method callback that takes a page's index, size and title.
 */
package me.draderix.api.gui.interfaces;

public interface PageCreationCallback {

    void execute(int pageIndex, int pageSize, String title);

}
