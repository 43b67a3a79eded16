/*
 * Single-method hook that receives an untyped result once an operation has run.
 */
package pl.draderix.backpackplus.interfaces;

@FunctionalInterface
public interface Callback {
    void execute(Object result);
}
