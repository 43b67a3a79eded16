package me.draderix.api.gui.interfaces;

public interface PageCreationCallback {

    void execute(int id, int paginationSize, String name);

}
