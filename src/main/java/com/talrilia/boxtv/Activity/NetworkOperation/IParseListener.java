package com.talrilia.boxtv.Activity.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callbacks for a request answered by one JSON object or a Volley error, matched by request_id.
 */
public interface IParseListener {
    void SuccessResponse(JSONObject result,int request_id);
    void ErrorResponse(VolleyError e,int request_id);
}
