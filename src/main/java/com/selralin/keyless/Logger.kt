/*
 * Lets the keyless code log at two levels through one interface, so callers choose between
 * dropping the messages and sending them to the Android log under one tag.
 */
package com.selralin.keyless

import android.util.Log

/**
 * Where the client writes what it does.
 */
interface Logger {
    fun d(message: String)
    fun e(message: String)
}

/**
 * A logger that discards everything.
 */
class NoopLogger : Logger {
    override fun d(message: String) {}
    override fun e(message: String) {}
}

/**
 * A logger that writes to Android's log.
 */
class AndroidLogger(private val tag: String = "Keyless") : Logger {
    override fun d(message: String) {
        Log.d(tag, message)
    }

    override fun e(message: String) {
        Log.e(tag, message)
    }
}
