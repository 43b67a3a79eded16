/*
 * Each run checks three caches: loaded backpacks, per-player backpack GUIs and the shared
 * all-backpacks GUI. It skips anything that has viewers or was used within the idle limit.
 */
package pl.draderix.backpackplus.tasks;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.backpackcontent.Backpack;
import pl.draderix.backpackplus.gui.PlayerBackpacksGUI;
import pl.draderix.backpackplus.gui.backpacksgui.AllBackpacksGUI;
import pl.draderix.backpackplus.settings.Settings;

/**
 * Saves and unloads backpacks and GUIs nobody used for {@link Settings#CACHE_CLEAR_FREQUENCY} seconds.
 */
public class CacheClearRunnable implements Runnable {

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // The long literal makes the product a long, e.g. 300 gives 300000 ms.
        long maxIdle = Settings.CACHE_CLEAR_FREQUENCY * 1000L;
        BackpacksManager manager = BackpacksManager.getInstance();

        // Iterates over a copy because entries are removed from the manager's map inside the loop.
        for (Backpack backpack : new ArrayList<>(manager.getBackpacks().values())) {
            // Locked backpacks stay loaded however long they have been idle.
            if (backpack.isLocked() || backpack.getBackpackGUI().hasViewers() || now - backpack.getLastUsed() < maxIdle) {
                continue;
            }
            backpack.closeAndSaveBackpack();
            manager.removeBackpackFromMap(backpack.getBackpackUniqueId());
        }

        for (Map.Entry<UUID, PlayerBackpacksGUI> entry : new ArrayList<>(manager.getPlayersBackpacksGUI().entrySet())) {
            PlayerBackpacksGUI gui = entry.getValue();
            if (!gui.hasViewers() && now - gui.getLastUse() >= maxIdle) {
                manager.removePlayerBackpackGUI(entry.getKey());
            }
        }

        AllBackpacksGUI allBackpacksGUI = AllBackpacksGUI.getInstance();
        // The shared GUI may not exist, so null is skipped.
        if (allBackpacksGUI != null && !allBackpacksGUI.hasViewers() && now - allBackpacksGUI.getLastUsed() >= maxIdle) {
            allBackpacksGUI.unload();
        }
    }
}
