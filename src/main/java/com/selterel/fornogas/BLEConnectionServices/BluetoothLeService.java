/*
 * Keeps one static BluetoothGatt for the whole process and turns its callbacks into broadcasts.
 * connect stores the application context and opens the link. The callback then records the
 * connection state and broadcasts these events: connected or disconnected, a successful discovery,
 * read values of characteristics and descriptors, and failed reads or writes as one error action.
 * The other static methods pass discovery, reads, writes and disconnects to the held
 * BluetoothGatt, and do nothing while none exists, so connect must come first. Every screen shares
 * the same link and state through these statics.
 */
package com.selterel.fornogas.BLEConnectionServices;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * Holds the one GATT connection to the oven. The screens call its static methods; its callback
 * broadcasts the connection, discovery, read and error events that they wait for.
 */
public class BluetoothLeService extends Service {

	/**
	 * Receivers filter on these actions. ACTION_DATA_AVAILABLE carries both characteristic reads
	 * and descriptor reads, and a receiver tells them apart by which extras are set.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String ACTION_GATT_CHARACTERISTIC_ERROR = "com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR";

	/**
	 * Each extra key is this prefix joined to its own suffix, so receivers must use the constants
	 * rather than the bare suffixes.
	 */
	private static final String EXTRA = "com.cypress.cysmart.backgroundservices.";
	public static final String EXTRA_BYTE_VALUE = EXTRA + "EXTRA_BYTE_VALUE";
	public static final String EXTRA_BYTE_UUID_VALUE = EXTRA + "EXTRA_BYTE_UUID_VALUE";
	public static final String EXTRA_BYTE_INSTANCE_VALUE = EXTRA + "EXTRA_BYTE_INSTANCE_VALUE";
	public static final String EXTRA_BYTE_SERVICE_UUID_VALUE = EXTRA + "EXTRA_BYTE_SERVICE_UUID_VALUE";
	public static final String EXTRA_BYTE_SERVICE_INSTANCE_VALUE = EXTRA + "EXTRA_BYTE_SERVICE_INSTANCE_VALUE";
	public static final String EXTRA_DESCRIPTOR_BYTE_VALUE = EXTRA + "EXTRA_DESCRIPTOR_BYTE_VALUE";
	public static final String EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID = EXTRA + "EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID";
	public static final String EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE = EXTRA + "EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE";
	public static final String EXTRA_CHARACTERISTIC_ERROR_MESSAGE = EXTRA + "EXTRA_CHARACTERISTIC_ERROR_MESSAGE";

	/** The states that HomePageActivity tests. */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 4;

	/**
	 * Set only by connect, and to the application context rather than the caller's, so broadcasts
	 * keep working after the calling screen is gone.
	 */
	private static Context mContext;
	private static BluetoothGatt mBluetoothGatt;
	/**
	 * connect sets CONNECTING and disconnect sets DISCONNECTING. Only the callback sets CONNECTED
	 * or DISCONNECTED; any other link state from the stack leaves the value as it is.
	 */
	private static int mConnectionState = STATE_DISCONNECTED;

	/**
	 * One static callback object serves every connectGatt call and reaches the shared statics
	 * directly.
	 */
	private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The status is not checked, so a failed attempt that ends in the disconnected state
			// is handled as an ordinary disconnect. Intermediate states broadcast nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				broadcast(new Intent(ACTION_GATT_CONNECTED));
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = STATE_DISCONNECTED;
				broadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery broadcasts nothing, so ServiceDiscoveryFragment goes on showing
			// its progress bar.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read broadcasts only the error, with the status code appended; status 5,
			// for example, gives "Falha na leitura: 5", and no data broadcast is sent.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastError("Falha na leitura: " + status);
				return;
			}
			BluetoothGattService service = characteristic.getService();
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The UUIDs and instance ids let a receiver match the value to one characteristic of
			// one service, even when two characteristics share a UUID.
			intent.putExtra(EXTRA_BYTE_VALUE, characteristic.getValue());
			intent.putExtra(EXTRA_BYTE_UUID_VALUE, characteristic.getUuid().toString());
			intent.putExtra(EXTRA_BYTE_INSTANCE_VALUE, characteristic.getInstanceId());
			intent.putExtra(EXTRA_BYTE_SERVICE_UUID_VALUE, service.getUuid().toString());
			intent.putExtra(EXTRA_BYTE_SERVICE_INSTANCE_VALUE, service.getInstanceId());
			broadcast(intent);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A successful write broadcasts nothing; only failures are reported.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastError("Falha na escrita: " + status);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastError("Falha na leitura do descritor: " + status);
				return;
			}
			BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The UUID and instance id in these extras belong to the descriptor's owning
			// characteristic, not to the descriptor itself.
			intent.putExtra(EXTRA_DESCRIPTOR_BYTE_VALUE, descriptor.getValue());
			intent.putExtra(EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
			intent.putExtra(EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE, characteristic.getInstanceId());
			broadcast(intent);
		}
	};

	private static void broadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	/**
	 * Failed reads, writes and descriptor reads all share one action and differ only in the
	 * message text.
	 */
	private static void broadcastError(String message) {
		Intent intent = new Intent(ACTION_GATT_CHARACTERISTIC_ERROR);
		intent.putExtra(EXTRA_CHARACTERISTIC_ERROR_MESSAGE, message);
		broadcast(intent);
	}

	/**
	 * Connects to the device with this address, closing any earlier connection first.
	 */
	public static void connect(String address, Context context) {
		mContext = context.getApplicationContext();
		// Closing releases the old client, so after each connect only the newest BluetoothGatt is
		// held here.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// Set before connectGatt, so a screen polling getConnectionState sees CONNECTING until the
		// callback reports.
		mConnectionState = STATE_CONNECTING;
		// autoConnect is false, which asks for a direct connection now. getRemoteDevice throws if
		// the address is not a valid Bluetooth address.
		mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.connectGatt(mContext, false, mGattCallback);
	}

	public static void discoverServices() {
		// The result arrives through onServicesDiscovered, and getSupportedGattServices is
		// meaningful only after that broadcast.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.discoverServices();
		}
	}

	public static List<BluetoothGattService> getSupportedGattServices() {
		// Returns null before the first connect. After that it returns the services from
		// discovery, which is an empty list while nothing has been discovered yet.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public static int getConnectionState() {
		return mConnectionState;
	}

	public static void disconnect() {
		if (mBluetoothGatt != null) {
			// DISCONNECTING holds until the callback reports the disconnected state. With no link,
			// the state is left unchanged.
			mConnectionState = STATE_DISCONNECTING;
			mBluetoothGatt.disconnect();
		}
	}

	public static void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			// The value comes back through onCharacteristicRead, either as ACTION_DATA_AVAILABLE
			// or as an error broadcast.
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	/**
	 * Writes the value to the characteristic; a null characteristic throws NullPointerException,
	 * which GattDetailsFragment catches.
	 */
	public static void writeCharacteristicGattDb(BluetoothGattCharacteristic characteristic, byte[] value) {
		// The value is stored on the characteristic even when there is no link; in that case
		// nothing is sent.
		characteristic.setValue(value);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public static void readDescriptor(BluetoothGattDescriptor descriptor) {
		if (mBluetoothGatt != null) {
			// The result comes back through onDescriptorRead.
			mBluetoothGatt.readDescriptor(descriptor);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; the screens use only the static
		// methods.
		return null;
	}
}
