/*
 * Provides a custom Spring scope that keeps beans in per-session maps, keyed by a session ID bound
 * to the current thread. withSession binds a fresh random ID, runs the task, then drops that
 * session's map and unbinds the ID, so beans created during the task are shared within it and
 * discarded afterwards. The sessions map is shared across threads, while each thread sees only its
 * own ID.
 */
package com.telralix.cat.bomxray.common.spring

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import mu.KotlinLogging
import org.springframework.beans.factory.ObjectFactory
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

/**
 * Implementation of Spring scope for "session".
 */
@Component
@Scope("singleton")
class SessionScope : org.springframework.beans.factory.config.Scope {

    private val sessions = ConcurrentHashMap<String, MutableMap<String, Any>>()

    private val currentSessionId = ThreadLocal<String?>()

    /**
     * Session ID bound to the current thread; reading fails when none is set,
     * setting fails when one is already set, and `null` clears it.
     */
    var sessionId: String?
        get() {
            val value = currentSessionId.get()
            check(value != null) { "No session ID set for current thread" }
            return value
        }
        set(value) {
            if (value != null) {
                // Rejecting a second ID means withSession cannot be nested on one thread.
                check(currentSessionId.get() == null) { "Session ID is already set for current thread" }
                log.trace { "Set current session ID: $value" }
                currentSessionId.set(value)
            } else {
                log.trace { "Clear current session ID" }
                currentSessionId.remove()
            }
        }


    fun clearSession(sessionId: String) {
        log.trace { "Clear session: $sessionId" }

        sessions.remove(sessionId)
    }

    fun withSession(task: () -> Unit) {
        val sid = UUID.randomUUID().toString()
        try {
            sessionId = sid
            task()
        }
        finally {
            clearSession(sid)
            sessionId = null
        }
    }


    fun getSession(sessionId: String): MutableMap<String, Any> {
        return sessions.computeIfAbsent(sessionId) { mutableMapOf() }
    }

    override fun get(name: String, objectFactory: ObjectFactory<*>): Any {
        val session = getSession(sessionId!!)

        // On a miss the factory runs once and its result is cached, so later lookups in the same
        // session return that instance.
        return session[name] ?: objectFactory.`object`!!.also { session[name] = it }
    }

    override fun remove(name: String): Any? {
        // Returns null without creating a map when the session has none yet.
        return getSessionOrNull(sessionId!!)?.remove(name)
    }

    fun getSessionOrNull(sessionId: String): MutableMap<String, Any>? {
        return sessions[sessionId]
    }

    override fun registerDestructionCallback(name: String, callback: Runnable) { }
    override fun resolveContextualObject(key: String): Any? { return null }
    override fun getConversationId(): String? { return currentSessionId.get() }


    companion object {
        private val log = KotlinLogging.logger {  }
    }
}


const val SCOPE_SESSION = "session"
