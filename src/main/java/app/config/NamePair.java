/*
 * An immutable pair of key and value strings, both set in the constructor.
 */
package app.config;

public class NamePair {
    private String key;
    private String value;

    public NamePair(String _key, String _value) {
        key = _key;
        value = _value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

}
