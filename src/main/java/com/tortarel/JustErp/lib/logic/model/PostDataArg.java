package com.tortarel.JustErp.lib.logic.model;

/**
 * An argument sent as its own form field instead of inside Args.
 */
public class PostDataArg {
    private String key;
    private String value;

    public PostDataArg(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
