/* Stand-in for the Facebook SDK's GraphResponse (its callers name it v): the reply's JSON object, or null with an error. */
package com.facebook;

import org.json.JSONObject;

public class v {
    final JSONObject object;
    final String error;

    v(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }
}
