/*
 * Stand-in for Firebase Cloud Messaging's client: the push service is a server that commands
 * devices and is not rebuilt here. Subscribing records the topic and answers with a task that has
 * succeeded; nothing is sent anywhere.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    val subscribedTopics: MutableSet<String> = LinkedHashSet()

    fun subscribeToTopic(topic: String): Task<Void> {
        subscribedTopics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
