package me.draderix.api.gui.button;

import java.util.Arrays;

import me.draderix.api.gui.Page;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Button
 * <p>
 * A class to provide a basic framework for GUI buttons. You can extend this to create your own buttons.
 */
public abstract class Button {

    /*
    Each button is open to providing basic information about the button, the page, and other related stuff.
     */
    private final Page page;
    private final ButtonActionKey actionKey;
    private final ClickType[] availableClicks;
    private ItemStack buttonIcon;
    private ButtonSound onClickSound;
    private Object param;

    /**
     * Button
     * <p>
     * A constructor that allows one to define button behaviour.
     * @param page The page that the button is located on.
     * @param actionKey The action key of the button.
     * @param buttonIcon The button's inventory icon item stack.
     * @param clickTypes The click types the button responds to; none means every click type.
     */
    public Button(Page page, ButtonActionKey actionKey, ItemStack buttonIcon, ClickType... clickTypes){

        this.page = page;
        this.actionKey = actionKey;
        this.buttonIcon = buttonIcon;
        this.availableClicks = clickTypes;

        this.onClickSound = new ButtonSound(Sound.UI_BUTTON_CLICK);

    }

    public Button(Page page, ButtonActionKey actionKey, ItemStack buttonIcon, Object param, ClickType... clickTypes){

        this.page = page;
        this.actionKey = actionKey;
        this.buttonIcon = buttonIcon;
        this.availableClicks = clickTypes;
        this.param = param;

        this.onClickSound = new ButtonSound(Sound.UI_BUTTON_CLICK);

    }

    /*
    Each button implements its own click behaviour.
     */
    public abstract void onButtonClick(Page page, Player player, Event event);

    /*
    To quickly check if the call includes the requested click type
     */
    public boolean hasAction(ClickType clickType){

        if(this.availableClicks.length == 0) return true;

        return Arrays.asList(this.availableClicks).contains(clickType);

    }

    public Page getPage(){

        return this.page;

    }

    public ButtonActionKey getActionKey(){

        return this.actionKey;

    }

    public ClickType[] getAvailableClicks() {

        return this.availableClicks;

    }

    public ItemStack getButtonIcon(){

        return this.buttonIcon;

    }

    public void setButtonIcon(ItemStack buttonIcon){

        this.buttonIcon = buttonIcon;

    }

    public void setOnClickSound(ButtonSound onClickSound){

        this.onClickSound = onClickSound;

    }

    public ButtonSound getOnClickSound(){

        return this.onClickSound;

    }

    public Object getParam(){

        return this.param;

    }

}
