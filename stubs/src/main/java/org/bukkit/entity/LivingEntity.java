// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity), written for BackpackPlus's host; not Bukkit's code.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
