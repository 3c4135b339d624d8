// Stand-in for the Facebook SDK 3 Graph model, which can't be had here: an object of the Graph.
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's GraphObject is an interface, not a class.
 */
public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }
}
