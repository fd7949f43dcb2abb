// Stand-in for Firebase Cloud Messaging's push message, which is not served here: the data map and
// optional notification part that the host builds and hands to FirebaseMessagingService.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {

    class Notification(val title: String?, val body: String?)
}
