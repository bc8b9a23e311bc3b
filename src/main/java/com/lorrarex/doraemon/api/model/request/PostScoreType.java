/*
 * Tells apart a launch and a share when posting a score.
 */
package com.lorrarex.doraemon.api.model.request;

public enum  PostScoreType {
    LAUNCH, SHARE
}
