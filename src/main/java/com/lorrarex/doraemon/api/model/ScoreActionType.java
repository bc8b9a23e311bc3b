/*
 * Three states for a score action: up, down or none.
 */
package com.lorrarex.doraemon.api.model;

public enum ScoreActionType {
    UP, DOWN, NONE
}
