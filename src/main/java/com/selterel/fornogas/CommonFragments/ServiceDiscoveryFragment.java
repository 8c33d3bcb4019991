/*
 * Shows a progress bar while service discovery runs. onResume registers for the discovered
 * broadcast before calling discoverServices, so the reply cannot arrive unheard; onPause
 * unregisters. On the broadcast, it records every service and the chosen characteristic in
 * FornoGasApplication, then replaces itself with GattDetailsFragment.
 */
package com.selterel.fornogas.CommonFragments;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;
import com.selterel.fornogas.FornoGasApplication;
import com.selterel.fornogas.GATTDBFragments.GattDetailsFragment;
import com.selterel.fornogas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Discovers the oven's services, keeps its characteristic (the first that can be both read and
 * written) in FornoGasApplication and opens the control screen.
 */
public class ServiceDiscoveryFragment extends Fragment {

	/**
	 * Both bits are required. A characteristic with READ, WRITE and NOTIFY passes, because masking
	 * leaves READ|WRITE; one with only READ fails.
	 */
	private static final int READ_WRITE = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ProgressBar(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(mServiceDiscoveryReceiver,
				new IntentFilter(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
		BluetoothLeService.discoverServices();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mServiceDiscoveryReceiver);
	}

	private final BroadcastReceiver mServiceDiscoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FornoGasApplication application = (FornoGasApplication) getActivity().getApplication();
			ArrayList<HashMap<String, BluetoothGattService>> serviceData = new ArrayList<>();
			BluetoothGattCharacteristic found = null;
			// Services are walked in the order the stack lists them, so "first" means first in
			// that order.
			for (BluetoothGattService service : BluetoothLeService.getSupportedGattServices()) {
				HashMap<String, BluetoothGattService> item = new HashMap<>();
				item.put(service.getUuid().toString(), service);
				serviceData.add(item);
				List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				for (BluetoothGattCharacteristic characteristic : characteristics) {
					// found keeps the first match; later read-write characteristics, in this
					// service or in later ones, are skipped.
					if (found == null && (characteristic.getProperties() & READ_WRITE) == READ_WRITE) {
						found = characteristic;
						application.setBluetoothgattcharacteristic(characteristic);
						// The stored list is every characteristic of the matching service, not
						// only the match.
						application.setGattCharacteristics(characteristics);
					}
				}
			}
			// If no characteristic matches, the service list is still stored and the control
			// screen still opens, with no characteristic set here.
			application.setGattServiceMasterData(serviceData);
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new GattDetailsFragment())
					.commit();
		}
	};
}
