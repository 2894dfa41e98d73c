/*
 * Converts between the client's values and the box's protobuf messages: tokens decode from base64,
 * operation sets become a command, and raw answer bytes parse into a DeviceToAppMessage. A
 * malformed token always surfaces as one exception type.
 */
package com.selralin.keyless

import android.util.Base64
import com.google.protobuf.InvalidProtocolBufferException
import com.selralin.keyless.proto.DeviceCommand
import com.selralin.keyless.proto.DeviceOperation
import com.selralin.keyless.proto.DeviceToAppMessage
import com.selralin.keyless.proto.TokenInfo
import java.util.UUID

interface TokenTransformer {
    /**
     * @throws InvalidProtocolBufferException if the token is malformed.
     */
    fun transform(keylessToken: String): TokenInfo
}

/**
 * Decodes a keyless token: the base64 of a [TokenInfo] message.
 */
class DefaultKeylessTokenTransformer : TokenTransformer {
    /**
     * Bad base64 and a bleServiceUUID that is not a UUID both throw IllegalArgumentException,
     * which becomes InvalidProtocolBufferException so callers handle a single failure type; a
     * protobuf parse error already has that type and passes through.
     */
    override fun transform(keylessToken: String): TokenInfo = try {
        TokenInfo.parseFrom(Base64.decode(keylessToken, Base64.DEFAULT))
            .also { UUID.fromString(it.bleServiceUUID) }
    } catch (e: IllegalArgumentException) {
        throw InvalidProtocolBufferException("Malformed keyless token: ${e.message}")
    }
}

interface DeviceCommandTransformer {
    fun transform(operations: Set<Operation>): DeviceCommand
}

/**
 * Turns operations into the box's protobuf command.
 */
class ProtobufDeviceCommandTransformer(private val log: Logger) : DeviceCommandTransformer {
    override fun transform(operations: Set<Operation>): DeviceCommand {
        log.d("Command: $operations")
        // Each operation maps by its name; valueOf throws IllegalArgumentException for a name with
        // no DeviceOperation value.
        return DeviceCommand.newBuilder()
            .addAllOperations(operations.map { DeviceOperation.valueOf(it.name) })
            .build()
    }
}

interface DeviceToAppMessageTransformer {
    fun transform(data: ByteArray): DeviceToAppMessage
}

/**
 * Reads the box's protobuf answer.
 */
class ProtobufDeviceToAppMessageTransformer : DeviceToAppMessageTransformer {
    /**
     * parseFrom throws InvalidProtocolBufferException on bytes that are not a DeviceToAppMessage.
     */
    override fun transform(data: ByteArray): DeviceToAppMessage = DeviceToAppMessage.parseFrom(data)
}

/**
 * The failure the box reported, as a client error.
 */
val DeviceToAppMessage.error: Error
    get() = Error("Box answered $failure")
