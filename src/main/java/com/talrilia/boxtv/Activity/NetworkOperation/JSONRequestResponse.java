package com.talrilia.boxtv.Activity.NetworkOperation;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends one Volley request and hands its answer to an IJSONParseListener by the answer's kind:
 * a JSON object, a JSON array or other text.
 */
public class JSONRequestResponse {

    public JSONRequestResponse(Context context) {
    }

    /**
     * method is Volley's (0 GET, 1 POST); params are sent as form fields; shouldCache lets Volley
     * cache the answer.
     */
    public void getResponse(int method, String url, final int requestCode, final IJSONParseListener listener,
                            final Bundle params, boolean shouldCache) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object json = null;
                try {
                    json = new JSONTokener(response).nextValue();
                } catch (Exception e) {
                    // not JSON: handed on as text
                }
                if (json instanceof JSONObject) {
                    listener.SuccessResponse((JSONObject) json, requestCode);
                } else if (json instanceof JSONArray) {
                    listener.SuccessResponseArray((JSONArray) json, requestCode);
                } else {
                    listener.SuccessResponseRaw(response, requestCode);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.ErrorResponse(error, requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> form = new HashMap<>();
                for (String key : params.keySet()) {
                    form.put(key, params.getString(key));
                }
                return form;
            }
        };
        request.setShouldCache(shouldCache);
        MyVolley.getRequestQueue().add(request);
    }
}
