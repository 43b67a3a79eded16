/*
 * Returns a new map whose iteration order runs from largest to smallest value, e.g. {a=1, b=3}
 * becomes {b=3, a=1}.
 */
package me.draderix.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Utils {

    public static <K, V extends Comparable<? super V>> Map<K, V> sortByDescending(Map<K, V> map) {
        Map<K, V> sorted = new LinkedHashMap<>();
        map.entrySet().stream()
                .sorted(Map.Entry.<K, V>comparingByValue().reversed())
                .forEachOrdered(entry -> sorted.put(entry.getKey(), entry.getValue()));
        return sorted;
    }
}
