package com.dortazo.app.lite.firebase

import java.util.concurrent.CopyOnWriteArrayList

object ListenerRegistry {
    // Screens add and remove themselves on the main thread while pushes are dispatched on another.
    val listeners: MutableList<MessageHandler?> = CopyOnWriteArrayList()
    private val SENDER_ID = "YOUR_SENDER_ID"

    /**
     * Null is ignored; a listener already present by equals is not added twice.
     */
    fun addListener(listener: MessageHandler?) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Null or unregistered listeners make this a no-op.
     */
    fun removeListener(listener: MessageHandler?) {
        if (listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }
}
