package com.selterel.fornogas;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds Bluetooth GATT objects in the Application instance so that every component of the process
 * can reach the same services, characteristics and descriptor through the getters and setters.
 */
public class FornoGasApplication extends Application {
    private BluetoothGattCharacteristic mBluetoothgattcharacteristic;
    private BluetoothGattDescriptor mBluetoothGattDescriptor;
    public BluetoothGattCharacteristic getBluetoothgattcharacteristic() {
        return mBluetoothgattcharacteristic;
    }

    public void setBluetoothgattcharacteristic(BluetoothGattCharacteristic mbluetoothgattcharacteristic) {
        this.mBluetoothgattcharacteristic = mbluetoothgattcharacteristic;
    }

    public BluetoothGattDescriptor getBluetoothgattDescriptor() {
        return mBluetoothGattDescriptor;
    }

    /**
     * Holds null until setGattCharacteristics is called.
     */
    private List<BluetoothGattCharacteristic> mGattCharacteristics;
    public List<BluetoothGattCharacteristic> getGattCharacteristics() {
        return mGattCharacteristics;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible through the
     * getter.
     */
    public void setGattCharacteristics(List<BluetoothGattCharacteristic> mGattCharacteristics) {
        this.mGattCharacteristics = mGattCharacteristics;
    }
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null until the
     * setter replaces it.
     */
    private ArrayList<HashMap<String, BluetoothGattService>> mGattServiceMasterData = new ArrayList<>();

    public ArrayList<HashMap<String, BluetoothGattService>> getGattServiceMasterData() {

        return mGattServiceMasterData;
    }

    /**
     * Replaces the list reference outright and accepts null.
     */
    public void setGattServiceMasterData(ArrayList<HashMap<String, BluetoothGattService>> mGattServiceMasterData) {
        this.mGattServiceMasterData = mGattServiceMasterData;
    }
}
