package com.alvirio.chad.debugview;

/**
 * The Type of text that you would like to display.
 * setting INPUT_TYPE (default)
 * means that we will try to read the properties of the
 * TextView (and the fields name) and display the ideal type
 * automatically
 */
public enum DebugTextType {

    /**
     * When this is the value, setDebugTextView picks a type. If nothing matches, it falls through
     * to generate's default, which gives a single word.
     */
    INPUT_TYPE,

    EMAIL,
    NAME,
    WORD,
    PASSWORD,
    NUMBER,
    NUMBER_SIGNED,
    DECIMAL,
    DECIMAL_SIGNED,
    MESSAGE,
    TITLE
}
