/*
 * Runs as a started service that scans for a peripheral advertising SERVICE_UUID, connects to the
 * first one found, and enables notifications on its characteristic. Control passes from onCreate
 * to scanCallback and then through gattCallback: connection, service discovery, descriptor write,
 * then notifications. The scanner and gatt fields are shared by these steps and by onDestroy. Each
 * notification toggles recording through RecorderWidget.toggleRecording and plays a short sound.
 */
package com.example.registratore

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import android.os.ParcelUuid
import java.util.UUID

// Pulsante BLE: ogni notifica avvia o ferma la registrazione
@SuppressLint("MissingPermission")
class Bluetooth : Service() {

    /**
     * These are public because BluetoothTest builds its fake peripheral and checks the scan filter
     * with the same values.
     */
    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        val CHARACTERISTIC_UUID: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        val DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private var scanner: BluetoothLeScanner? = null
    private var gatt: BluetoothGatt? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results can still arrive after stopScan. Without this check each late result would
            // open another connection, so only the first device is used.
            if (gatt != null) return
            scanner?.stopScan(this)
            // Passing false for autoConnect makes a direct connection attempt to this device
            // rather than waiting in the background for it.
            gatt = result.device.connectGatt(this@Bluetooth, false, gattCallback)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Discovery starts on each report of a connected state, whatever the status. Other
            // states do nothing here, and scanning does not resume.
            if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // If the device lacks the service or the characteristic, setup stops here without any
            // notice.
            val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(CHARACTERISTIC_UUID) ?: return
            // This only routes notifications to the callback locally. Writing the descriptor below
            // is what asks the peripheral to send them.
            gatt.setCharacteristicNotification(characteristic, true)
            characteristic.getDescriptor(DESCRIPTOR_UUID)?.let {
                it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(it)
            }
        }

        // Forma valida su tutte le versioni: da Android 13 la chiama quella con il valore
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // The payload is never read, so every notification on this characteristic counts as
            // one press.
            if (characteristic.uuid != CHARACTERISTIC_UUID) return
            RecorderWidget.toggleRecording(this@Bluetooth)
            // create returns null if the sound cannot be prepared, and then no sound plays.
            // Otherwise the player releases itself when playback ends.
            MediaPlayer.create(this@Bluetooth, R.raw.ding)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter
        // On a device with no Bluetooth adapter the service ends at once.
        if (adapter == null) {
            stopSelf()
            return
        }
        scanner = adapter.bluetoothLeScanner
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(SERVICE_UUID)).build()
        // The filter limits results to advertisers of SERVICE_UUID, and the settings are the
        // platform defaults.
        scanner?.startScan(listOf(filter), ScanSettings.Builder().build(), scanCallback)
    }

    override fun onDestroy() {
        // Stopping the scan first keeps a late result from opening a connection that close would
        // then miss.
        scanner?.stopScan(scanCallback)
        gatt?.close()
        super.onDestroy()
    }

    /**
     * Binding is not supported; the service is controlled only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
