package com.dortazo.app.lite.firebase

object ListenerRegistry {
    val listeners: MutableList<MessageHandler?> = ArrayList()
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
