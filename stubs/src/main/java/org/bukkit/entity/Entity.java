// Stand-in for the Bukkit API (org.bukkit.entity.Entity), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    UUID getUniqueId();

    World getWorld();

    Location getLocation();
}
