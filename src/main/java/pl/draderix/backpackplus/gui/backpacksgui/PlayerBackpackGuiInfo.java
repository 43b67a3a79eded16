/*
 * Holds one player's entry in the backpacks menu: their id, their name, their backpack count and a
 * skull item whose name and lore show that count. The constructor and both count setters rebuild
 * the skull's meta, so the shown item keeps in step with the stored amount.
 */
package pl.draderix.backpackplus.gui.backpacksgui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import me.draderix.utils.PlayersUtils;
import me.draderix.utils.text.Text;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class PlayerBackpackGuiInfo {

    @Getter
    private final UUID playerUniqueId;
    @Getter
    private final String playerName;
    @Getter
    private int backpackAmount;
    @Getter
    private final ItemStack playerSkull;

    public PlayerBackpackGuiInfo(UUID playerUniqueId, String playerName, int backpackAmount, ItemStack playerSkull) {
        this.playerUniqueId = playerUniqueId;
        this.playerName = playerName;
        this.backpackAmount = backpackAmount;
        this.playerSkull = playerSkull;
        updateMeta();
    }

    public void setBackpackAmount(int amount) {
        this.backpackAmount = amount;
        this.updateMeta();
    }

    public void addOneToBackpackAmount() {
        this.backpackAmount++;
        this.updateMeta();
    }

    private void updateMeta() {
        // The meta is copied and modified, then written back onto the same skull item.
        SkullMeta meta = getSkullMeta();
        if (meta == null) return;

        playerSkull.setItemMeta(meta);
    }

    private SkullMeta getSkullMeta() {
        // The cast means the constructor's item must carry skull meta.
        SkullMeta skullMeta = (SkullMeta) playerSkull.getItemMeta();
        if (skullMeta == null) return null;

        skullMeta.setDisplayName(Text.setColour(String.format("&6%s", playerName)));
        // The owner profile is set only when the offline player lookup yields one; otherwise the
        // skull keeps whatever owner it already had.
        if (PlayersUtils.getOfflinePlayer(playerUniqueId).getPlayerProfile() != null) {
            skullMeta.setOwnerProfile(PlayersUtils.getOfflinePlayer(playerUniqueId).getPlayerProfile());
        }
        List<String> lore = new ArrayList<>();
        // For example, after addOneToBackpackAmount raises a count of 2 to 3, this lore line reads
        // "Owned Backpacks: 3".
        lore.add(Text.setColour("&fOwned Backpacks&8: &6" + backpackAmount));
        lore.add(Text.setColour("&7Click &f&lLMB &7To open the player backpacks menu"));
        skullMeta.setLore(lore);
        return skullMeta;
    }
}
