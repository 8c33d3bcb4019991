/*
 * Hosts the main screen: it fills the container with either the scanning fragment or the product
 * menu, starts the BLE service, and turns drawer choices into reconnects, Bluetooth settings, help
 * dialogs or gas and grill countdown timers. Static fields such as StatusSystem,
 * Is_function_connect and the two timers are shared with fragments and outlive the
 * finish-then-start restarts this activity uses to change screens. onCreate reads flags set by
 * fragments, by back handling or by the reconnect path to pick the first fragment. Back handling
 * depends on which fragment is in the container, and reconnecting restarts through mRun after
 * TIME_CONNECT.
 */
package com.selterel.fornogas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;
import com.selterel.fornogas.CommonFragments.NavigationDrawerFragment;
import com.selterel.fornogas.CommonFragments.ProfileControlFragment;
import com.selterel.fornogas.CommonFragments.ProfileMenuFragment;
import com.selterel.fornogas.CommonFragments.ProfileScanningFragment;
import com.selterel.fornogas.CommonFragments.ServiceDiscoveryFragment;
import com.selterel.fornogas.CommonUtils.Constants;
import com.selterel.fornogas.CommonUtils.CustomDialogClass;
import com.selterel.fornogas.CommonUtils.Utils;
import com.selterel.fornogas.GATTDBFragments.GattDescriptorFragment;
import com.selterel.fornogas.GATTDBFragments.GattDetailsFragment;

/**
 * This is Home Page Activity for Bluetooth LE.
 */
