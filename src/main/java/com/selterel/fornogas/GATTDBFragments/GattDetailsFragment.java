/*
 * Remote control screen for a BLE device with a gas timer, a grill timer, a lamp and a motor (the
 * Espeto button). Each button changes a static status field and calls a Set_data_to_server_*
 * method. That method encodes a command as a hex string, writes it to the application's shared
 * characteristic and starts mRun_ACK, which requests a read of the same characteristic every 200
 * ms until a reply arrives. mGattUpdateReceiver decodes matching replies into the rcv* fields, and
 * mRun_ACK then resends the first setting that still differs. Most state is static, so it is
 * shared with other classes and outlives this instance.
 */
package com.selterel.fornogas.GATTDBFragments;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;
import com.selterel.fornogas.CommonFragments.NavigationDrawerFragment;
import com.selterel.fornogas.CommonFragments.ProfileScanningFragment;
import com.selterel.fornogas.CommonUtils.Utils;
import com.selterel.fornogas.FornoGasApplication;
import com.selterel.fornogas.HomePageActivity;
import com.selterel.fornogas.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The host activity must implement NavigationDrawerCallbacks; drawer codes 9 to 12 tell it when
 * gas or grill starts or stops, and code 0 is sent when the link is lost.
 */
public class GattDetailsFragment extends Fragment {

	private FornoGasApplication mApplication;
	private NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks;
	private boolean mIsReadEnabled;
	private ProgressBar progresso;
	/**
	 * Public flag for other classes; onCreateView sets it true.
	 */
	public static boolean IsGattDetailsFragment = false;



	/**
	 * Instance method, so a caller needs an existing fragment to get a fresh one.
	 */
	public GattDetailsFragment create(){
		return new GattDetailsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrown with a readable message; every button handler and both lost-connection
			// paths call through mCallbacks.
			mCallbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference taken in onAttach.
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gattdb_details, container, false);

		mApplication = (FornoGasApplication) getActivity().getApplication();

		Espeto = (CircleButton) rootView.findViewById(R.id.circle_Btn_Espeto);
		Start_gas = (CircleButton) rootView.findViewById(R.id.circle_Btn_Start);
		Start_grill = (CircleButton) rootView.findViewById(R.id.circle_Btn_Grill);

		Lamp = (CircleButton) rootView.findViewById(R.id.circle_Btn_Lamp);
		OK = (CircleButton) rootView.findViewById(R.id.circle_Btn_ok);

		time_gas = (TextView) rootView.findViewById(R.id.textView1);
		time_grill = (TextView) rootView.findViewById(R.id.textView2);

		txtTime_gas = (TextView) rootView.findViewById(R.id.textView4);
		txtTime_grill = (TextView) rootView.findViewById(R.id.textView3);
		txtTime_setup = (TextView) rootView.findViewById(R.id.text_function);
		mprogressBar_gas = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mprogressBar_grill = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		progresso = (ProgressBar) rootView.findViewById(R.id.progressBar2);

		RelativeShow = (RelativeLayout) rootView.findViewById(R.id.Relative_show);
		RelativeSetup = (RelativeLayout) rootView.findViewById(R.id.Relative_setup);

		mHexValue = (TextView) rootView.findViewById(R.id.txthex);
		mData = (TextView) rootView.findViewById(R.id.txtdata);
		np_setup = (NumberPicker) rootView.findViewById(R.id.np);
		// The picker starts in gas range (1 to 99, default 30); the grill time handler narrows it
		// to 15 while grill is being set.
		np_setup.setMinValue(1);
		np_setup.setMaxValue(99);
		np_setup.setValue(30);
		np_setup.setOnLongPressUpdateInterval(1000);
		// The title view belongs to the activity layout, not to rootView, so it is looked up
		// through getActivity().
		actionbar = (TextView) getActivity().findViewById(R.id.textViewaction);

		Send_data = 0;

