package com.talrilia.boxtv.Activity.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks for a network request's result: a JSON object, JSON array or raw string on success, or
 * a Volley error; id tells which request answered.
 */
public interface IJSONParseListener {
    void SuccessResponse(JSONObject response,int id);
    void SuccessResponseArray(JSONArray response,int id);
    void SuccessResponseRaw(String response,int id);
    void ErrorResponse(VolleyError error,int id);
}
