/*
 * Record pairing a slot number with its content string within a page.
 */
package pl.draderix.backpackplus.backpackcontent.json;

public record BackpackJsonContent(int slot, String content){}
