package com.selralin.keyless

import android.content.Context
import com.google.protobuf.InvalidProtocolBufferException

@Suppress("unused")
class KeylessClient internal constructor(
    private val log: Logger,
    private val keylessTokenTransformer: TokenTransformer,
    private val deviceCommandTransformer: DeviceCommandTransformer,
    private val deviceToAppMessageTransformer: DeviceToAppMessageTransformer,
    private val commandProtocol: CommandProtocol
) : CommandProtocolDelegate {

    init { commandProtocol.delegate = this }

    /**
     * Create an instance of the client.
     *
     * @param context the Android context.
     * @param log an optional logger; defaults to a logger that discards everything.
     */
    constructor(context: Context, log: Logger = NoopLogger()) : this(
        log = log,
        keylessTokenTransformer = DefaultKeylessTokenTransformer(),
        deviceCommandTransformer = ProtobufDeviceCommandTransformer(log),
        deviceToAppMessageTransformer = ProtobufDeviceToAppMessageTransformer(),
        commandProtocol = DefaultCommandProtocol(
            context = context,
            log = log
        )
    )

    /**
     * The client's delegate.
     */
    var delegate: KeylessClientDelegate? = null

    /**
     * The client's connection state.
     */
    var isConnected = false
        private set

    private var outgoingMessage: ClientMessage? = null

    private var clientMessageStrategy: MessageStrategy? = null

    /**
     * Connect to the vehicle represented
     * by the given Keyless token.
     *
     * @param keylessToken to connect via.
     * @throws DefaultKeylessClientError.AlreadyConnected if connection is already open with the vehicle.
     */
    @Throws(DefaultKeylessClientError.AlreadyConnected::class)
    fun connect(keylessToken: String) {
        if (isConnected) {
            throw DefaultKeylessClientError.AlreadyConnected
        }

        // Only the BLE service UUID comes from the token; both characteristic ids are fixed.
        val tokenInfo = keylessTokenTransformer.transform(keylessToken)

        val socketConfig = BLeSocketConfiguration(
            serviceId = tokenInfo.bleServiceUUID,
            readCharacteristicId = NOTIFY_CHAR_UUID,
            writeCharacteristicId = WRITE_CHAR_UUID
        )

        commandProtocol.open(socketConfig)
    }

    /**
     * Execute a set of operations the
     * previously opened connected vehicle
     * (represented by the given Keyless token).
     *
     * @param operations set containing the operations to execute.
     * @param keylessToken to execute the operations via.
     * @throws DefaultKeylessClientError.NotConnected if there is no open connection.
     */
    @Throws(DefaultKeylessClientError.NotConnected::class, InvalidProtocolBufferException::class)
    fun execute(operations: Set<Operation>, keylessToken: String) {
        if (!isConnected) {
            throw DefaultKeylessClientError.NotConnected
        }

        // The token is transformed again on every execute and sent along with the command.
        val tokenInfo = keylessTokenTransformer.transform(keylessToken)

        // Replaced before sending so the response to this send reaches this call's operations.
        clientMessageStrategy = OperationMessageStrategy(this, operations)
        val deviceCommand = deviceCommandTransformer.transform(operations)

        outgoingMessage = ClientMessage(
            requestData = deviceCommand,
            tokenInfo = tokenInfo
        )

        // outgoingMessage was assigned on the line above.
        commandProtocol.send(outgoingMessage!!)
    }

    /**
     * Disconnect from the vehicle.
     */
    fun disconnect() {
        // Cleared before close so a response or error delivered during or after closing finds
        // nothing pending and is ignored.
        outgoingMessage = null
        isConnected = false
        commandProtocol.close()
    }

    // region Socket Delegate
    override fun onProtocolOpen(protocol: CommandProtocol) {
        // isConnected turns true only here, once the protocol reports open. Until then execute
        // throws NotConnected even after connect returned.
        isConnected = true
        delegate?.onClientConnect(this)
    }

    /**
     * Acts only while a sent message is pending. Clearing it first means a second response to the
     * same send is ignored, so each execute gets at most one success or failure callback.
     */
    override fun onProtocol(protocol: CommandProtocol, dataReceived: ByteArray) {
        if (outgoingMessage != null) {
            outgoingMessage = null
            handleDeviceToAppMessage(dataReceived)
        }
    }

    /**
     * An error that arrives with nothing pending is dropped and not passed to the strategy.
     */
    override fun onProtocol(protocol: CommandProtocol, error: Error) {
        if (outgoingMessage != null) {
            outgoingMessage = null
            clientMessageStrategy?.onFailure(error)
        }
    }

    /**
     * Resetting state lets a later connect pass its AlreadyConnected check. The strategy of a
     * pending message is not notified; only the delegate is.
     */
    override fun onProtocolClosedUnexpectedly(protocol: CommandProtocol, error: Error) {
        isConnected = false
        outgoingMessage = null
        delegate?.onClientDisconnectedUnexpectedly(this, error)
    }
    // endregion

    // region Helpers
    private fun handleDeviceToAppMessage(dataReceived: ByteArray) {
        // Any transform failure becomes CommandFailedError on the strategy instead of an
        // exception, because this runs inside a protocol callback with no caller to catch it.
        val msg = try {
            deviceToAppMessageTransformer.transform(dataReceived)
        } catch (e: Exception) {
            clientMessageStrategy?.onFailure(DefaultKeylessClientError.CommandFailedError)
            return
        }
        if (msg.success) {
            clientMessageStrategy?.onSuccess()
        } else {
            clientMessageStrategy?.onFailure(msg.error)
        }
    }
    // endregion

    /**
     * Default Keyless client errors.
     */
    sealed class DefaultKeylessClientError : Error() {

        /**
         * The client tried to perform an [operation]
         * but is currently not connected. Connect first
         * before trying another operation.
         */
        object NotConnected : DefaultKeylessClientError()

        /**
         * The client is already connected,
         * the user should try to execute an
         * operation or perform another action.
         */
        object AlreadyConnected : DefaultKeylessClientError()

        /**
         * Command was not executed successfully.
         */
        object CommandFailedError : DefaultKeylessClientError()
    }

    companion object {
        /**
         * Same for every vehicle; the token only selects the service.
         */
        private const val NOTIFY_CHAR_UUID = "430F2EA3-C765-4051-9134-A341254CFD00"

        private const val WRITE_CHAR_UUID = "906EE7E0-D8DB-44F3-AF54-6B0DFCECDF1C"
    }
}