		// Three means the first three matching replies overwrite local state and repaint the
		// buttons (see Receive_data_from_server).
		Init_feedback = 3;
		mHandlerFlag_INIT = true;
		// The first read is delayed by START_TIME_ACK (1000 ms) and goes through mRun_INIT, which
		// also starts the acknowledgement poll.
		mHandler_INIT.postDelayed(mRun_INIT, START_TIME_ACK);
		// The spinner stays until Receive_data_from_server handles the first reply.
		progresso.setVisibility(View.VISIBLE);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Title size scaled to the screen height
		int titleSize = height*20/1776;
		// Worked numbers: 1776 px gives 20; 1280 px gives 25600/1776 = 14, plus 8 = 22; 1184 px
		// gives 13, plus 8 = 21.
		if(height == 1280 || height == 1184){
			titleSize = titleSize + 8;
		}

		actionbar.setText("FORNO GÁS VENAX");
		actionbar.setTextSize(titleSize);
		Send_data = 0;
		Init_feedback = 3;

		// 2 while this screen is connected; both lost-connection paths set 1.
		HomePageActivity.StatusSystem = 2;
		ProfileScanningFragment.IsConnect = true;
		InGattDetailsFragment = true;

		// Debounce gate: each tap handler sets it, and mRun_key_press clears it KEY_PRESS (400 ms)
		// later, so taps inside that window are ignored.
		key_press = false;

		timeout_disconnect = false;
		IsGattDetailsFragment = true;
		progresso_gas = 0;
		progresso_grill = 0;
		mprogressBar_gas.setProgress(progresso_gas);
		mprogressBar_grill.setProgress(progresso_grill);

		RelativeSetup.setVisibility(View.GONE);
		RelativeShow.setVisibility(View.VISIBLE);



