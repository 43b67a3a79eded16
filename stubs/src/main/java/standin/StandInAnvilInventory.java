// Stand-in server for BackpackPlus: an anvil's 3 slots (two inputs, result) and the typed rename text.
package standin;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;

public class StandInAnvilInventory extends StandInInventory implements AnvilInventory {

    private String renameText;

    public StandInAnvilInventory(InventoryHolder holder) {
        super(holder, 3, "Repairing");
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    public void setRenameText(String renameText) {
        this.renameText = renameText;
    }
}
