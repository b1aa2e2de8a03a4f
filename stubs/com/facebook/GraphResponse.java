/* Stand-in for the Facebook SDK's GraphResponse: the reply's JSON object, or null with an error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    final JSONObject object;
    final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }
}