public class HomePageActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Runs mRun for the delayed reconnect restart; onDestroy removes the pending post so a
	 * finished instance does not restart itself.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Changes only while GattDetailsFragment.IsGattDetailsFragment is set: false in onPause, true
	 * in onResume; otherwise it keeps its last value.
	 */
	public static boolean IsFirstPlan = true;
	/**
	 * True from onPause until the next onResume; static so other classes can read it without a
	 * reference to the activity.
	 */
	public static Boolean mApplicationInBackground = false;
	/**
	 * Set by the reconnect drawer item so the restarted instance's onCreate shows the scanning
	 * fragment; onCreate clears it once it has been read.
	 */
	public static Boolean Is_function_connect=false;
	/**
	 * 1 when onCreate chose the scanning fragment, 0 for the menu; DRAWER_BLE reads it to choose
	 * between reconnecting and opening Bluetooth settings.
	 */
	public static int StatusSystem=0;
	private ProgressDialog mProgressDialog;
	private AlertDialog mAlert;
	private AlertDialog alerta;

	/**
	 * Delay in milliseconds between the reconnect disconnect and the restart done by mRun.
	 */
	private static final int TIME_CONNECT = 1000;
	/**
	 * Static, so a running countdown survives the activity restarts; it is replaced by
	 * DRAWER_SET_GAS and cancelled and nulled by DRAWER_DESTROY_GAS, and the grill timer follows
	 * the same rules.
	 */
	public static CountDownTimer_Gas countDownTimer_Gas;//Controle Forno do Gas
	public static CountDownTimer_Grill countDownTimer_Grill;//Controle Forno do Grill

	//Controle do Menu Navigations Drawer
	private static final int DRAWER_BLE = 0;
	/**
	 * onNavigationDrawerItemSelected compares these codes with the position it receives; a code
	 * with no case falls to default and does nothing.
	 */
	private static final int DRAWER_HELP = 2;
	private static final int DRAWER_ABOUT = 3;
	private static final int DRAWER_NOTIFICATION_GAS = 4;
	private static final int DRAWER_NOTIFICATION_GRILL = 5;
	private static final int DRAWER_NOTIFICATION_GAS_FIRST= 6;
	private static final int DRAWER_NOTIFICATION_GRILL_FIRST= 7;
	private static final int DRAWER_HELP_PAREAR= 8;
	private static final int DRAWER_SET_GAS= 9;
	private static final int DRAWER_DESTROY_GAS= 10;
	private static final int DRAWER_SET_GRILL= 11;
	private static final int DRAWER_DESTROY_GRILL= 12;


	private NavigationDrawerFragment mNavigationDrawerFragment; // Mantain the navigation Drawer list

	public static FrameLayout mContainerView; // Display the current position of fragment in container
	/**
	 * Static; onBackPressed uses it to close an open drawer before doing anything else.
	 */
	private static DrawerLayout mParentView; // parent layout

	/**
	 * Fetched only when the user confirms the exit dialog.
	 */
	BluetoothAdapter bluetoothAdapter;

	/**
	 * Masks the size bits of screenLayout; LARGE or XLARGE counts as a tablet. Example: a NORMAL
	 * phone screen (2) is below LARGE (3), so it returns false.
	 */
	private static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets may rotate freely, while phones are locked to portrait.
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Must run before the findViewById calls below, which would otherwise return null.
		setContentView(R.layout.activity_main);

		mParentView = (DrawerLayout) findViewById(R.id.drawer_layout);
		mContainerView = (FrameLayout) findViewById(R.id.container);

		mProgressDialog = new ProgressDialog(HomePageActivity.this);
		mProgressDialog.setCancelable(false);

		// Prepared here but not shown; its OK button restarts the activity with its current
		// intent.
		mAlert = new AlertDialog.Builder(HomePageActivity.this).create();
		mAlert.setMessage(getResources().getString(R.string.alert_message_bluetooth_reconnect));
		mAlert.setCancelable(false);
		mAlert.setTitle(getResources().getString(R.string.app_name));
		mAlert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_message_exit_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// restart the activity

				Intent intentActivity = getIntent();						
				// finish comes before startActivity so the old instance leaves while the same
				// intent opens a fresh one; each overridePendingTransition applies to the step
				// just before it.
				finish();
				overridePendingTransition(R.anim.slide_left, R.anim.push_left);	
				startActivity(intentActivity);
				overridePendingTransition(R.anim.slide_right, R.anim.push_right);				
			}
		});

		mAlert.setCanceledOnTouchOutside(false);


		// Set up the navigation drawer.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer);
		// Needs the drawer layout from setContentView, so it must stay after that call.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));


		// set the pairing cache status preference to true when it does not exist yet

		if (!Utils.ifContainsSharedPreference(HomePageActivity.this, "PREF_PAIR_CACHE_STATUS")) {

			Utils.setBooleanSharedPreference(HomePageActivity.this,"PREF_PAIR_CACHE_STATUS", true);
		}

		// Started on every create; onPause stops it while the scanning fragment is shown.
		Intent gattServiceIntent = new Intent(getApplicationContext(),BluetoothLeService.class);
		startService(gattServiceIntent);


		// Any of the three flags selects scanning. Example: after the reconnect drawer item,
		// Is_function_connect is true, so the new instance shows ProfileScanningFragment with
		// StatusSystem 1.
		if (ProfileScanningFragment.InConnect!=false || GattDetailsFragment.LostConnection!=false || Is_function_connect!=false) {
			StatusSystem=1;
			Fragment returnFragment = new ProfileScanningFragment();
			displayView(returnFragment, Constants.PROFILE_SCANNING_FRAGMENT_TAG);
		}
		else{
			StatusSystem=0;
			Fragment returnFragment = new ProfileMenuFragment();
			displayView(returnFragment, Constants.PROFILE_MENU_FRAGMENT_TAG);
		}

		// Cleared so a later plain start does not return to scanning unless the fragment flags ask
		// for it.
		Is_function_connect=false;
		// Built here and connected in onStart, which the lifecycle runs after onCreate.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	/**
	 * Stops the service if the scanning list is shown and marks the application as in background.
	 */
	@Override
	protected void onPause() {
		// destroy the Intent
		getIntent().setData(null);

		// Reads whichever fragment now fills the container; the lifecycle choices below depend on
		// its type.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

		if(fragment instanceof ProfileScanningFragment ) // Stop the service when the list is in scanning state.
		{
			Intent gattServiceIntent = new Intent(getApplicationContext(),BluetoothLeService.class);
			stopService(gattServiceIntent);
		}

		mApplicationInBackground = true;

		//Console Status Activity
		if(GattDetailsFragment.IsGattDetailsFragment){
			Log.w("Status", "em segundo plano");
			IsFirstPlan = false;//Em segundo plano
		}

		super.onPause();
	}

	/**
	 * Here on resume will be called when the application is visible to active mode.
	 */
	@Override
	protected void onResume() {
		mApplicationInBackground = false;

		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mfilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

		//Console Status Activity
		if(GattDetailsFragment.IsGattDetailsFragment){
			Log.w("Status", "em primeiro plano");
			IsFirstPlan = true;//Em primeiro plano
		}


		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A pending reconnect restart belongs to this instance only.
		mHandler.removeCallbacks(mRun);
		super.onDestroy();
	}

		/**
		 * Replaces the stored intent so later getIntent calls, including those that restart the
		 * activity, use the newest one.
		 */
		@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// update intent
		setIntent(intent);

	}

	/**
	 * Overriding the on back button pressed event. based on the current fragment we will disconnect the GATT
	 * and restart the activity, close the drawer or ask to exit the application.
	 */
	@Override
	public void onBackPressed() {
		// Each branch below is chosen by the type of the fragment in the container.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

		if (fragment instanceof ProfileScanningFragment)
		{

			if (fragment instanceof GattDetailsFragment) {
				// Disconnects only while connected, connecting or disconnecting; other states
				// leave the connection alone.
				if(BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTED
						|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTING
						|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_DISCONNECTING)
				{
					// Only connected, connecting or disconnecting states call disconnect; other
					// states leave the service alone.
					BluetoothLeService.disconnect();
				}
			}

			// With both flags and Is_function_connect false, the restarted onCreate shows the
			// product menu.
			ProfileScanningFragment.InConnect=false;
			GattDetailsFragment.LostConnection=false;

			Intent intent = getIntent();
			finish();
			overridePendingTransition(R.anim.slide_right, R.anim.push_right);
			startActivity(intent);	
			overridePendingTransition(R.anim.slide_left, R.anim.push_left);
			super.onBackPressed();
		}		
		else if(fragment instanceof ProfileControlFragment ||fragment instanceof ServiceDiscoveryFragment|| fragment instanceof GattDetailsFragment||fragment
				instanceof ProfileScanningFragment) {

			// An open drawer is closed first, and the screen stays as it is.
			if (mParentView.isDrawerOpen(Gravity.START))
			{
				mParentView.closeDrawer(Gravity.START);
			}else
			{
				if (fragment instanceof ProfileControlFragment ||fragment instanceof ServiceDiscoveryFragment)
				{
					if(BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTED
							|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTING
							|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_DISCONNECTING)
					{
						BluetoothLeService.disconnect();						
					}
				}

				// Reset to 0 together with the fragment flags so the restart lands on the menu
				// screen.
				StatusSystem=0;
				ProfileScanningFragment.InConnect=false;
				GattDetailsFragment.LostConnection=false;

				Intent intent = getIntent();
				finish();
				overridePendingTransition(R.anim.slide_right, R.anim.push_right);
				startActivity(intent);	
				overridePendingTransition(R.anim.slide_left, R.anim.push_left);
				super.onBackPressed();
			}

		} 
		else if (fragment instanceof GattDescriptorFragment) {
			// The descriptor stored in the application is read again before the screen goes back;
			// when it is null the back step still happens.
			FornoGasApplication mApplication = (FornoGasApplication) getApplication();
			BluetoothGattDescriptor gattDescriptor = mApplication.getBluetoothgattDescriptor();
			if (gattDescriptor != null) {
				BluetoothLeService.readDescriptor(gattDescriptor);
			}
			// return to the previous screen
			super.onBackPressed();
		}  
		else if(fragment instanceof ProfileMenuFragment) {

			// On the menu, one back press closes an open drawer; only a press with the drawer
			// closed asks whether to exit.
			if (mParentView.isDrawerOpen(Gravity.START))
			{
				mParentView.closeDrawer(Gravity.START);
			}else
			{
				//Dialog to exit Application here
				mParentView.closeDrawer(Gravity.START);
				//Builder to message
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("VENAX CONNECT");
				builder.setMessage("Fechar o aplicativo?");

				//Option SIM: disable Bluetooth and kill the process
				builder.setNegativeButton("SIM", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming turns the Bluetooth adapter off and ends the whole process,
						// not only this activity.
						bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						bluetoothAdapter.disable(); 
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
				});
				//Option NÃO
				builder.setPositiveButton("NÃO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					//Nothing
					}
				});
				//Show dialog
				alerta = builder.create();
				alerta.show();
			}
		}  
		else {
			// Any other fragment type closes the drawer or falls back to the default back
			// behaviour.
			if (mParentView.isDrawerOpen(Gravity.START))
			{
				mParentView.closeDrawer(Gravity.START);
			}else
			{
				super.onBackPressed(); // permite exit o app
			}
		}

	}

	//This if for action menu click
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		switch (position) {
		case DRAWER_BLE:

			//Reconectar: desconecta e reinicia a atividade
			if(StatusSystem==1){
				Is_function_connect=true;

				if(BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTED
						|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_CONNECTING
						|| BluetoothLeService.getConnectionState() == BluetoothLeService.STATE_DISCONNECTING)
				{
					BluetoothLeService.disconnect();

				}

				// The restart runs TIME_CONNECT (1000 ms) after the disconnect call; the new
				// onCreate sees Is_function_connect and shows scanning.
				mHandler.postDelayed(mRun, TIME_CONNECT);
			}

			if(StatusSystem==0){

				//Open the Bluetooth settings
				Intent i = new Intent();
				// With StatusSystem 0, no device screen is open, so the system Bluetooth settings
				// screen opens instead.
				i.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(i);

			}
			break;

		case DRAWER_HELP_PAREAR: //Tela manual de pareamento
			ShowAlertDialogHelpParear();//Tela manual de pareamento
			break;

		case DRAWER_HELP: // this option will display the user manual

			ShowAlertDialogHelp();//Pop up da tela de manual do usuário
			break;

		case DRAWER_ABOUT:// this option will display the about dialog

			ShowAlertDialogAbout();//Pop up da tela de informações do aplicativo
			break;


		case DRAWER_SET_GAS: //Set Gas
			/*A função timer irá comportar como um vetor entre o GATT e a ferramenta CountdownTimer para
			 * atualizar as atividades do Aplicativo (Contagem Regressiva, Notificação e Visualização)
			 */
			if(countDownTimer_Gas != null){
				countDownTimer_Gas.cancel();
			}
			countDownTimer_Gas = null;
			// Minutes and seconds from the details fragment become milliseconds. Example: 30 min
			// and 15 s give 1815 s, then 1815000 ms.
			long timergas = (GattDetailsFragment.time_gas_count_min *60) + GattDetailsFragment.time_gas_count_sec;
			timergas=timergas*1000;

			// Ticks every 1000 ms, once per second of the countdown.
			countDownTimer_Gas =  new CountDownTimer_Gas(HomePageActivity.this,timergas,1000);
			countDownTimer_Gas.start();

			break;

		case DRAWER_SET_GRILL: //Set Grill
			/*A função timer irá comportar como um vetor entre o GATT e a ferramenta CountdownTimer para
			 * atualizar as atividades do Aplicativo (Contagem Regressiva, Notificação e Visualização)
			 */
			if(countDownTimer_Grill != null){
				countDownTimer_Grill.cancel();
			}
			countDownTimer_Grill = null;
			// Same conversion as the gas timer, using the grill minutes and seconds.
			long timergrill = (GattDetailsFragment.time_grill_count_min *60) + GattDetailsFragment.time_grill_count_sec;
			timergrill=timergrill*1000;

			countDownTimer_Grill =  new CountDownTimer_Grill(HomePageActivity.this,timergrill,1000);
			countDownTimer_Grill.start();

			break;

		case DRAWER_DESTROY_GAS://Destruir Gas
			if(countDownTimer_Gas != null){
				countDownTimer_Gas.cancel();
			}
			// Nulling after cancel lets the next SET case skip cancel and lets other code test for
			// a running timer.
			countDownTimer_Gas = null;
			break;

		case DRAWER_DESTROY_GRILL://Destruir Grill
			if(countDownTimer_Grill != null){
				countDownTimer_Grill.cancel();
			}
			countDownTimer_Grill = null;
			break;


		default:
			break;
		}
	}
	
	//Uso do Handler para time de refresh.
	private Runnable mRun = new Runnable() {

		// Posted only by the reconnect drawer item; it restarts with the current intent and no
		// custom transition.
		@Override
		public void run() 
		{				
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	};

	/**
	 * Shows the user manual in a dialog whose content is a plain TextView.
	 */
	public void  ShowAlertDialogHelp()
	{
		//Alert DialogBox Creation and customization
		final AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
		builder.setTitle("MANUAL DO USUÁRIO");
		builder.setIcon(R.drawable.appicon);

		TextView tv = new TextView(this);
		tv.setTextSize(15);
		// The scrolling movement method lets the long text scroll inside the dialog.
		tv.setMovementMethod(new ScrollingMovementMethod());
		tv.setText("MANUAL USUÁRIO\n\n" +
				"Quando o usuário abrir o APP, aparecerá a janela “VENAX CONNECT” apresentado os produtos com tecnologia Bluetooth." +
				" Abrindo a opção “Forno a gás” aparecerá uma janela pedido para ativar o “Bluetooth” (Se o Bluetooth estiver desligado) " +
				"selecione “SIM” para ativar. Após isso o APP começa a localizar dispositivos compatíveis.\n\n" +
				"Ao encontrar um dispositivo e se o “FORNO VENAX GÁS” não estiver pareado aparecerá uma caixa informando esta situação, clicando “OK” o APP direciona automaticamente " +
				"para as configurações de Bluetooth do seu Smartphone. Aparecerá o dispositivo com o nome “FORNO GAS BLE”. Para parear o Forno com o smartphone é necessário clicar " +
				"na tecla de pareamento do forno por 3 segundos, em seguida o LED do forno começará a piscar mantendo-se por 30 segundos. Neste período de 30 segundos o forno estará" +
				" apto a ser pareado com o smartphone. Clicando em cima do nome “FORNO GAS BLE” no seu smartphone, o forno será pareado.\n\n" +
				"Voltando ao APP tentando conectar novamente com o Forno ele irá conectar automaticamente, pois já estará pareado com o smartphone. " +
				"Após a conexão estabelecida o APP ira buscar do forno o seu estado atual para atualizar o APP.\n\n" +
				"O APP possui quatro botões na parte inferior que são: Lâmpada: Liga e desliga lâmpada interna; Chama: Liga e desliga o timer do forno a gás; " +
				"Grill: Liga e desliga timer do grill e, Espeto: Liga e desliga o motor do espeto.\n\n" +
				"Acima dos botões existem duas barras gráficas circulares que indicam o estado do timer do gás (barra azul) e do timer do grill (barra vermelha). " +
				"No interior destas barras gráficas existem o valor ajustado (timer parado) ou valor corrente (timer em funcionamento) para o gás e para o grill.\n\n" +
				"Clicando no valor ajustado para o gás (30:00) por exemplo, ele irá abrir uma nova tela no interior das barras gráfica para ajustar o tempo do gás em minutos " +
				"“rolando” o tempo em minutos. Clicando em “OK” irá voltar para tela anterior mostrando os valores de tempo para o gás e grill. Para o ajuste do grill proceder da " +
				"mesma forma. Após o setup o grill ligará automaticamente, e o gás necessitará do acionamento manual através do forno.\n\n" +
				"Ao fim do timer, tanto do gás quanto o grill, se o APP tiver em primeiro plano irá aparecer na tela uma mensagem do termino do timer. Mas se o APP tiver " +
				"em segundo plano o APP ira gerar uma notificação informando o fim da contagem o timer.\n\n" +
				"Quando o usuário se distanciar do forno (alguns metros) o APP perderá a conexão com o forno informando o estado de “DESCONECTADO” na barra superior. " +
				"Mesmo perdendo a conexão com o forno o timer continuara rodando no APP informando o termino do tempo selecionado pelo usuário, que estar sincronizado com o forno " +
				"mesmo sem conexão.\n\n" +
				"Para reconectar basta se aproximar do forno e pressionar no menu de serviço (ícone de barras horizontais no canto superior esquerdo) a opção conectar. " +
				"Alem da opção conectar este menu possui a opção de entrar no site da VENAX, ajuda que contem o este manual, o manual de pareamento e também informações deste " +
				"APP. Quando este menu esta na opção de produtos “VENAX CONNECT” na barra superior, aparece a opção de “Pareamento” para que o usuário possa parear o " +
				"dispositivo VENAX, quando o usuário entra em uma das opções esse comando troca para “Conectar” para que o usuário possa fazer a conexão manual.\n\n" +
				"");//just for setting desire text to textview

		builder.setView(tv);

		//OK Option
		builder.setNegativeButton("OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			//Nothing
			}
		});

		AlertDialog alertDialogObject = builder.create();
		alertDialogObject.show();

	}

	/**
	 * Same dialog layout as ShowAlertDialogHelp, with the pairing instructions.
	 */
	public void  ShowAlertDialogHelpParear()
	{
		//Alert DialogBox Creation and customization
		final AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
		builder.setTitle("MANUAL DO USUÁRIO");
		builder.setIcon(R.drawable.appicon);

		TextView tv = new TextView(this);
		tv.setTextSize(15);
		tv.setMovementMethod(new ScrollingMovementMethod());
		tv.setText("MANUAL DE PAREAMENTO\n\n" +
				"Quando o “FORNO GÁS VENAX” não estiver pareado aparecerá uma caixa informando esta situação clicando “OK” o APP direciona automaticamente " +
				"para as configurações de Bluetooth do seu Smartphone. Aparecerá o dispositivo com o nome “FORNO GAS BLE”. " +
				"Para parear o Forno com o smartphone é necessário clicar na tecla de pareamento do forno por 3 segundos após isso o LED do forno começar a piscar" +
				" mantendo-se por 30 segundos. Neste período de 30 segundos o forno estará apto a ser pareado com o smartphone. Clicando em cima do nome “FORNO GAS BLE” no seu smartphone," +
				" o forno será pareado com o forno.\n\n" +
				"Para parear existe outra opção basta se aproximar do forno e pressionar no menu de serviço (ícone de barras horizontais no canto superior esquerdo) " +
				"a opção “Pareamento” na tela de produtos “VENAX CONNECT”.\n\n" +
				"");//just for setting desire text to textview

		builder.setView(tv);

		//OK Option
		builder.setNegativeButton("OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			//Nothing
			}
		});

		AlertDialog alertDialogObject = builder.create();
		alertDialogObject.show();

	}

	/**
	 * The about screen is a CustomDialogClass and not an AlertDialog.
	 */
	public void  ShowAlertDialogAbout()
	{
		//Alert DialogBox Creation and customization
		final CustomDialogClass aboutDialog=new CustomDialogClass(HomePageActivity.this); 
		aboutDialog.show();

	}

	//This if for refresh the fragment
	void displayView(Fragment fragment,String tag) {
		// Insert the fragment with new tag by replacing any
		// existing fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace removes any fragment already in the container; commit is scheduled rather than
		// run at once, so a findFragmentById right after may still return the old fragment.
		fragmentManager.beginTransaction().replace(R.id.container, fragment,tag)
		.commit();
	}

	//Alert if for exit
	void alertbox()
	{
		// The exit dialog cannot be cancelled; OK finishes the activity and stops the BLE service,
		// and cancel only dismisses it.
		AlertDialog.Builder mBuilder =new AlertDialog.Builder(HomePageActivity.this);
		mBuilder.setMessage(getResources().getString(R.string.alert_message_exit)).setCancelable(false).
		setTitle(getResources().getString(R.string.app_name)). 
		setPositiveButton(getResources().getString(R.string.alert_message_exit_ok),new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int id) { 
				HomePageActivity.this.finish();

				Intent gattServiceIntent = new Intent(getApplicationContext(),BluetoothLeService.class);
				stopService(gattServiceIntent);
			}
		}) 
		.setNegativeButton(getResources().getString(R.string.alert_message_exit_cancel),new DialogInterface.OnClickListener() 

		{ 
			public void onClick(DialogInterface dialog, int id) { 

				dialog.cancel();	
			} 
		}); 

		// Creating Alert Dialog
		AlertDialog alert = mBuilder.create(); 

		//showing alert dialog 
		alert.show(); 
	}

	/**
	 * Client for the App Indexing API.
	 */
	private GoogleApiClient client;

	/**
	 * Builds a fresh view action on each call; onStart and onStop each pass one to the App
	 * Indexing API.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
		.setName("HomePage Page")
		.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
		.build();
		return new Action.Builder(Action.TYPE_VIEW)
		.setObject(object)
		.setActionStatus(Action.STATUS_TYPE_COMPLETED)
		.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The client is connected before the action starts; onStop ends the action before it
		// disconnects, the reverse order.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}


}
