/*
 * Names what the box can do, how client failures are typed, and how the box's answer to a sent
 * message reaches the client's delegate. An OperationMessageStrategy remembers which operations
 * its message carried, so a failure can be reported with exactly that set.
 */
package com.selralin.keyless

/**
 * An operation the vehicle's keyless box performs.
 */
enum class Operation {
    /**
     * The names must match the protobuf DeviceOperation values, because the command transformer
     * maps them by name.
     */
    CHECK_IN, CHECK_OUT, LOCK, UNLOCK_ALL, IGNITION_ENABLE, IGNITION_INHIBIT
}

/**
 * A keyless client error. It is an [Exception] so that Java callers catch it.
 */
open class Error(message: String? = null) : Exception(message)

/**
 * Receives the client's connection and operation outcomes.
 */
interface KeylessClientDelegate {
    fun onClientConnect(keylessClient: KeylessClient)
    fun onClientDisconnectedUnexpectedly(keylessClient: KeylessClient, error: Error)
    fun onClientOperationsFailed(operations: Set<@JvmWildcard Operation>, error: Error)
    fun onClientOperationsSucceed()
}

/**
 * What happens with the box's answer to a sent message.
 */
interface MessageStrategy {
    fun onSuccess()
    fun onFailure(error: Error)
}

/**
 * Reports the outcome of a set of operations to the client's delegate.
 */
class OperationMessageStrategy(
    private val client: KeylessClient,
    private val operations: Set<Operation>
) : MessageStrategy {
    override fun onSuccess() {
        client.delegate?.onClientOperationsSucceed()
    }

    override fun onFailure(error: Error) {
        client.delegate?.onClientOperationsFailed(operations, error)
    }
}
