/* Stand-in for the Facebook SDK's GraphRequest (its callers name it s): the /me request, answered from the signed-in account. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class s {
    private final a_2 accessToken;
    private final c callback;
    private Bundle parameters = new Bundle();

    /** GraphJSONObjectCallback: onCompleted(object, response). */
    public interface c {
        void a(JSONObject object, v response);
    }

    private s(a_2 accessToken, c callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** newMeRequest */
    public static s a(a_2 accessToken, c callback) {
        return new s(accessToken, callback);
    }

    /** setParameters */
    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    /** executeAsync: the reply arrives on the main thread, with the requested fields the account has. */
    public void j() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.a(null, new v(null, "An active access token must be used to query information about the current user."));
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
                    callback.a(null, new v(null, e.getMessage()));
                    return;
                }
                callback.a(me, new v(me, null));
            }
        });
    }
}
