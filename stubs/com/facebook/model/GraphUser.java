// Stand-in for the Facebook SDK 3 Graph model, which can't be had here: a user of the Graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    /**
     * A missing field gives an empty string here, where the SDK gives null.
     */
    public String getId() {
        return getInnerJSONObject().optString("id");
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }
}
