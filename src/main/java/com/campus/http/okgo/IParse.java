/*
 * Receives a non-empty response body string for custom parsing.
 */
package com.campus.http.okgo;

public interface IParse {
    void parse(String data);
}
