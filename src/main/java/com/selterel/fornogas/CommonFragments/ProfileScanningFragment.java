/*
 * Runs the path from scan to connection. onCreateView redraws the timers from
 * GattDetailsFragment's statics and marks this screen as the current one. onResume registers for
 * connect and disconnect broadcasts, then either scans or asks to turn Bluetooth on; onPause stops
 * the scan and unregisters. The first device with the oven's name stops the scan: if unpaired it
 * leads to the Bluetooth settings, and if paired it is connected through BluetoothLeService. A
 * connected broadcast replaces this screen with ServiceDiscoveryFragment, and a disconnected one
 * starts the scan again.
 */
package com.selterel.fornogas.CommonFragments;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;
import com.selterel.fornogas.GATTDBFragments.GattDetailsFragment;
import com.selterel.fornogas.HomePageActivity;
import com.selterel.fornogas.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The scanning screen: asks to turn Bluetooth on, scans for the oven, sends the user to pair it
 * or connects to it. Its timer views are static, as the countdown timers write them on each tick.
 */
public class ProfileScanningFragment extends Fragment {

	/**
	 * Compared by exact equality with the advertised name, so devices with no name or any other
	 * name are ignored.
	 */
	private static final String OVEN_NAME = "FORNO GAS BLE";

	/** True while this screen is the one that HomePageActivity reopens. */
	public static boolean InConnect = false;
	/** Set by the control screen once connected; cleared when a new connection starts. */
	public static boolean IsConnect = false;

	/**
	 * Reassigned in every onCreateView, so they always point at this screen's latest views.
	 */
	public static TextView time_gas;
	public static TextView time_grill;
	public static ProgressBar mprogressBar_gas;
	public static ProgressBar mprogressBar_grill;
	public static CircleButton Start_gas;
	public static CircleButton Start_grill;

	private TextView mStatus;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_scanning, container, false);
		mStatus = (TextView) rootView.findViewById(R.id.scan_status);
		time_gas = (TextView) rootView.findViewById(R.id.scan_time_gas);
		time_grill = (TextView) rootView.findViewById(R.id.scan_time_grill);
		mprogressBar_gas = (ProgressBar) rootView.findViewById(R.id.scan_progress_gas);
		mprogressBar_grill = (ProgressBar) rootView.findViewById(R.id.scan_progress_grill);
		Start_gas = (CircleButton) rootView.findViewById(R.id.scan_btn_gas);
		Start_grill = (CircleButton) rootView.findViewById(R.id.scan_btn_grill);

		// Pads to two digits, so 5 minutes 7 seconds shows as 05:07.
		NumberFormat f = new DecimalFormat("00");
		time_gas.setText(f.format(GattDetailsFragment.time_gas_count_min) + ":" + f.format(GattDetailsFragment.time_gas_count_sec));
		time_grill.setText(f.format(GattDetailsFragment.time_grill_count_min) + ":" + f.format(GattDetailsFragment.time_grill_count_sec));
		mprogressBar_gas.setProgress(GattDetailsFragment.progresso_gas);
		mprogressBar_grill.setProgress(GattDetailsFragment.progresso_grill);
		// A status of 1 shows yellow; any other value shows white.
		Start_gas.setColor(GattDetailsFragment.Status_gas == 1 ? Color.YELLOW : Color.WHITE);
		Start_grill.setColor(GattDetailsFragment.Status_grill == 1 ? Color.YELLOW : Color.WHITE);

		// After a lost connection the bar keeps saying so until the oven is connected again.
		((TextView) getActivity().findViewById(R.id.textViewaction))
				.setText(GattDetailsFragment.LostConnection ? "DESCONECTADO" : "FORNO GÁS VENAX");
		// StatusSystem 1 makes the drawer's first row read Conectar instead of Pareamento.
		InConnect = true;
		HomePageActivity.StatusSystem = 1;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so broadcasts sent while the screen
		// is paused do not reach it.
		IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		getActivity().registerReceiver(mConnectionReceiver, filter);
		if (mBluetoothAdapter.isEnabled()) {
			startScan();
		} else {
			askToEnableBluetooth();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopScan();
		getActivity().unregisterReceiver(mConnectionReceiver);
	}

	private void askToEnableBluetooth() {
		new AlertDialog.Builder(getActivity())
				.setTitle("VENAX CONNECT")
				.setMessage("O Bluetooth está desligado. Deseja ativá-lo?")
				.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// enable() returns before the adapter is actually on, and the scan is
						// started straight after it.
						mBluetoothAdapter.enable();
						startScan();
					}
				})
				.setNegativeButton("NÃO", null)
				.show();
	}

	// A connection still held (as after Back from the control screen) is dropped, so that the
	// oven advertises again and the scan connects anew.
	private void startScan() {
		if (BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTED) {
			BluetoothLeService.disconnect();
		}
		// mScanning stops a second scan from starting with the same callback, as when both
		// onResume and a disconnect broadcast call this method.
		if (!mScanning) {
			mScanning = true;
			mStatus.setText("Procurando o forno...");
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	private void stopScan() {
		if (mScanning) {
			mScanning = false;
			// stopLeScan must receive the same callback object that was passed to startLeScan.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Called for every advertisement on a thread other than the main one, so one oven can
			// match many times.
			if (!OVEN_NAME.equals(device.getName())) {
				return;
			}
			// The work moves to the main looper. There, the mScanning and isResumed checks drop
			// repeat matches and matches that arrive after the screen has paused, so ovenFound
			// runs once per scan.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mScanning && isResumed()) {
						stopScan();
						ovenFound(device);
					}
				}
			});
		}
	};

	private void ovenFound(BluetoothDevice device) {
		// Only a bonded device is connected. Any other bond state, including bonding in progress,
		// shows the pairing prompt.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			mStatus.setText("Forno não pareado");
			new AlertDialog.Builder(getActivity())
					.setTitle("VENAX CONNECT")
					.setMessage("O FORNO GÁS VENAX não está pareado com este smartphone.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The scan stays stopped. Coming back from the settings resumes this
							// screen, and onResume scans again.
							startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
						}
					})
					.show();
			return;
		}
		mStatus.setText("Conectando...");
		// Cleared before connecting, so the flag is set again only for this new link.
		IsConnect = false;
		// The activity is passed only for its application context.
		BluetoothLeService.connect(device.getAddress(), getActivity());
	}

	private final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only other action registered is the disconnect, and it restarts the scan.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
				// There is no back stack entry. ServiceDiscoveryFragment runs discovery on the
				// link that has just been reported as connected.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, new ServiceDiscoveryFragment())
						.commit();
			} else {
				startScan();
			}
		}
	};
}
