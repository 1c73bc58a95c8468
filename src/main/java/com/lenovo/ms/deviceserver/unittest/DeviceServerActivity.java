/*
 * A test screen that exercises the runtime API object created in onCreate: each button is routed
 * through onClick to one or more API calls, and the results are logged or shown in toasts.
 * onCreate must run before any click, because every handler uses magicApp, and onDestroy shuts
 * that object down. The package's listener classes share the fields magicApp, pendingAccount and
 * deviceAdapter. They read them when a list item is tapped or a dialog button is pressed.
 */
package com.lenovo.ms.deviceserver.unittest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.ShareRequest;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;

public class DeviceServerActivity extends Activity  implements View.OnClickListener{
	
	static final	Logger	LOG	= Logger.getLogger("DeviceServerActivity");
	
	/**
	 * Created in onCreate and shared with every listener class; it is null before onCreate runs.
	 */
	MagicApi magicApp;
	
	/**
	 * AccountListener writes it before it shows dialog 1, and the Yes and No listeners read it to
	 * choose which device to enable or disable.
	 */
	String pendingAccount;
	
	/**
	 * Replaced on each button2 press; ItemClickListener fetches the tapped device from it by list
	 * position.
	 */
	ArrayAdapter<MagicDevice> deviceAdapter;
	final String appId="magicshare";
	
	Runnable applyRunnable = new ApplyDeviceRunnable(this);
	
	@Override
	public void onClick(View v) {
		// ArrayAdapter shows each device's toString in textView1 of the row layout. Each loop pass
		// replaces the item listener, so one ItemClickListener ends up attached, and none when the
		// list is empty.
		if(v.getId()==R.id.button2){
			TextView textView1 = (TextView)findViewById(R.id.textView1);
			MagicDevice[] devicelist = magicApp.getDevices();
			
			LOG.i("the devicelist's length is" + devicelist.length);
			
			deviceAdapter = new ArrayAdapter<MagicDevice>(this,R.layout.listtext, R.id.textView1, devicelist);
			
			ListView deviceListView = (ListView)findViewById(R.id.deviceList);
			
			deviceListView.setAdapter(deviceAdapter);
			
			for(int i=0;i<devicelist.length;i++){
				deviceListView.setOnItemClickListener(new ItemClickListener(this));
			}
		}
		if(v.getId()==R.id.bindbutton){
			// The HTTP call runs on its own thread; the toast and the listAcceptedDevices query
			// below run at once, without waiting for it.
			new Thread(applyRunnable).start();
			Toast.makeText(DeviceServerActivity.this, "ID = "+DeviceCache.getInstance().getLocalDevice().getDevice().deviceId+"\n alias = "+DeviceCache.getInstance().getLocalDevice().getDevice().name+" lenovoId = "
			+ DeviceCache.getInstance().getLocalDevice().getDevice().lenovoId,Toast.LENGTH_SHORT)
			.show();
			
		// Queries the devices that accepted the info named webui with id device, then logs each
		// one.
		DeviceInfoImpl deviceinfo  = new DeviceInfoImpl();
		deviceinfo.setName("webui");
		deviceinfo.setId("device");
			
		MagicDevice magicdevices [] = magicApp.listAcceptedDevices(deviceinfo);
			LOG.d("magicApp.listDeviceWithIssuedToken(servertest1,content) = ");
			for (MagicDevice magicDevice : magicdevices) {
				LOG.d("\n" + magicDevice + "\n");
			}
			LOG.i("myself deviceId="+DeviceCache.getInstance().getLocalDevice().getDevice().deviceId+"\n alias = "+DeviceCache.getInstance().getLocalDevice().getDevice().name);
		}
	
		if(v.getId() == R.id.magicrequest){
			ShareRequest[] shareRequests = magicApp.getShareRequests();
			LOG.i(shareRequests.toString());
		}
		
		if(v.getId() == R.id.findmagicrequest){
			ShareRequest shareRequest = magicApp.findShareRequest("");
			LOG.i(shareRequest.toString());
		}
		if(v.getId() == R.id.sendCommand){
			magicApp.sendCommand("13800000000","example", new String[]{"friends"});
		}
		if(v.getId() == R.id.removeDevice){
			magicApp.removeDevice("13800000000");
		}
		if(v.getId() == R.id.notifyDevice){
			magicApp.notifyDevice("", "friends");
		}
		// Registers two info entries, both with id content, pointing at the library path on this
		// device's local IP and port 9090.
		if(v.getId() ==R.id.addDeviceInfo){
			DeviceInfo deviceInfoImpl  = new DeviceInfoImpl();
			deviceInfoImpl.setName("magicshare");
			deviceInfoImpl.setId("content");
			String ip = DeviceUtility.getLocalIpAddress(this);
			deviceInfoImpl.setAddress("http://"+ip+":9090/v1/library/");
			magicApp.addDeviceInfo(deviceInfoImpl);
		
			DeviceInfo deviceinfo  = new DeviceInfoImpl();
			deviceinfo.setName("aaaaaaa");
			deviceinfo.setId("content");
			deviceinfo.setAddress("http://"+ip+":9090/v1/library/");
			
			magicApp.addDeviceInfo(deviceinfo);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_deviceserver_test);
		
		 // The two listeners are added right after creation, so runtime callbacks reach this
		 // activity.
		 magicApp = MagicRuntime.getInstance().createApi(this,
				appId, "2222", "magic");
		 
		 magicApp.addDeviceStatusListener(new AccountListener(this));
		 magicApp.addDeviceListener(new DeviceStatusListener(this));
		 ((Button) findViewById(R.id.button2)).setOnClickListener(this);
		 ((Button) findViewById(R.id.bindbutton)).setOnClickListener(this);
		 ((Button) findViewById(R.id.magicrequest)).setOnClickListener(this);
		 ((Button) findViewById(R.id.findmagicrequest)).setOnClickListener(this);
		 ((Button) findViewById(R.id.sendCommand)).setOnClickListener(this);
		 ((Button) findViewById(R.id.removeDevice)).setOnClickListener(this);
		 ((Button) findViewById(R.id.notifyDevice)).setOnClickListener(this);
		 ((Button) findViewById(R.id.addDeviceInfo)).setOnClickListener(this);
		
	}

	/**
	 * Only id 1 is built here: the accept prompt that AccountListener opens. It cannot be
	 * cancelled, so the user must press Yes or No.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder
					.setMessage("Are you sure you want to accept?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new PositiveClickListener(this))
							.setNegativeButton("No", new NegativeClickListener(this)).create();
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** The activity is about to be destroyed. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the API object created in onCreate.
		magicApp.shutdown();
	}
}
