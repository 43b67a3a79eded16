/*
 * Names four general load states; UNKNOWN comes first, so its ordinal is zero.
 */
package pl.draderix.backpackplus.enums;

public enum State
{
    UNKNOWN, LOADING, LOADED, ERROR
}
