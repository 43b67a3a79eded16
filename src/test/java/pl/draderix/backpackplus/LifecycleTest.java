/*
 * Checks what outlasts leaving and restarting: a quit with the recipe editor and a backpack open,
 * the periodic cache clear, and a server stop with a backpack still open. Each case ends by
 * opening the backpack again and finding the 5 diamonds in slot 0.
 */
package pl.draderix.backpackplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Quitting frees editors and backpacks, the cache task unloads idle backpacks, stop saves open ones. */
class LifecycleTest extends ServerTestBase {

    @Test
    void quitLeavesNoEditorAndNoLock() throws Exception {
        start();
        StandInPlayer admin = join("Admin", true);
        admin.performCommand("backpack crafting");
        admin.click(0, ClickType.LEFT);
        assertEquals("Crafting: Small Backpack", title(admin));
        StandInPlayer alex = join("Alex", true);
        openNewBackpack(alex);
        // Both players quit with their views open; the admin's rejoin must not reopen the editor
        // or log an exception.
        admin.quit();
        alex.quit();
        tick(5);
        admin = join("Admin", true);
        tick(5);
        assertFalse(logContains("generated an exception"));
        assertSame(admin, admin.getOpenInventory().getTopInventory().getHolder());
        StandInPlayer bea = join("Bea", false);
        // Bea must be able to open the item Alex left with and see his diamonds.
        bea.pickup(hand(alex));
        use(bea);
        assertDiamonds(bea);
    }

    @Test
    void cacheTaskUnloadsIdleBackpackKeepingItsItems() throws Exception {
        start();
        // A frequency of 1 on disk takes effect only after the restart; sleeping past a second and
        // ticking gives the cache task a run, after which "Backpack loaded" shows the backpack was
        // read from storage again.
        setConfigOnDisk("cache-clear-frequency", 1);
        restart();
        StandInPlayer alex = join("Alex", true);
        openNewBackpack(alex);
        alex.closeInventory();
        tick(5);
        Thread.sleep(1500);
        tick(25);
        alex.getMessages().clear();
        open(alex);
        assertTrue(anyMessageContains(alex, "Backpack loaded"));
        assertDiamonds(alex);
    }

    @Test
    void stopSavesOpenBackpack() throws Exception {
        start();
        StandInPlayer alex = join("Alex", true);
        openNewBackpack(alex);
        alex = restartAndReopen(alex);
        assertDiamonds(alex);
    }
}
