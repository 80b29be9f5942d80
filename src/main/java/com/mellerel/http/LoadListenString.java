package com.mellerel.http;

/**
 * Hears how a text request goes, on the main thread.
 */
public interface LoadListenString {
    void start_load_string();

    void loaded_string(String string);

    void load_deafalt_string(String string);
}
