/*
 * Creates version-specific custom item builders from the server version. Servers at 1.21 or newer
 * get CustomItem_1_20_6, and older ones get CustomItem_1_20_4.
 */
package me.draderix.utils.item;

import me.draderix.api.nms.customitem.CustomItem_1_20_4;
import me.draderix.api.nms.customitem.CustomItem_1_20_6;
import me.draderix.utils.server.MinecraftVersion;

import org.bukkit.Material;

public class CustomItem {

    /**
     * Set by each construction, so the latest CustomItem wins; getInstance returns null until one
     * exists.
     */
    private static CustomItem instance;

    public CustomItem() {
        instance = this;
    }

    public BaseCustomItem createItem(Material material) {
        if (MinecraftVersion.atLeast(MinecraftVersion.V.v1_21)) {
            return new CustomItem_1_20_6(material);
        } else {
            return new CustomItem_1_20_4(material);
        }

    }

    public BaseCustomItem createItem(Material material, int amount) {
        if (MinecraftVersion.atLeast(MinecraftVersion.V.v1_21)) {
            return new CustomItem_1_20_6(material, amount);
        } else {
            return new CustomItem_1_20_4(material, amount);
        }

    }

    public static CustomItem getInstance() {
        return instance;
    }

}
