/*
 * Names five backpack states covering loading, failure and updating; declaration order fixes each
 * ordinal.
 */
package pl.draderix.backpackplus.enums;

public enum BackpackState
{
    LOADING,
    LOADED,
    ERROR,
    UPDATING,
    UPDATED,
}
