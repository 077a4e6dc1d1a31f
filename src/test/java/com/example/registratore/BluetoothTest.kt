/*
 * Tests the Bluetooth button path. The first test checks that MainActivity requests four
 * permissions and starts the Bluetooth service only once all are granted. The second drives the
 * service by hand through the Robolectric shadows: scan result, connection, discovery, then two
 * notifications that start and stop recording. The shadows stand in for the radio, and each
 * callback is called directly in the order the platform would use.
 */
package com.example.registratore

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.ParcelUuid
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The order matters only for the four grant results built at the request below.
     */
    private val permissions = arrayOf(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO
    )

    /**
     * This drains the queue of started services, so each call sees only starts made since the
     * previous call.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

    @Test
    fun serviceStartsOnceAllPermissionsAreGranted() {
        val activity = startRegistered()
        // The first launch asks for exactly these four permissions and does not start the service
        // yet.
        assertEquals(permissions.toSet(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toSet())
        assertTrue(Bluetooth::class.java.name !in startedServices())

        // The permissions are granted before the callback so that any permission check made inside
        // it already succeeds.
        shadowOf(app).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, permissions, IntArray(4) { PackageManager.PERMISSION_GRANTED })
        assertEquals(listOf(Bluetooth::class.java.name), startedServices())

        // With the permissions already held, a fresh launch starts the service directly, exactly
        // once, and starts no other service.
        startRegistered()
        assertEquals(listOf(Bluetooth::class.java.name), startedServices())
    }

    @Test
    fun buttonFoundByScanConnectsAndEachPressTogglesRecording() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // The adapter must be on; while it is off, bluetoothLeScanner is null and onCreate would
        // start no scan.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        Robolectric.buildService(Bluetooth::class.java).create()
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // onCreate must leave exactly one active scan.
        val scan = scanner.activeScans.single()
        assertEquals(ParcelUuid(Bluetooth.SERVICE_UUID), scan.scanFilters().single().serviceUuid)

        val device = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        // The arguments are device, no scan record, an RSSI of -50 and a timestamp of 0. The
        // callback is called as the system would call it.
        scan.scanCallback()!!.onScanResult(0, ScanResult(device, null, -50, 0))
        // After the first result the service has stopped scanning and opened exactly one GATT
        // connection to that device.
        assertTrue(scanner.activeScans.isEmpty())
        val gatt = shadowOf(device).bluetoothGatts.single()

        val button = BluetoothGattService(Bluetooth.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val press = BluetoothGattCharacteristic(Bluetooth.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        val config = BluetoothGattDescriptor(Bluetooth.DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE)
        press.addDescriptor(config)
        button.addCharacteristic(press)
        // This fake peripheral offers the service, a notifying characteristic and the descriptor
        // that onServicesDiscovered writes.
        shadowOf(gatt).addDiscoverableService(button)
        val callback = shadowOf(gatt).gattCallback
        // Only the connection change is sent. The next assertion relies on discoverServices
        // delivering onServicesDiscovered before it returns.
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.value)

        // Any sound source reports a 150 ms length and no preparation delay, so MediaPlayer.create
        // succeeds and start plays at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        val dings = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> dings += player }
        // Starts from the permission flow are cleared, so the next entry in the queue is the
        // recorder action.
        shadowOf(app).clearStartedServices()
        // This calls the form that carries the value. The base class forwards it to the
        // two-argument override in Bluetooth.
        callback.onCharacteristicChanged(gatt, press, byteArrayOf(1))
        // Preferences start empty in each test, so the first press reads not recording and sends
        // "a".
        assertEquals("a", shadowOf(app).nextStartedService.getStringExtra("action_param"))
        assertTrue(dings.single().isPlaying)
        callback.onCharacteristicChanged(gatt, press, byteArrayOf(1))
        // The second press reads the stored flag as true and sends "c".
        assertEquals("c", shadowOf(app).nextStartedService.getStringExtra("action_param"))
    }
}
