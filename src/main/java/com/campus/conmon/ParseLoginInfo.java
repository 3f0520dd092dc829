/*
 * Holds one constant type string, "login"; the constructor accepts a key and a result string.
 */
package com.campus.conmon;

public class ParseLoginInfo {
    private final String loginType = "login";

    public ParseLoginInfo(String key, String result) {
    }

}
