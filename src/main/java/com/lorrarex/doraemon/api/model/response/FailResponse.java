/*
 * Wraps a Volley error in a Serializable response object, storing the error by reference and
 * returning it as given.
 */
package com.lorrarex.doraemon.api.model.response;

import com.android.volley.VolleyError;

import java.io.Serializable;

public class FailResponse implements Serializable {

    private static final long serialVersionUID = 1145950551339974544L;
    private VolleyError volleyError;

    public FailResponse(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }
}
