/*
 * A cancellable Bukkit event that carries the GUI, page and player for an open. Listeners read
 * these and may call setCancelled to veto it.
 */
package me.draderix.api.gui.events;

import me.draderix.api.gui.GUI;
import me.draderix.api.gui.Page;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class GUIOpenEvent extends Event implements Cancellable {

    /**
     * Bukkit finds listeners through the static getHandlerList, so this one list is shared by
     * every instance and returned by both getters.
     */
    private static final HandlerList handlers = new HandlerList();
    private boolean cancelled;
    private final GUI gui;
    private final Page page;
    private final Player player;

    public GUIOpenEvent(GUI gui, Page page, Player player) {

        this.gui = gui;
        this.page = page;
        this.player = player;
        // Starts uncancelled, and only setCancelled changes it.
        this.cancelled = false;

    }

    @Override
    public boolean isCancelled() {

        return this.cancelled;

    }

    @Override
    public void setCancelled(boolean cancel) {

        this.cancelled = cancel;

    }

    @Override
    public @NotNull HandlerList getHandlers() {

        return handlers;

    }

    public static @NotNull HandlerList getHandlerList() {

        return handlers;

    }

    public GUI getGui(){

        return this.gui;

    }

    public Page getPage(){

        return this.page;

    }

    public Player getPlayer(){

        return this.player;

    }

}
