// Stand-in server for BackpackPlus: the console program (loads plugins/*.jar, then runs stdin lines on the main thread).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {

    private static final String HELP = """
            Lines: <console command> | join <name> | quit <name> | op <name> | perm <name> <permission>
              cmd <name> <command line> | give <name> <MATERIAL> [amount] | slot <name> <0-8> | use <name>
              click <name> <rawSlot> [CLICKTYPE] [hotbarButton] | close <name> | craft <name> <m1> ... <m9>
              rename <name> <invSlot> [new name...] | pickup <name> <MATERIAL> [amount] | wait <ticks>
              show <name> | inv <name> | help | stop""";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        File[] jars = new File(root, "plugins").listFiles(f -> f.getName().endsWith(".jar"));
        jars = jars == null ? new File[0] : jars;
        Arrays.sort(jars);
        String latest = System.getProperty("standin.latest-version");
        if (latest == null) {
            latest = jars.length > 0 ? StandInServer.readDescription(jars[0]).getVersion() : "1.0.0";
        }
        UpdateResponder responder = new UpdateResponder();
        System.setProperty("draderix.updatechecker.url", responder.start(latest));

        StandInServer server = new StandInServer(root);
        for (File jar : jars) {
            server.loadPlugin(jar);
        }
        server.enablePlugins();
        server.startTicking();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("wait") && w.length > 1) {
                Thread.sleep(Long.parseLong(w[1]) * 50);
            } else if (!w[0].isEmpty()) {
                String command = line.trim();
                server.runOnMain(() -> run(server, command, w));
            }
        }
        server.shutdown();
        responder.stop();
        System.exit(0);
    }

    private static void run(StandInServer server, String line, String[] w) {
        String action = w[0];
        if (action.equals("help")) {
            System.out.println(HELP);
            return;
        }
        if (!List.of("join", "quit", "op", "perm", "cmd", "give", "slot", "use", "click", "close", "craft", "rename",
                "pickup", "show", "inv").contains(action) || w.length < 2) {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        if (action.equals("join")) {
            server.join(w[1]);
            return;
        }
        StandInPlayer p = (StandInPlayer) server.getPlayerExact(w[1]);
        if (p == null) {
            System.out.println("No player named " + w[1] + " is online.");
            return;
        }
        try {
            switch (action) {
                case "quit" -> p.quit();
                case "op" -> p.setOp(true);
                case "perm" -> p.grant(w[2]);
                case "cmd" -> p.performCommand(rest(w, 2));
                case "give" -> p.getInventory().addItem(stack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "slot" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                case "use" -> p.rightClick();
                case "click" -> p.click(Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase())
                        : ClickType.LEFT, w.length > 4 ? Integer.parseInt(w[4]) : -1);
                case "close" -> p.closeInventory();
                case "craft" -> {
                    ItemStack[] grid = new ItemStack[9];
                    for (int i = 0; i < 9; i++) {
                        grid[i] = w[2 + i].equalsIgnoreCase("AIR") ? null : stack(w[2 + i], 1);
                    }
                    if (p.craft(grid) == null) {
                        System.out.println("Nothing crafted.");
                    }
                }
                case "rename" -> p.renameInAnvil(Integer.parseInt(w[2]), rest(w, 3));
                case "pickup" -> p.pickup(stack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "show" -> {
                    System.out.println("== " + ChatColor.stripColor(p.getOpenInventory().getTitle()));
                    print(p.getOpenInventory().getTopInventory(), -1);
                }
                default -> {
                    System.out.println("== inventory of " + p.getName());
                    print(p.getInventory(), p.getInventory().getHeldItemSlot());
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do that: " + e);
        }
    }

    private static String rest(String[] w, int from) {
        return w.length > from ? String.join(" ", Arrays.copyOfRange(w, from, w.length)) : "";
    }

    private static ItemStack stack(String material, int amount) {
        return new ItemStack(Material.valueOf(material.toUpperCase()), amount);
    }

    /** One line a non-empty slot: slot, amount, material, display name, lore. */
    private static void print(Inventory inventory, int held) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            StringBuilder out = new StringBuilder(slot == held ? "*" : " ").append(slot).append(": ")
                    .append(item.getAmount()).append(" x ").append(item.getType());
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            if (meta != null && meta.hasDisplayName()) {
                out.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            }
            if (meta != null && meta.hasLore()) {
                out.append(" [").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
            }
            System.out.println(out);
        }
    }
}
