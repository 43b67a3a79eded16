/*
 * Implements the backpack command tree as annotated handlers, all reading from the Context sender.
 * The root command prints a help listing that is filtered by the sender's permissions, and several
 * subcommands fall back to that listing when their arguments don't fit. The GUI, resource-pack and
 * settings lookups go through singletons reached by getInstance. The players subcommand keeps a
 * shared GUI cache that is rebuilt at most once per minute, based on a last-used timestamp.
 */
package pl.draderix.backpackplus.command;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import me.saiintbrisson.minecraft.command.annotation.Command;
import me.saiintbrisson.minecraft.command.command.Context;
import me.saiintbrisson.minecraft.command.target.CommandTarget;
import me.draderix.api.gui.Page;
import me.draderix.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pl.draderix.backpackplus.BackpackPlus;
import pl.draderix.backpackplus.BackpacksManager;
import pl.draderix.backpackplus.enums.State;
import pl.draderix.backpackplus.gui.BackpacksChoseGUI;
import pl.draderix.backpackplus.gui.backpacksgui.AllBackpacksGUI;
import pl.draderix.backpackplus.resourcepack.ResourcepackProvider;
import pl.draderix.backpackplus.resourcepack.ResourcepackSettings;
import pl.draderix.backpackplus.settings.BackpackSettings;

/**
 * Holds no state of its own, so every handler works only from its sender, its arguments and the
 * singletons it calls.
 */
public class BackpackCommand {

    @Command(name = "backpack", aliases = "backpackplus",
            permission = "backpackplus.command.use",
            target = CommandTarget.ALL)
    public void help(Context<CommandSender> context) {
        CommandSender sender = context.getSender();
        List<String> messages = new ArrayList<>();
        messages.add(Text.setColour("&1&m--------------------&e&lBackpack&7&lPlus&1&m--------------------"));
        messages.add(Text.setColour("&8/&fbackpack &bcrafting &8- &9Opens GUI with crafting backpacks."));
        // Admin lines appear only with the same permission that guards the players and backpacks
        // subcommands, so nobody sees commands they cannot run.
        if (sender.hasPermission("backpackplus.admin.view.backpacks")) {
            messages.add(Text.setColour("&8/&fbackpack &bbackpacks &7<&fonline player &7| &foffline player UUID&7>" +
                    " &8- &9Displays all backpacks created by a given player."));
            messages.add(Text.setColour("&8/&fbackpack &bplayers &8- &9Displays all players who have created backpacks."));
        }
        // The give usage line is gated by the permission on the give subcommand.
        if (sender.hasPermission("backpackplus.admin.give.backpacks")) {
            messages.add(Text.setColour("&8/&fbackpack &bgive &7<&btier&7> &7[<&fplayer&7>]"));
        }
        messages.add(Text.setColour("&1&m--------------------&e&lBackpack&7&lPlus&1&m--------------------"));
        // Each colourised line goes out as a separate chat message, in the order it was added.
        messages.forEach(sender::sendMessage);
    }

    @Command(name = "backpack.crafting",
            target = CommandTarget.PLAYER,
            permission = "backpackplus.admin.crafting",
            usage = "backpack crafting")
    public void crafting(Context<CommandSender> context) {
        CommandSender sender = context.getSender();
        // The pattern match binds the Player needed to open an inventory; any other sender gets no
        // response.
        if (sender instanceof Player player) {
            Page firstPage = BackpacksChoseGUI.getInstance().getFirstPage();
            // A missing first page is reported to the player instead of being passed to
            // openInventory.
            if (firstPage == null) {
                player.sendMessage(Text.setColour("&cAn unexpected error occurred during command execution, check console for errors."));
                return;
            }
            player.openInventory(firstPage.getInventory());
        }
    }

    @Command(name = "backpack.resourcepack",
            target = CommandTarget.PLAYER,
            permission = "backpackplus.command.resourcepack",
            usage = "backpack resourcepack")
    public void resourcepack(Context<CommandSender> context) {
        CommandSender sender = context.getSender();
        // When resource packs are disabled in settings, the command ends silently without a
        // message.
        if (!ResourcepackSettings.USE_RESOURCEPACK)
            return;
        if (sender instanceof Player player) {
            try {
                // The callback sends the confirmation once the provider invokes it; a thrown
                // exception logs only its message at WARNING and tells the player it failed.
                ResourcepackProvider.getInstance().setPlayerResourcePack(player, callback -> player
                        .sendMessage(Text.setColour("&6Resource pack has been loaded")));
            } catch (Exception ex) {
                BackpackPlus.getInstance().getLogger().log(Level.WARNING, ex.getMessage());
                player.sendMessage(Text.setColour("&cFailed to load resource pack"));
            }
        }
    }


