// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.StringRequestListener (library not served here).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Receives the body of a request as a string, or the error, on the main thread.
 */
public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
