/*
 * Two media kinds in responses, PIC and VIDEO, matching the names in UploadMediaType.
 */
package com.lorrarex.doraemon.api.model.response;

public enum MediaType {

    PIC,
    VIDEO
}
