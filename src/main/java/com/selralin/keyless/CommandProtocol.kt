/*
 * Defines how the keyless client exchanges messages with the box and implements it over Bluetooth
 * LE. Each command is serialised together with its token into one protobuf message; answers come
 * back as raw bytes through the delegate. DefaultCommandProtocol opens through a chain of
 * callbacks, scan, connect, service discovery, then the notification descriptor write, and only
 * that last step reports the protocol open, so send must wait for onProtocolOpen. The gatt field
 * marks the live connection that the scan, the link-loss check, send and close all rely on.
 */
package com.selralin.keyless

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.selralin.keyless.proto.AppToDeviceMessage
import com.selralin.keyless.proto.DeviceCommand
import com.selralin.keyless.proto.TokenInfo
import java.util.UUID

/**
 * Where to find the box: its service and the characteristics it notifies on and is written to.
 */
class BLeSocketConfiguration(
    val serviceId: String,
    val readCharacteristicId: String,
    val writeCharacteristicId: String
)

/**
 * A command together with the token that authorises it.
 */
class ClientMessage(val requestData: DeviceCommand, val tokenInfo: TokenInfo) {
    /**
     * Token and command travel in one message, so every command carries its own authorisation.
     */
    fun toByteArray(): ByteArray =
        AppToDeviceMessage.newBuilder().setToken(tokenInfo).setCommand(requestData).build().toByteArray()
}

interface CommandProtocol {
    var delegate: CommandProtocolDelegate?
    fun open(configuration: BLeSocketConfiguration)
    fun send(message: ClientMessage)
    fun close()
}

/**
 * onProtocol with bytes carries one answer from the box and onProtocol with an error a failed
 * write; onProtocolClosedUnexpectedly is called only when a live link drops, never after close.
 */
interface CommandProtocolDelegate {
    fun onProtocolOpen(protocol: CommandProtocol)
    fun onProtocol(protocol: CommandProtocol, dataReceived: ByteArray)
    fun onProtocol(protocol: CommandProtocol, error: Error)
    fun onProtocolClosedUnexpectedly(protocol: CommandProtocol, error: Error)
}

/**
 * The command protocol over Bluetooth LE GATT: scans for the box's service, connects, turns on
 * notifications of the read characteristic, writes messages to the write characteristic.
 */
@Suppress("DEPRECATION")
class DefaultCommandProtocol(private val context: Context, private val log: Logger) : CommandProtocol {

    override var delegate: CommandProtocolDelegate? = null

    private lateinit var configuration: BLeSocketConfiguration

    /** Null once closed, so the callbacks of a closed connection are told apart. */
    private var gatt: BluetoothGatt? = null

    /**
     * Set during service discovery; send reports a failure while it is still null, that is before
     * the box's service has been found or after close.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    private val scanner
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results can keep arriving before stopScan takes effect; once a connection is under
            // way they are ignored, so only one connection is made.
            if (gatt != null) return
            scanner.stopScan(this)
            log.d("Box found at ${result.device.address}, connecting")
            // connectGatt returns its handle at once, before the link is up; storing it here lets
            // onConnectionStateChange and close recognise this connection.
            gatt = result.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }

        override fun onScanFailed(errorCode: Int) {
            log.e("Scan failed: $errorCode")
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            // A connected state stores the callback's handle and starts service discovery; a
            // disconnect is reported only when it belongs to the handle still held, so one that
            // close has already dropped stays silent.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g === gatt) {
                log.e("Link lost: $status")
                gatt = null
                g.close()
                delegate?.onProtocolClosedUnexpectedly(this@DefaultCommandProtocol, Error("Link lost: $status"))
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            val service = g.getService(UUID.fromString(configuration.serviceId))
            val read = service?.getCharacteristic(UUID.fromString(configuration.readCharacteristicId))
            writeCharacteristic = service?.getCharacteristic(UUID.fromString(configuration.writeCharacteristicId))
            if (read == null || writeCharacteristic == null) {
                log.e("Box service not found")
                // Disconnecting the held handle leads onConnectionStateChange to report the link
                // as lost, which is how a missing service reaches the delegate.
                return g.disconnect()
            }
            // Enabling notification locally is not enough; the box sends notifications only once
            // the descriptor below is written, and that write's callback is what opens the
            // protocol.
            g.setCharacteristicNotification(read, true)
            val ccc = read.getDescriptor(CLIENT_CONFIG_UUID)
            ccc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            g.writeDescriptor(ccc)
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            // This is the last step of open; on failure the disconnect lets the link-loss path
            // report the error.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.d("Protocol open")
                delegate?.onProtocolOpen(this@DefaultCommandProtocol)
            } else {
                g.disconnect()
            }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            delegate?.onProtocol(this@DefaultCommandProtocol, c.value)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                delegate?.onProtocol(this@DefaultCommandProtocol, Error("Write failed: $status"))
            }
        }
    }

    override fun open(configuration: BLeSocketConfiguration) {
        this.configuration = configuration
        log.d("Scanning for ${configuration.serviceId}")
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(configuration.serviceId)).build()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(listOf(filter), settings, scanCallback)
    }

    override fun send(message: ClientMessage) {
        val c = writeCharacteristic
        // A null characteristic, before the protocol is open or after close, is reported through
        // the delegate rather than thrown.
        c?.value = message.toByteArray()
        if (c == null || gatt?.writeCharacteristic(c) != true) {
            delegate?.onProtocol(this, Error("Write failed"))
        }
    }

    override fun close() {
        scanner.stopScan(scanCallback)
        // gatt is cleared before the disconnect, so the coming disconnect callback no longer
        // matches and no unexpected closure is reported.
        val g = gatt
        gatt = null
        writeCharacteristic = null
        g?.disconnect()
        g?.close()
    }

    companion object {
        private val CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
