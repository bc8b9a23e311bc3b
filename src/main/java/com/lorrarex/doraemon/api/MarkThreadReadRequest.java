/*
 * Volley string request that sends a single record id as a JSON body, with the shared
 * DataClient.headers; the reply text goes to the listener unparsed, as MarkReadListener ignores
 * it.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

final class MarkThreadReadRequest extends StringRequest {
        final long recordId;

        MarkThreadReadRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, long recordId) {
            super(method, url, listener, errorListener);
            this.recordId = recordId;
        }

        @Override
        public String getBodyContentType() {
            return "application/json";
        }

        @Override
        public byte[] getBody() {
            Map hashMap = new HashMap();
            // Gson writes the boxed Long as a JSON number, so a recordId of 42 gives the body
            // {"id":42}.
            hashMap.put("id", Long.valueOf(recordId));
            return new Gson().toJson(hashMap).getBytes();
        }

        @Override
        public Map<String, String> getHeaders() {
            return DataClient.headers;
        }
    }
