/*
 * Stand-in for OneSignal's opened-notification result (see OneSignal.java in this folder).
 */
package com.onesignal;

public class OSNotificationOpenedResult {
}
