/*
 * Two heat levels: HOT and NORMAL.
 */
package com.lorrarex.doraemon.api.model.response;

public enum Heat {

    HOT,NORMAL
}
