/*
 * Holds a count returned by the API as a string, read back through getCount.
 */
package com.tordevex.status.videomaker.MVMaster.Service;

public class CountResponse<T> {

    private String count;

    public String getCount() {
        return count;
    }
}