    @Command(name = "backpack.players",
            target = CommandTarget.PLAYER,
            permission = "backpackplus.admin.view.backpacks",
            usage = "backpack players")
    public void allPlayersBackpack(Context<CommandSender> context) {
        CommandSender sender = context.getSender();
        if (sender instanceof Player player) {
            AllBackpacksGUI allBackpacksGUI = AllBackpacksGUI.getInstance();
            // The GUI is created lazily; the new object is discarded and getInstance is read
            // again, so the constructor must register itself as the instance.
            if (allBackpacksGUI == null) {
                new AllBackpacksGUI();
                allBackpacksGUI = AllBackpacksGUI.getInstance();
            }
            // A reload happens when more than 60000 ms have passed since the last open. For
            // example, a last use 90 s ago gives 90000 > 60000, so load runs; at 30 s the cached
            // data is reused.
            long timeElapsed = System.currentTimeMillis() - allBackpacksGUI.getLastUsed();
            if (timeElapsed > 60000)
                allBackpacksGUI.load();

            // This check comes before the state check, so the empty-data message wins even while a
            // load is still running.
            if (!allBackpacksGUI.hasPlayers()) {
                player.sendMessage(Text.setColour("&cNo player has created a backpack yet or something has gone wrong"));
                return;
            }

            // Any state other than LOADED asks the player to retry, so a partly built GUI is never
            // opened.
            if (allBackpacksGUI.getCreationState() != State.LOADED) {
                player.sendMessage(Text.setColour("&6Loading in progress... please wait a moment"));
                return;
            }
            allBackpacksGUI.openGUI(player, 0);
            // Refreshing the timestamp after opening means further opens within a minute skip the
            // reload.
            allBackpacksGUI.updateUse();
        }
    }

    @Command(name = "backpack.backpacks",
            target = CommandTarget.PLAYER,
            permission = "backpackplus.admin.view.backpacks",
            usage = "backpack backpacks <player | player UUID>")
    public void playerBackpacks(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();
        if (sender instanceof Player player) {
            // Only exactly one argument is accepted; any other count shows the help listing
            // instead.
            if (args.length == 1) {
                // Minecraft usernames are at most 16 characters, so longer input is treated as a
                // UUID, such as the 36-character hyphenated form; UUID.fromString rejects
                // malformed text with IllegalArgumentException.
                if (args[0].length() > 16) {
                    try {
                        UUID playerUniqueId = UUID.fromString(args[0]);
                        BackpacksManager.getInstance().openPlayerBackpackByUniqueId(player, playerUniqueId);
                    } catch (IllegalArgumentException ex) {
                        player.sendMessage(Text.setColour("&cIncorrect UUID"));
                    }
                }
                else
                    BackpacksManager.getInstance().openPlayerBackpackByName(player, args[0]);
            }
            else
                this.help(context);
        }
    }

    @Command(name = "backpack.give",
            target = CommandTarget.ALL,
            permission = "backpackplus.admin.give.backpacks",
            usage = "backpack give <tier> [<player>]")
    public void giveBackpack(Context<CommandSender> context, String[] args) {
        CommandSender sender = context.getSender();
        // A single argument gives the backpack to the sender, which must be a player; a console
        // sender gets the help listing.
        if (args.length == 1) {
            if (sender instanceof Player player) {
                try {
                    // Non-numeric input such as "abc" throws NumberFormatException and is reported
                    // as an invalid tier.
                    int tier = Integer.parseInt(args[0]);
                    BackpackSettings backpackSettings = BackpacksManager.getInstance().getBackpackSettings(tier);
                    // A null result means no backpack is configured for that tier number.
                    if (backpackSettings == null) {
                        sender.sendMessage(Text.setColour("&cBackpack&8: &f" + tier + " &cnot found"));
                        return;
                    }
                    player.getInventory().addItem(backpackSettings.getBackpackStack());
                    sender.sendMessage(Text.setColour("&6Backpack&8: &f" + tier + " &6Added"));
                } catch (NumberFormatException ex) {
                    sender.sendMessage(Text.setColour("&cInvalid Backpack Tier&8: &f" + args[0]));
                }
            }
            else
                this.help(context);
        }
        else if (args.length == 2) {
            // Bukkit.getPlayer finds only online players by name, so null is reported as offline.
            Player player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage(Text.setColour("&7Player&8: &f" + args[1] + "&7 is offline"));
                return;
            }
            // The target player is resolved before the tier is parsed, so an offline name is
            // reported even when the tier is also invalid.
            try {
                int tier = Integer.parseInt(args[0]);
                BackpackSettings backpackSettings = BackpacksManager.getInstance().getBackpackSettings(tier);
                if (backpackSettings == null) {
                    sender.sendMessage(Text.setColour("&cBackpack&8: &f" + tier + " &cnot found"));
                    return;
                }
                player.getInventory().addItem(backpackSettings.getBackpackStack());
                sender.sendMessage(Text.setColour("&6Backpack&8: &f" + tier + " &6Added to player&8: &f" + args[1]));
            } catch (NumberFormatException ex) {
                sender.sendMessage(Text.setColour("&cInvalid Backpack Tier&8: &f" + args[0]));
            }
        }
    }
}
