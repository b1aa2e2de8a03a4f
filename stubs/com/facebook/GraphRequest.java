/* Stand-in for the Facebook SDK's GraphRequest: the /me request, answered from the signed-in account. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The reply arrives on the main thread, with the requested fields the account has. */
    public void executeAsync() {
        // The reply is built from the token's own fields, with no network call, unlike the SDK,
        // which sends the request to the Graph API.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(null, "An active access token must be used to query information about the current user."));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        switch (field.trim()) {
                            case "id":
                                me.put("id", accessToken.userId);
                                break;
                            case "name":
                                me.putOpt("name", accessToken.name);
                                break;
                            case "email":
                                me.putOpt("email", accessToken.email);
                                break;
                            case "picture":
                                if (accessToken.pictureUrl != null) {
                                    me.put("picture", new JSONObject().put("data",
                                            new JSONObject().put("url", accessToken.pictureUrl)));
                                }
                                break;
                            default:
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, e.getMessage()));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(me, null));
            }
        });
    }
}
