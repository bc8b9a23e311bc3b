/*
 * Serializable wrapper around a list of MapTopic entries. The list is returned by reference and is
 * null if never filled.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

public class MapTopics implements Serializable {

    private static final long serialVersionUID = -940838586654041697L;
    private List<MapTopic> topics;

    public List<MapTopic> getTopics() {
        return topics;
    }
}
