// Stand-in for com.igexin.sdk.message.GTNotificationMessage of the Getui push SDK: a notification
// that arrived. The app reads none of its fields.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
