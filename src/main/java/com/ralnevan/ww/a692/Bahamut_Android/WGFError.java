package com.ralnevan.ww.a692.Bahamut_Android;

/**
 * An error the game framework reports: a code and its description.
 */
public class WGFError {
    private int code;
    private String description;

    public WGFError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public WGFError(com.ralnevan.global.android.lang.Error error) {
        this(error.getCode(), error.getDescription());
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