		// Commits the picker value to whichever timer time_setup names and restarts its countdown
		// from that value; a timer that was off is switched on, one already on stays on.
		OK.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					RelativeSetup.setVisibility(View.GONE);
					RelativeShow.setVisibility(View.VISIBLE);		    		    	
					NumberFormat f = new DecimalFormat("00");
					if(time_setup == TIME_SETUP_GAS){
						time_gas_setup_min = np_setup.getValue();
						time_gas_count_min = time_gas_setup_min;
						time_gas_count_sec = 0;
						if(Status_gas == 0){
							Status_gas = 1;
							Start_gas.setColor(Color.YELLOW);
							progresso_gas = 1;
						}
                        mCallbacks.onNavigationDrawerItemSelected(DRAWER_SET_GAS);
						time_gas.setText(f.format(time_gas_count_min) + ":" +f.format(time_gas_count_sec));
						Set_data_to_server_gas();
					}else if(time_setup == TIME_SETUP_GRILL){
						time_grill_setup_min = np_setup.getValue();
						time_grill_count_min = time_grill_setup_min;
						time_grill_count_sec = 0;
						if(Status_grill == 0){
							Status_grill = 1;
							Start_grill.setColor(Color.YELLOW);
							progresso_grill = 1;
						}
                        mCallbacks.onNavigationDrawerItemSelected(DRAWER_SET_GRILL);
						time_grill.setText(f.format(time_grill_count_min) + ":" +f.format(time_grill_count_sec));
						Set_data_to_server_grill();
					}
					// Reset so a later OK without a fresh time tap changes no timer, only hides
					// the panel.
					time_setup = 0;
					mHandlerFlag_key_press = true;
					mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
				}
			}
		});

		// Opens the setup panel for gas with the picker preset to the current gas minutes; OK
		// applies the choice.
		time_gas.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					time_setup = TIME_SETUP_GAS;
		    		RelativeSetup.setVisibility(View.VISIBLE);
		    		RelativeShow.setVisibility(View.GONE);
					np_setup.setMinValue(1);
					np_setup.setMaxValue(99);
					txtTime_setup.setTextColor(Color.BLUE);
					txtTime_setup.setText("GÁS");
					np_setup.setValue(time_gas_setup_min);
					mHandlerFlag_key_press = true;
					mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
				}
			}
		});

		time_grill.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					time_setup = TIME_SETUP_GRILL;
					RelativeSetup.setVisibility(View.VISIBLE);
					RelativeShow.setVisibility(View.GONE);
					np_setup.setMinValue(1);
					// 15 is the largest value the reply can carry, because grill setup minutes
					// come back in a 4-bit nibble of byte 5.
					np_setup.setMaxValue(15);
					txtTime_setup.setTextColor(0xffcc0000);
					txtTime_setup.setText("GRILL");
					np_setup.setValue(time_grill_setup_min);
					mHandlerFlag_key_press = true;
					mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
				}
			}
		});


		// Restarts the gas countdown display from the set minutes and toggles Status_gas, telling
		// the drawer which way it went.
		Start_gas.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					RelativeSetup.setVisibility(View.GONE);
		    		RelativeShow.setVisibility(View.VISIBLE);
		    		time_setup = 0;
		    		time_gas_count_min = time_gas_setup_min;
					time_gas_count_sec = 0;
					NumberFormat f = new DecimalFormat("00");
					time_gas.setText(f.format(time_gas_count_min) + ":" +f.format(time_gas_count_sec));

					if(Status_gas == 0){
						Status_gas = 1;
						Start_gas.setColor(Color.YELLOW);
						mCallbacks.onNavigationDrawerItemSelected(DRAWER_SET_GAS);
						progresso_gas = 1;
					}else{
						Status_gas = 0;
						Start_gas.setColor(Color.WHITE);
						mCallbacks.onNavigationDrawerItemSelected(DRAWER_DESTROY_GAS);
					}
					// The bar is cleared whichever way the toggle went.
					progresso_gas = 0;
					mprogressBar_gas.setProgress(progresso_gas);
					Set_data_to_server_gas();
				}
			}
		});

		// Same as the gas button but for the grill fields and drawer codes.
		Start_grill.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					RelativeSetup.setVisibility(View.GONE);
		    		RelativeShow.setVisibility(View.VISIBLE);
		    		time_setup = 0;
		    		time_grill_count_min = time_grill_setup_min;
					time_grill_count_sec = 0;
					NumberFormat f = new DecimalFormat("00");
					time_grill.setText(f.format(time_grill_count_min) + ":" +f.format(time_grill_count_sec));

					if(Status_grill == 0){
						Status_grill = 1;
						Start_grill.setColor(Color.YELLOW);
						progresso_grill = 1;
						mCallbacks.onNavigationDrawerItemSelected(DRAWER_SET_GRILL);
					}else{
						Status_grill = 0;
						Start_grill.setColor(Color.WHITE);
						mCallbacks.onNavigationDrawerItemSelected(DRAWER_DESTROY_GRILL);
					}
					progresso_grill = 0;
					mprogressBar_grill.setProgress(progresso_grill);			    		
					Set_data_to_server_grill();
				}
			}
		});

		// Toggles the lamp and paints it at once; mRun_ACK repaints it from local state only once
		// the device reports the same state.
		Lamp.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					if(Status_lamp == 0){
						Status_lamp = 1;
						Lamp.setColor(Color.YELLOW);
					}else{
						Status_lamp = 0;
						Lamp.setColor(Color.WHITE);
					}
					Set_data_to_server_lamp();
				}
			}
		});

		// Same toggle pattern as the lamp, sent with the motor command code.
		Espeto.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(key_press == false){
					key_press = true;
					if(Status_espeto == 0){
						Status_espeto = 1;
						Espeto.setColor(Color.YELLOW);
					}else{
						Status_espeto = 0;
						Espeto.setColor(Color.WHITE);
					}
					Set_data_to_server_motor();
				}
			}
		});


		// Both fields hold the application's shared characteristic: writes and reads go to it, and
		// the receiver matches replies against it.
		mReadCharacteristic = mApplication.getBluetoothgattcharacteristic();
		mNotifyCharacteristic  = mApplication.getBluetoothgattcharacteristic();
		// Registered once, up to onDestroy: the read-back loop also needs the replies while the app
		// is behind.
		getActivity().registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());

		setHasOptionsMenu(true);


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Static flags reset on each resume.
		mIsNotifyEnabled = false;
		mIsIndicateEnabled = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(mGattUpdateReceiver);
		// A pending read or timeout would otherwise run on this fragment after it is gone.
		mHandler_INIT.removeCallbacks(mRun_INIT);
		mHandler_ACK.removeCallbacks(mRun_ACK);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends "0x01 <minutes> 0x0<status> 0x00 0x00 0x00". For example, 30 minutes with gas on gives
	 * "0x01 0x1e 0x01 0x00 0x00 0x00"; 9 minutes gives "0x09" as the second token.
	 */
	public void Set_data_to_server_gas(){

		// The "0x0" prefix pads the single hex digit of the command codes 1 to 4 to two digits.
		String s = "0x0"+ Integer.toHexString(SET_GAS_PAR);

		// Below 16, toHexString yields one digit, so "0x0" is prepended to keep two digits.
		if(time_gas_setup_min < 16){
			s += " 0x0"+ Integer.toHexString(time_gas_setup_min) + " 0x0" + String.valueOf(Status_gas) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0) +
					" 0x" + Integer.toHexString(0)+ Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0);
		}else{
			s += " 0x"+ Integer.toHexString(time_gas_setup_min) + " 0x0" + String.valueOf(Status_gas) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0) +
					" 0x" + Integer.toHexString(0) + Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0);
		}

		if(s != null){  
			// After the write, Send_data = 1 marks a reply as pending and the miss counter
			// restarts. Removing any queued mRun_ACK first keeps the poll chain single.
			writeHexString(s); 
			mHandlerFlag_key_press = true;
			mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
			Send_data = 1;
			count_Noreceiv = 0;
			mHandlerFlag_ACK = true;
			mHandler_ACK.removeCallbacks(mRun_ACK);
			mHandler_ACK.postDelayed(mRun_ACK, FEEDBACK_TIME_ACK);
		}
	}

	/**
	 * Same layout as the gas command with code 2. Grill minutes from the picker or a reply are at
	 * most 15, so the padded branch is the one taken.
	 */
	public void Set_data_to_server_grill(){

		String s = "0x0"+ Integer.toHexString(SET_GRILL_PAR);

		if(time_grill_setup_min < 16){
			s += " 0x0"+ Integer.toHexString(time_grill_setup_min) + " 0x0" + String.valueOf(Status_grill) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0) +
					" 0x" + Integer.toHexString(0)+ Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0);
		}else{
			s += " 0x"+ Integer.toHexString(time_grill_setup_min) + " 0x0" + String.valueOf(Status_grill) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0) +
					" 0x" + Integer.toHexString(0) + Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0);
		}

		if(s != null){  
			writeHexString(s); 
			mHandlerFlag_key_press = true;
			mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
			Send_data = 1;
			count_Noreceiv = 0;
			mHandlerFlag_ACK = true;
			mHandler_ACK.removeCallbacks(mRun_ACK);
			mHandler_ACK.postDelayed(mRun_ACK, FEEDBACK_TIME_ACK);
		}
	}

	/**
	 * Lamp command with code 3, for example "0x03 0x1 0x00 0x00 0x00 0x00" when on; the status
	 * goes in as a bare decimal digit.
	 */
	public void Set_data_to_server_lamp(){

		String s = "0x0"+ Integer.toHexString(SET_LAMP_PAR);

		s += " 0x" + String.valueOf(Status_lamp) +
				" 0x" + Integer.toHexString(0)+ Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0) +
				" 0x" + Integer.toHexString(0)+ Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0);

		if(s != null){  
			writeHexString(s); 
			mHandlerFlag_key_press = true;
			mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
			Send_data = 1;
			count_Noreceiv = 0;
			mHandlerFlag_ACK = true;
			mHandler_ACK.removeCallbacks(mRun_ACK);
			mHandler_ACK.postDelayed(mRun_ACK, FEEDBACK_TIME_ACK);
		}
	}

	/**
	 * Motor command with code 4, laid out like the lamp command and carrying Status_espeto.
	 */
	public void Set_data_to_server_motor(){

		String s = "0x0"+ Integer.toHexString(SET_MOTOR_PAR);

		s += " 0x" + String.valueOf(Status_espeto) +
				" 0x" + Integer.toHexString(0)+ Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0) +
				" 0x" + Integer.toHexString(0)+ Integer.toHexString(0) + " 0x" + Integer.toHexString(0) + Integer.toHexString(0);

		if(s != null){  
			writeHexString(s); 
			mHandlerFlag_key_press = true;
			mHandler_key_press.postDelayed(mRun_key_press, KEY_PRESS);
			Send_data = 1;
			count_Noreceiv = 0;
			mHandlerFlag_ACK = true;
			mHandler_ACK.removeCallbacks(mRun_ACK);
			mHandler_ACK.postDelayed(mRun_ACK, FEEDBACK_TIME_ACK);
		}
	}

	
	// Unpacks the device state: low 7 bits are times, bit 7 of bytes 1-4 are on/off flags
	private void Receive_data_from_server(byte[] d){

		// Byte 0 is not read, so a reply needs at least 6 bytes. Bytes 1 to 3 hold gas setup
		// minutes, countdown minutes and seconds, and byte 4 holds grill seconds.
		time_gas_setup_min =  d[1]&0x7F;
		time_gas_count_min =  d[2]&0x7F;
		time_gas_count_sec =  d[3]&0x7F;

		// Byte 5 packs grill setup minutes in the high nibble and countdown minutes in the low
		// one. The shift sign-extends negative bytes, but the mask keeps the nibble: (byte)0xA3
		// gives setup 10, count 3.
		time_grill_setup_min =  (d[5]>>4)&0x0F;
		time_grill_count_min =  d[5]&0x0F;
		time_grill_count_sec =  d[4]&0x7F;


		// A negative byte shifted right 7 gives -1, and masking with 1 gives 1, so the flag is 1
		// exactly when bit 7 is set.
		Status_gas = (d[1]>>7)&0x01;
		Status_grill = (d[2]>>7)&0x01;
		Status_lamp = (d[3]>>7)&0x01;
		Status_espeto = (d[4]>>7)&0x01;

		// The receiver calls this method only while Init_feedback is positive, so from there this
		// block runs on each call and repaints every button from the device's state.
		if(Init_feedback > 0){

			if(Status_lamp == 1){
				Lamp.setColor(Color.YELLOW);
			}else{
				Lamp.setColor(Color.WHITE);
			}

			if(Status_espeto == 1){
				Espeto.setColor(Color.YELLOW);
			}else{
				Espeto.setColor(Color.WHITE);
			}

			if(Status_gas == 1){
				Start_gas.setColor(Color.YELLOW);
				mCallbacks.onNavigationDrawerItemSelected(DRAWER_SET_GAS);
				progresso_gas = 1;
			}else{
				Start_gas.setColor(Color.WHITE);
				progresso_gas = 0;
				mCallbacks.onNavigationDrawerItemSelected(DRAWER_DESTROY_GAS);
			}

			if(Status_grill == 1){
				Start_grill.setColor(Color.YELLOW);
				mCallbacks.onNavigationDrawerItemSelected(DRAWER_SET_GRILL);
				progresso_grill = 1;
			}else{
				Start_grill.setColor(Color.WHITE);
				// Also resets the grill button that ProfileScanningFragment holds statically.
				ProfileScanningFragment.Start_grill.setColor(Color.WHITE);
				progresso_grill = 0;
				mCallbacks.onNavigationDrawerItemSelected(DRAWER_DESTROY_GRILL);
			}

			NumberFormat f = new DecimalFormat("00");
			time_gas.setText(f.format(time_gas_count_min) + ":" +f.format(time_gas_count_sec));
			time_grill.setText(f.format(time_grill_count_min) + ":" +f.format(time_grill_count_sec));
			mprogressBar_gas.setProgress(progresso_gas);
			mprogressBar_grill.setProgress(progresso_grill);
			
		}
		// Hides the startup spinner after the first decoded reply.
		progresso.setVisibility(View.INVISIBLE);
	}

	/**
	 * Asks BluetoothLeService to read the characteristic; the value comes back as a broadcast
	 * handled by mGattUpdateReceiver.
	 */
	void prepareBroadcastDataRead(BluetoothGattCharacteristic gattCharacteristic) {
		final int charaProp = gattCharacteristic.getProperties();

		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
			BluetoothLeService.readCharacteristic(gattCharacteristic);
		}
	}

	/**
	 * Takes the space-separated "0x" tokens built by the Set_data_to_server methods and converts
	 * them to bytes with Utils.
	 */
	public void writeHexString(String hexString) {
		byte[] convertedBytes = Utils.convertingTobyteArray(hexString);
		writeCharaValue(convertedBytes);
	}

	private void writeCharaValue(byte[] value) {
		try {
			// A NullPointerException is printed and swallowed, so the caller still goes on to
			// start the acknowledgement poll.
			BluetoothLeService.writeCharacteristicGattDb(mReadCharacteristic, value);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Public statics so other classes can reach these widgets; onCreateView rebinds them on each
	 * inflation.
	 */
	public static CircleButton Espeto; 
	public static CircleButton Start_gas;
	public static CircleButton Start_grill;

	
	public static CircleButton Lamp;	
	public static CircleButton OK;

	public static TextView time_gas;
	public static TextView time_grill;

	TextView txtTime_gas, txtTime_grill, txtTime_setup;
	public static ProgressBar mprogressBar_gas;
	public static ProgressBar mprogressBar_grill;
	public static int progresso_gas = 0;
	public static int progresso_grill = 0;


	RelativeLayout RelativeSetup, RelativeShow;		
	NumberPicker np_setup;
	TextView actionbar;

	TextView mData, mHexValue;

	/**
	 * Codes passed to onNavigationDrawerItemSelected when a timer starts or stops.
	 */
	private static final int DRAWER_SET_GAS = 9;
	private static final int DRAWER_DESTROY_GAS = 10;
	private static final int DRAWER_SET_GRILL = 11;
	private static final int DRAWER_DESTROY_GRILL = 12;

	/**
	 * Number of matching replies that may still overwrite local state; each one decrements it, and
	 * onCreateView and mRun_INIT reset it to 3.
	 */
	static int Init_feedback = 3;

	/**
	 * First byte of each outgoing command, selecting which setting it carries.
	 */
	public static final byte SET_GAS_PAR = 0X01;
	public static final byte SET_GRILL_PAR = 0X02;
	public static final byte SET_LAMP_PAR = 0X03;
	public static final byte SET_MOTOR_PAR = 0X04;

	/**
	 * 1 while a reply to the last command or read is awaited, 0 once the receiver has one.
	 */
	public static int Send_data = 0;
	public static int Status_lamp = 0;
	public static int Status_espeto = 0;
	public static int Status_gas = 0;
	public static int Status_grill = 0;

	/**
	 * Last state reported by the device; mRun_ACK compares it with the local Status and time
	 * fields.
	 */
	public static int rcvStatus_lamp = 0;
	public static int rcvStatus_espeto = 0;
	public static int rcvStatus_gas = 0;
	public static int rcvStatus_grill = 0;

	/**
	 * Grill defaults stay within the 4-bit limit of the reply.
	 */
	public static int time_gas_setup_min = 30;
	public static int time_grill_setup_min = 5;

	public static int time_gas_count_min = 30;
	public static int time_gas_count_sec = 0;
	public static int time_grill_count_min = 5;
	public static int time_grill_count_sec = 0;

	public static int rcvtime_gas_setup_min = 30;
	public static int rcvtime_grill_setup_min = 5;

	static int rcvtime_gas_count_min = 30;
	static int rcvtime_gas_count_sec = 0;
	static int rcvtime_grill_count_min = 5;
	static int rcvtime_grill_count_sec = 0;

	public static final byte TIME_SETUP_GAS = 0X01;
	public static final byte TIME_SETUP_GRILL = 0X02;

	/**
	 * 0 when no timer is being set, otherwise TIME_SETUP_GAS or TIME_SETUP_GRILL, chosen by
	 * tapping the time text.
	 */
	public static int time_setup = 0;

	/**
	 * Delays in milliseconds.
	 */
	private static final int FEEDBACK_TIME_ACK = 200;
	private static final int START_TIME_ACK = 1000;
	private static final int KEY_PRESS = 400;


	/**
	 * Polls without a reply; at 15, after roughly 3 s of 200 ms polls, the link is treated as
	 * lost.
	 */
	static int count_Noreceiv = 0;
	static boolean key_press = false;
	public static boolean LostConnection = false;

	private static boolean mHandlerFlag_ACK = true;
	private static Handler mHandler_ACK = new Handler();

	private static boolean mHandlerFlag_key_press = true;
	private static Handler mHandler_key_press = new Handler();

	private static boolean mHandlerFlag_INIT = true;
	private static Handler mHandler_INIT = new Handler();


	// Polls for the device acknowledgement and resends state that does not match yet
	private Runnable mRun_ACK = new Runnable() {

		@Override
		public void run() {

			// Without a reply, it reads again and reposts itself. With a reply, it reconciles, and
			// polling goes on only if a resend arms it again.
			if(mHandlerFlag_ACK){

				if(Send_data == 1){
					prepareBroadcastDataRead(mReadCharacteristic);
					mIsReadEnabled = true;
					Send_data = 1;
					if(count_Noreceiv < 15){
						count_Noreceiv++;
						mHandler_ACK.postDelayed(mRun_ACK, FEEDBACK_TIME_ACK);
					}else{
						actionbar.setText("DESCONECTADO");
						Toast.makeText(getActivity(), "Perda de conexão!", Toast.LENGTH_SHORT).show();

						// disconnect() is called only in the connected, connecting or
						// disconnecting states.
						if(BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTED || BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTING 
								|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_DISCONNECTING){
							BluetoothLeService.disconnect();
						}
						timeout_disconnect = true;
						LostConnection = true;
						HomePageActivity.StatusSystem = 1;
						// Cleared so the ACL disconnect broadcast that may follow does not repeat
						// the toast and navigation.
						InGattDetailsFragment = false;
						mCallbacks.onNavigationDrawerItemSelected(0);
					}

				}else{

					// Lamp and motor colours are repainted only when the device agrees; otherwise
					// the colour set by the tap stays.
					if(Status_lamp == rcvStatus_lamp){
						if(Status_lamp == 1){
							Lamp.setColor(Color.YELLOW);
						}else{
							Lamp.setColor(Color.WHITE);
						}
					}

					if(Status_espeto == rcvStatus_espeto){
						if(Status_espeto == 1){
							Espeto.setColor(Color.YELLOW);
						}else{
							Espeto.setColor(Color.WHITE);
						}
					}

					// Gas and grill colours follow the local status regardless of the reply.
					if(Status_gas == 1){
                        Start_gas.setColor(Color.YELLOW);
					}else{
						Start_gas.setColor(Color.WHITE);
					}

					if(Status_grill == 1){
                        Start_grill.setColor(Color.YELLOW);
					}else{
						Start_grill.setColor(Color.WHITE);
					}

					// At most one command goes out per reply, in gas, grill, lamp, motor order. If
					// lamp and motor were both tapped, the lamp goes first and the motor after the
					// next reply.
					if(time_gas_setup_min == rcvtime_gas_setup_min && Status_gas == rcvStatus_gas ){

						if( time_grill_setup_min == rcvtime_grill_setup_min && Status_grill == rcvStatus_grill ){

							if(Status_lamp != rcvStatus_lamp){

								Set_data_to_server_lamp();

							}else if(Status_espeto != rcvStatus_espeto){

								Set_data_to_server_motor();

							}

						}else{

							Set_data_to_server_grill();

						}

					}else{

						Set_data_to_server_gas();

					}
				}
				// Shows the miss counter in mData.
				mData.setText("count_Noreceiv: " + String.valueOf(count_Noreceiv));
			}
		}
	};

	/**
	 * Reopens the debounce gate KEY_PRESS after a tap or a send.
	 */
	private Runnable mRun_key_press = new Runnable() {

		@Override
		public void run() {

			if(mHandlerFlag_key_press){

				key_press = false;
			}
		}
	};


	/**
	 * First read after view creation; setting Send_data to 1 makes mRun_ACK keep reading until a
	 * reply arrives.
	 */
	private Runnable mRun_INIT = new Runnable() {

		@Override
		public void run() {

			if(mHandlerFlag_INIT){
				
				Send_data = 0;
				Init_feedback = 3;
				prepareBroadcastDataRead(mReadCharacteristic);
				mIsReadEnabled = true;
				timeout_disconnect = false;
				Send_data = 1;
				count_Noreceiv = 0;
				mHandlerFlag_ACK = true;
				mHandler_ACK.removeCallbacks(mRun_ACK);
				mHandler_ACK.postDelayed(mRun_ACK, FEEDBACK_TIME_ACK);
	
			}
		}
	};

	public static boolean timeout_disconnect = false;
	public static boolean InGattDetailsFragment = false;

	/**
	 * Handles read results for the shared characteristic and ACL disconnects; registered in
	 * onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();

			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE")) {

					BluetoothGattCharacteristic requiredCharacteristic = mApplication.getBluetoothgattcharacteristic();
					String requiredUuidString = requiredCharacteristic.getUuid().toString();
					String receivedUuidString = "";
					String requiredServiceUuidString = requiredCharacteristic.getService().getUuid().toString();
					String receivedServiceUuidString = "";
					int requiredInstanceID = requiredCharacteristic.getInstanceId();
					// -1 stands for an absent instance extra.
					int receivedInstanceID = -1; 
					int receivedServiceInstanceID = -1;
					int requiredServiceInstanceID = requiredCharacteristic.getService().getInstanceId();

					if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_UUID_VALUE")) {
						receivedUuidString = intent.getStringExtra("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_UUID_VALUE");
					}
					if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE")) {
						receivedInstanceID = intent.getIntExtra("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE", -1);
					}
					if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE")) {
						receivedServiceUuidString = intent.getStringExtra("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE");
					}
					if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE")) {
						receivedServiceInstanceID = intent.getIntExtra("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE", -1);
					}

					// UUID, service UUID and both instance IDs must all match, so reads of other
					// characteristics are ignored.
					if (requiredUuidString.equalsIgnoreCase(receivedUuidString)
							&& requiredServiceUuidString.equalsIgnoreCase(receivedServiceUuidString)
							&& requiredInstanceID == receivedInstanceID
							&& requiredServiceInstanceID == receivedServiceInstanceID) {
						byte[] byteValue = intent.getByteArrayExtra("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE");

						// A reply ends the pending wait, so the next mRun_ACK run reconciles
						// instead of polling.
						Send_data = 0;
						count_Noreceiv = 0;

						if(Init_feedback > 0){
							
							Receive_data_from_server(byteValue);
							
						}
						
						// Decoded with the same layout as Receive_data_from_server, but into the
						// rcv* fields, for every matching reply.
						rcvtime_gas_setup_min =  byteValue[1]&0x7F;
						rcvtime_gas_count_min =  byteValue[2]&0x7F;
						rcvtime_gas_count_sec =  byteValue[3]&0x7F;

						rcvtime_grill_setup_min =  (byteValue[5]>>4)&0x0F;
						rcvtime_grill_count_min =  byteValue[5]&0x0F;
						rcvtime_grill_count_sec =  byteValue[4]&0x7F;

						rcvStatus_gas = (byteValue[1]>>7)&0x01;
						rcvStatus_grill = (byteValue[2]>>7)&0x01;
						rcvStatus_lamp = (byteValue[3]>>7)&0x01;
						rcvStatus_espeto = (byteValue[4]>>7)&0x01;
						timeout_disconnect = false;
						// After three replies, local state belongs to the user, and replies only
						// drive the reconciliation in mRun_ACK.
						if(Init_feedback > 0){
							Init_feedback -- ;
						}
					}
				}

				// Descriptor values are matched by characteristic UUID and descriptor instance ID.
				if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE") && 
						bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID")) {

					BluetoothGattCharacteristic requiredCharacteristic = mApplication.getBluetoothgattcharacteristic();
					String requiredUuidString = requiredCharacteristic.getUuid().toString();
					String receivedUuidString = intent.getStringExtra("com.cypress.cysmart.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID");

					if (requiredUuidString.equalsIgnoreCase(receivedUuidString)) {
						if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE")) {
							int requiredInstanceID = requiredCharacteristic.getInstanceId();
							int receivedInstanceID = intent.getIntExtra("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE", -1);
							if (requiredInstanceID == receivedInstanceID) {
								byte[] byteValue = intent.getByteArrayExtra("com.cypress.cysmart.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE");
							}
						}
					}
				}
			}

			if (action.equals("com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR")) {
				if (bundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_CHARACTERISTIC_ERROR_MESSAGE")) {
					bundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_CHARACTERISTIC_ERROR_MESSAGE");
				}
			}
			// Runs the lost-connection steps only while this screen is active, then clears the
			// flag so repeats are ignored.
			if( action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")){
				if(InGattDetailsFragment){
					actionbar.setText("DESCONECTADO");
					Toast.makeText(context, "Perda de conexão!", Toast.LENGTH_SHORT).show();
					timeout_disconnect = true;
					LostConnection = true;
					HomePageActivity.StatusSystem = 1;
					mCallbacks.onNavigationDrawerItemSelected(0);
				}
				InGattDetailsFragment = false;
			}
		}
	};

	/**
	 * Static flags reset in onResume.
	 */
	public static boolean mIsNotifyEnabled = false;
	private BluetoothGattCharacteristic mReadCharacteristic;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	public static boolean mIsIndicateEnabled = false;

}
