/*
 * Stand-in for the oven, a Bluetooth LE device ("FORNO GAS BLE"), built on Robolectric's
 * Bluetooth shadows. It advertises to the app's scans every half second while it is in range and
 * not connected, accepts the connection, offers one service with one characteristic that can be
 * read and written, applies each 6-byte packet that the control screen writes (01 gas, 02 grill,
 * 03 lamp, 04 espeto) to its own state, runs its heaters' countdowns on the device's clock, and
 * answers each read with that state packed as GattDetailsFragment unpacks it. It can stop
 * answering (out of range) and drop the link, with the ACL_DISCONNECTED broadcast a phone sends.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class OvenStandIn {

	public static final String NAME = "FORNO GAS BLE";
	public static final String ADDRESS = "00:1A:7D:DA:71:13";

	public boolean lamp;
	public boolean espeto;
	public final Heater gas = new Heater(30);
	public final Heater grill = new Heater(5);

	/** A heater: its set minutes, and whether it runs, counting down on the device's clock. */
	public static class Heater {
		public int minutes;
		private boolean on;
		private long since;

		Heater(int minutes) {
			this.minutes = minutes;
		}

		void set(int newMinutes, boolean turnOn) {
			if (turnOn && (!isOn() || minutes != newMinutes)) {
				since = SystemClock.uptimeMillis();
			}
			minutes = newMinutes;
			on = turnOn;
		}

		public boolean isOn() {
			return on && secondsLeft() > 0;
		}

		int secondsLeft() {
			int elapsed = on ? (int) ((SystemClock.uptimeMillis() - since) / 1000) : 0;
			return Math.max(0, minutes * 60 - elapsed);
		}
	}

	private boolean answering = true;
	private boolean connected;
	private BluetoothGatt gatt;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
	private final BluetoothGattService service = new BluetoothGattService(
			UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
			UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
			BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OvenStandIn(boolean paired) {
		service.addCharacteristic(characteristic);
		characteristic.setValue(state());
		shadowOf(device).setName(NAME);
		setPaired(paired);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
		handler.post(advertise);
	}

	public void setPaired(boolean paired) {
		shadowOf(device).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(adapter).setBondedDevices(paired ? Collections.singleton(device) : new HashSet<BluetoothDevice>());
	}

	public boolean isConnected() {
		return connected;
	}

	/** False takes the oven out of range: no advertising, no answers. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	/** Drops the link as an oven switched off would, and the phone says so. */
	public void dropLink() {
		if (connected) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
			Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (answering && !connected && adapter.isEnabled()) {
				for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
					// Every advertisement reaches the app with a fixed signal strength of -60 and
					// an empty scan record, whereas a real BLE scan hands the callback the
					// advertising data the device sent.
					callback.onLeScan(device, -60, new byte[0]);
				}
			}
			handler.postDelayed(this, 500);
		}
	};

	private void accept(final BluetoothGatt newGatt) {
		gatt = newGatt;
		final BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
		shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				connected = newState == BluetoothProfile.STATE_CONNECTED;
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
				if (answering && connected) {
					c.setValue(state());
					app.onCharacteristicRead(g, c, c.getValue(), status);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				if (answering && connected) {
					apply(c.getValue());
					c.setValue(state());
					app.onCharacteristicWrite(g, c, status);
				}
			}
		});
		shadowOf(newGatt).addDiscoverableService(service);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (answering) {
					shadowOf(newGatt).notifyConnection(ADDRESS);
				}
			}
		});
	}

	private void apply(byte[] packet) {
		boolean on = packet[2] == 1;
		switch (packet[0]) {
		case 1:
			gas.set(packet[1], on);
			break;
		case 2:
			grill.set(packet[1], on);
			break;
		case 3:
			lamp = packet[1] == 1;
			break;
		case 4:
			espeto = packet[1] == 1;
			break;
		default:
			break;
		}
	}

	/** The state as the app reads it; a heater whose time ran out reads off, at its set time. */
	public byte[] state() {
		boolean gasOn = gas.isOn();
		boolean grillOn = grill.isOn();
		int gasLeft = gasOn ? gas.secondsLeft() : gas.minutes * 60;
		int grillLeft = grillOn ? grill.secondsLeft() : grill.minutes * 60;
		return new byte[] {
				0,
				(byte) ((gasOn ? 0x80 : 0) | gas.minutes),
				(byte) ((grillOn ? 0x80 : 0) | gasLeft / 60),
				(byte) ((lamp ? 0x80 : 0) | gasLeft % 60),
				(byte) ((espeto ? 0x80 : 0) | grillLeft % 60),
				(byte) (grill.minutes << 4 | grillLeft / 60) };
	}
}
