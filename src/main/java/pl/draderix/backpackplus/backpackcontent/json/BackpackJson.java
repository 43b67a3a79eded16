/*
 * Immutable backpack record of tier, size and pages; addPage appends to the given list, so that
 * list must be mutable.
 */
package pl.draderix.backpackplus.backpackcontent.json;

import java.util.List;

public record BackpackJson(int tier, int size, List<BackpackJsonPage> pages) {
    public void addPage(BackpackJsonPage page) {
        pages.add(page);
    }
}
