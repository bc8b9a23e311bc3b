/*
 * Handles one push message; returning true ends PushUriProcessController's dispatch.
 */
package com.lorrarex.doraemon.receiver.process;

import android.content.Context;

import java.net.URISyntaxException;

interface PushUriProcessor {

    boolean process(String messageString, Context context) throws URISyntaxException;

}
