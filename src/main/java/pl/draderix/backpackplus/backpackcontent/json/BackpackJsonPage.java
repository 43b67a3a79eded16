/*
 * Page record with index, inventory size and contents; addContent appends to the given list, so
 * that list must be mutable.
 */
package pl.draderix.backpackplus.backpackcontent.json;

import java.util.List;

public record BackpackJsonPage(int index, int inventorySize, List<BackpackJsonContent> contents) {
    public void addContent(BackpackJsonContent content) {
        contents.add(content);
    }
}
