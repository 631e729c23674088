/*
 * Stores repeated parameters and renders them as one URL-encoded query string. putAll merges
 * another map by appending its values; it never replaces existing ones. Output order is the order
 * in which keys were first put.
 */
package ly.persona.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in insertion order; put adds a value, so one key can hold several
 * ("ids=1&ids=2").
 */
final class ParamMap<K, V> {

    /**
     * LinkedHashMap keeps keys in first-put order, and each list keeps its values in put order.
     */
    private final Map<K, List<V>> values = new LinkedHashMap<>();

    void put(K key, V value) {
        List<V> list = values.get(key);
        if (list == null) {
            list = new ArrayList<>();
            values.put(key, list);
        }
        list.add(value);
    }

    void putAll(ParamMap<K, V> other) {
        for (Map.Entry<K, List<V>> entry : other.values.entrySet()) {
            for (V value : entry.getValue()) {
                put(entry.getKey(), value);
            }
        }
    }

    String toEncodedString() {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<K, List<V>> entry : values.entrySet()) {
                for (V value : entry.getValue()) {
                    // The separator goes before every pair except the first.
                    if (result.length() > 0) result.append('&');
                    // A null value encodes as an empty string: key a with null gives "a=".
                    // URLEncoder turns a space into + and a & inside a value into %26.
                    result.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform has to support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
