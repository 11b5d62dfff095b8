/*
 * Immutable pair of strings: a key and its value.
 */
package network;

class StringPair {

    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
