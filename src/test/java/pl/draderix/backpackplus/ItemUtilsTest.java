/*
 * Encodes a diamond sword with a coloured name and two lore lines, decodes it again, and expects
 * an equal stack whose name keeps its colour code.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.draderix.utils.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The codec backpack contents are stored with gives back a named item unchanged. */
class ItemUtilsTest {

    @Test
    void namedItemRoundTrip() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName("§bExcalibur");
        meta.setLore(List.of("§7Sharp", "Old"));
        sword.setItemMeta(meta);
        // The item goes through the encoded string, the form that can be stored, rather than the
        // wrapper object.
        ItemStack back = ItemUtils.decodeItemStack(ItemUtils.encodeItemStack(sword).getEncodedString()).getItemStack();
        assertEquals(sword, back);
        assertEquals("§bExcalibur", back.getItemMeta().getDisplayName());
    }
}
