/*
 * Two kinds of media attached when sending a subject: PIC or VIDEO.
 */
package com.lorrarex.doraemon.api.model.request;

public enum UploadMediaType {

    PIC,
    VIDEO
}
