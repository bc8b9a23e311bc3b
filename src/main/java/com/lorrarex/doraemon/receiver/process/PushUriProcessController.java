/*
 * Sends each push message through a fixed, ordered list of processors and stops at the first one
 * that returns true. An exception from a processor is swallowed and the next one is tried, so a
 * message that is malformed for one processor does not block the others.
 */
package com.lorrarex.doraemon.receiver.process;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushUriProcessController {

    private static final List<PushUriProcessor> processors = new ArrayList<PushUriProcessor>();

    static {
        // Order decides which processor wins; thread and comment URIs are tried first, and a bonus
        // message still reaches the later processors.
        processors.add(new ThreadDetailPushUriProcessor());
        processors.add(new BonusPushUriProcessor());
        processors.add(new MessageCenterPushUriProcessor());
        processors.add(new StartAppPushUriProcessor());
        processors.add(new TilePushUriProcessor());
    }

    public static void dispatch(String content, Context context) {
        for (PushUriProcessor processor : processors) {
            try {
                if (processor.process(content, context)) {
                    break;
                }
            } catch (Exception e) {
                // do nothing, if one process failed, it will try to execute next processor
            }
        }
    }

}
