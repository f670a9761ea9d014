package com.lannoren.appmakerstorenative.gadgets.about_us;

/**
 * Turns a contact value into a URI a viewer opens, by the contact's item_type (the constant names
 * are its values).
 */
public enum ContactsValueNormalizer {
    phone("tel:"),
    email("mailto:"),
    website("http://");

    private final String scheme;

    ContactsValueNormalizer(String scheme) {
        this.scheme = scheme;
    }

    /**
     * A value that already starts with the scheme (or, for a website, with "http") is kept.
     */
    public String normalize(String value) {
        if (value.startsWith(scheme) || (this == website && value.startsWith("http"))) {
            return value;
        }
        return scheme + value;
    }
}
