// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (library not served here).
package com.androidnetworking.common;

/**
 * Priority of a request in the library's queue.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
