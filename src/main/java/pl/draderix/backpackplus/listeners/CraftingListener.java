/*
 * Works out the backpack tier from the recipe key's first run of digits and looks up that tier's
 * settings. When a viewer lacks the tier's craft permission, it clears the crafting result and
 * sends the configured message to that viewer.
 */
package pl.draderix.backpackplus.listeners;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.draderix.utils.text.Text;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ShapedRecipe;

import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.language.LanguageManager;
import pl.draderix.backpackplus.settings.BackpackSettings;

public class CraftingListener implements Listener {

    /**
     * Finds the first run of digits in a recipe key, e.g. a key containing 3 gives tier 3.
     */
    private static final Pattern TIER = Pattern.compile("\\d+");

    /**
     *  Removes the result of a backpack recipe for a viewer without the tier's craft permission.
     */
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent e) {
        if (!(e.getRecipe() instanceof ShapedRecipe recipe)) {
            return;
        }
        String key = recipe.getKey().getKey();
        // Only keys matching the settings' pattern are treated as backpack recipes; all other
        // shaped recipes pass untouched.
        if (!BackpackSettings.VALID_RECIPE_KEY.matcher(key).matches()) {
            return;
        }
        Matcher matcher = TIER.matcher(key);
        if (!matcher.find()) {
            return;
        }
        BackpackSettings backpackSettings = BackpacksManager.getInstance().getBackpackSettings(Integer.parseInt(matcher.group()));
        // Unknown tiers and tiers without a craft permission impose no restriction.
        if (backpackSettings == null) {
            return;
        }
        String permission = backpackSettings.getCraftPermission();
        if (permission == null || permission.isEmpty()) {
            return;
        }
        for (HumanEntity viewer : e.getViewers()) {
            if (viewer.hasPermission(permission)) {
                continue;
            }
            e.getInventory().setResult(null);
            String message = LanguageManager.getInstance().getString("no-permission-craft");
            if (!message.isEmpty()) {
                viewer.sendMessage(Text.setColour(message));
            }
            // One viewer without permission is enough: the shared result is cleared for everyone,
            // but only that viewer gets the message.
            return;
        }
    }
}
