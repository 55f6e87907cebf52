/*
 * Sends fire-and-forget HTTP requests through Volley. init creates one shared queue; quick_request
 * builds an instance of this StringRequest subclass, attaches form params for POST and adds it to
 * the queue. Success and failure are only logged, so callers learn nothing about the outcome.
 * Volley reads the stored map back through getParams.
 */
package com.pririfen.base.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class HttpUtil extends StringRequest {
    /**
     * Shared by all requests; init must run first, or add throws a NullPointerException, which the
     * catch in quick_request prints.
     */
    private static RequestQueue requestQueue;

    private Map<String, String> params;

    public HttpUtil(int method,
                    String url,
                    Response.Listener<String> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * params is read only for POST, so it may be null for GET.
     */
    public static void quick_request(String method_str, String url, Map<String, String> params) {
        // The method match is exact and case-sensitive: only "post" gives POST, and only a POST
        // carries the form params.
        boolean is_post = "post".equals( method_str );

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("HttpUtil.java", "succ");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = error.getMessage();
                Log.i("HttpUtil.java", "error==" + err);
            }
        };
        int method = is_post ? Request.Method.POST : Request.Method.GET;
        HttpUtil request = new HttpUtil(method, url,listener, errorListener);
        try {
            if ( is_post ) {
                // If a value is null, setParams throws and the catch skips the add, so nothing is
                // sent.
                request.setParams( params );
            }
            requestQueue.add( request );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setParams(Map<String, String> params) throws Exception {
        // A null map throws a NullPointerException here, which quick_request also catches.
        for ( String key : params.keySet() ) {
            if ( params.get(key)==null ) {
                throw new Exception("post params cannot be null");
            }
        }
        // The caller's map is kept by reference, so later changes to it show up in the request.
        this.params = params;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley reads this to form-encode the POST body; it is null when setParams never
        // succeeded.
        return params;
    }
}
