package com.alvirio.chad.debugview;

/**
 * Used with DebugTextType
 * to take control over sizing of the Displayed value
 */
public enum Size {
    /**
     * If ANY reaches a switch with no ANY case, it takes the default branch. For numbers, that
     * gives the same range as MED.
     */
    SMALL, MED, LARGE, ANY
}
