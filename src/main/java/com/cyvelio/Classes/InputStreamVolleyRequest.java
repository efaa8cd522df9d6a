/*
 * Fetches a response body as raw bytes: parseNetworkResponse passes the data through without
 * decoding it, and deliverResponse hands it to the listener, which Volley calls on the main
 * thread.
 */
package com.cyvelio.Classes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request whose answer is the raw body, for files such as the exported orders. The
 * caller overrides getParams for the form it posts.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
  private final Response.Listener<byte[]> listener;

  public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
      Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    // Caching is off, so every request goes to the network. The cache headers are still parsed, to
    // build the response entry.
    setShouldCache(false);
  }

  @Override
  protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
    return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  protected void deliverResponse(byte[] response) {
    listener.onResponse(response);
  }
}
