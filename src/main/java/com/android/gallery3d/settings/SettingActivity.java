/*
 * Settings screen for data upload, the download path and bound devices. onCreate builds a
 * ServiceManager, reads SettingPrefs and wires the views. The upload checkbox and net-mode radio
 * group handlers write the chosen state back to SettingPrefs and start, stop or configure pushing
 * through the ServiceManager, while MagicCallback and SyncStateListener call back into
 * updateLastSyncText. The device list keeps two parallel lists, ids and names, indexed the same
 * way: loadDevices fills them and the adapter reads them by position. onDestroy removes what it
 * registered and releases the ServiceManager, so nothing may use it afterwards.
 */
package com.android.gallery3d.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.account.AccountHelper;
import com.lenovo.ms.deviceserver.security.SecurityFactory.SecurityApi;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.player.devices.SimpleCallbackHost;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private View accountBar;
    private Button savePathButton;
    private EditText downloadPathEdit;
    private LinearLayout uploadStatusLayout;
    private TextView uploadOverText;
    private RadioGroup netModeGroup;
    private LinearLayout indexDataArea;
    private ListView deviceListView;
    private TextView currentAccountText;
    private TextView bindDevicesText;
    private CheckBox uploadCheckBox;
    /**
     * Ids of the other bound devices. The same list object is handed to DeviceListAdapter, so
     * changes made here show in the list after notifyDataSetChanged.
     */
    private final List<String> deviceIds = new ArrayList<String>();
    /**
     * Device names parallel to deviceIds: entry i names device i, and the adapter reads both by
     * the same position, so the two lists must always be added to and removed from together.
     */
    final List<String> currentDeviceNames = new ArrayList<String>();
    private final List<DeviceInfo[]> deviceServices = new ArrayList<DeviceInfo[]>();
    /**
     * True while the download path field is read-only; the save button then acts as an edit
     * button.
     */
    private boolean isLocked = true;
    private DeviceListAdapter deviceListAdapter = null;
    /**
     * Created in onCreate and released in onDestroy. The listener classes reach it through this
     * field, which is why it is package-visible.
     */
    ServiceManager magicPlayer = null;
    final MagicApi.StateListener appCallback = new MagicCallback(this);
    private final SimpleCallbackHost.SimpleCallback syncListener = new SyncStateListener(this);
    private SecurityApi securityApi = null;
    private String userName =null;
    /**
     * Preference singleton, set in onCreate before any view setup reads it.
     */
    SettingPrefs settingPrefs;
    /**
     * Enables or disables both net-mode radio buttons together; callers pass the upload checkbox
     * state.
     */
    private void setAccountButtonsEnabled(boolean aEnabled)
    {
    	RadioButton bWifiOnly	=	(RadioButton) findViewById(R.id.rb_meta_wifi);
    	RadioButton bWifiPlus	=	(RadioButton) findViewById(R.id.rb_meta_3gorwifi);
    	
    	bWifiOnly.setEnabled(aEnabled);
    	bWifiPlus.setEnabled(aEnabled);
    }

    /**
     * Queries the registered services and rebuilds the bound-device lists, leaving out the device
     * this code runs on, that is any id ending with the current device's id. If no current device
     * is known, no device is added. Both lists are cleared only when the query returns an array,
     * so a failed query keeps the old entries.
     */
    private void loadDevices() {
        DeviceInfo serviceInfo = new ServiceConfig();
        serviceInfo.setName("magicshare");
        serviceInfo.setId("content");
        MagicDevice[] devices = null;
        try{
        	devices = magicPlayer.getRegisteredServices(new PlayerMessage(1, 1, null));
        }catch(Exception e){
        	// Leave the device list unchanged when the query fails
        }
       
        if (devices != null) {
        	 if((deviceIds.size()>0) ||(currentDeviceNames.size()>0)){
             	deviceIds.clear();
             	currentDeviceNames.clear();
             }
            for (MagicDevice device : devices) {
                if (device != null) {
                    String deviceId = device.getDeviceId();
                    MagicDevice currentDevice = DeviceRegistry
                            .getInstance().getCurrentDevice();
                    // Example: with a current id of "abc", the ids "x-abc" and "abc" are skipped
                    // and "def" is kept.
                    if (currentDevice != null
                            && !deviceId.endsWith(currentDevice
                                    .getDeviceId())) {
                    	
                            deviceIds.add(deviceId); 					
                            currentDeviceNames.add(device.getName());
                            Log.d("SettingActivity", "****************devicelist************"+deviceIds.size());
                            Log.d("SettingActivity", "****************deviceNamelist************"+currentDeviceNames.size());
                            deviceServices.add(device.getInfos());
                    }
                }
            }
            // Refreshes the list height, the adapter and the count label once all entries are
            // added.
            updateDeviceList();	        
        }
    }

    /**
     * Shows the service id string from magicPlayer as the last-sync text, with each "T" turned
     * into a space and each "no" removed; a null id clears the text. It writes to a view, so the
     * listener classes post it with runOnUiThread. It does nothing before magicPlayer exists.
     */
    final void updateLastSyncText() {
        if (magicPlayer != null) {
            if(magicPlayer.getServiceId()!=null){
            	uploadOverText
            	.setText((magicPlayer.getServiceId().replace("T", " ").replace("no", "")));

            }
            else
            {
            	uploadOverText.setText("");

            }
            
        }
    }
    /**
     * Restores the net-mode radio group and the upload checkbox from SettingPrefs. The listeners
     * are attached before the initial check and setChecked calls, so those calls run the handlers
     * below just as a user tap would.
     */
    private void setupUploadSettings(){
    	
    	netModeGroup	=	(RadioGroup) findViewById(R.id.rg_UploadDataNetMode);
    	netModeGroup.setOnCheckedChangeListener(this);
    	
    	
    	int iMode	=	settingPrefs.getUploadNetMode();
    	
    	// Default to wifi-only when no net mode is stored
        if (iMode == 0) {
        	settingPrefs.setUploadNetMode(1);
            iMode =	1;
            
        }
       
        
        // Mode 1 checks wifi-only and mode 2 checks wifi-or-mobile; any other value passes 0
        // instead of a button id.
        netModeGroup.check((iMode == 1) ? R.id.rb_meta_wifi         :
        				   (iMode == 2) ? R.id.rb_meta_3gorwifi     :
        				   							              0);
    	
    	uploadCheckBox	= 	(CheckBox)findViewById(R.id.uploadData);
    	uploadCheckBox.setOnCheckedChangeListener(this);
    	
    	uploadCheckBox.setChecked(settingPrefs.isUploadEnabled());
    	
    	// The net-mode buttons are usable only while upload is enabled.
    	if( settingPrefs.isUploadEnabled() )
    	{
    		setAccountButtonsEnabled( true );
    	}
    	else
    		setAccountButtonsEnabled( false );
    	
}
    
// 0: none, 1: mobile, 2: wifi
    public  int getNetworkType(){
		return SyncUtils.getNetworkType(this);
	}

	/**
	 * Sets the list height to 43 dp per row: 3 devices at density 2.0 give 3 * 86 = 258 pixels. It
	 * then points the adapter at deviceIds, refreshes it and updates the count label.
	 */
	public void updateDeviceList() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceListView.getLayoutParams();
        params.height = deviceIds.size()
                * (int) (43 * getResources().getDisplayMetrics().density);
        deviceListAdapter.devices = deviceIds;
        deviceListAdapter.notifyDataSetChanged();
        bindDevicesText.setText(getString(R.string.setting_unbind_devices,deviceIds.size()));

    }
   

   
    @Override
    public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
        // Only the upload checkbox is handled here.
        switch (cButton.getId()) {
            case R.id.uploadData:
            	// Turning upload on requires a logged-in account; otherwise the box is unchecked
            	// again.
            	if(isChecked){
            		
            		boolean isLoggedIn = AccountHelper.isLoggedIn(getApplicationContext());
            		
            		if(isLoggedIn)
            		{
            			
            			// check fires the radio group handler below when the selection changes, so
            			// a push may already have been started there before this branch continues.
            			netModeGroup.check(R.id.rb_meta_wifi);
            			
            			// These tests read the stored mode before it is set to 1 below. Any stored
            			// mode other than wifi-only shows the status row on any connection.
            			// Wifi-only shows it only on wifi, and otherwise hides it and shows a
            			// toast.
            			if(settingPrefs.getUploadNetMode()!=1 && getNetworkType()!=0 ){
            				uploadStatusLayout.setVisibility(View.VISIBLE);
            			}else if(settingPrefs.getUploadNetMode()==1){
            				if(getNetworkType()==2)
            				{
            					uploadStatusLayout.setVisibility(View.VISIBLE);	
            				}else
            				{
                				uploadStatusLayout.setVisibility(View.GONE);	
            					Toast.makeText(this,
            							this.getString(R.string.network_not_correct),
            							Toast.LENGTH_SHORT).show();
            				}
            			}
            			// Upload is stored as on and the mode is forced to wifi-only, whatever the
            			// branch above saw.
            			settingPrefs.setUploadEnabled(true);   
            			settingPrefs.setUploadNetMode(1); 
            			setAccountButtonsEnabled( isChecked );
            			// Removed before being added again, so this branch can run repeatedly
            			// without first checking whether the listener is registered.
            			magicPlayer.removeListener(appCallback);
            			magicPlayer.addListener(appCallback);
            			
            			// A push starts only when some connection exists; type 0 means none.
            			if(getNetworkType()!=0)
            			{
            			magicPlayer.startPush();
            			
            			Log.i("SettingActivity","checkbox__startSyncService");
            			}
            			
            		}else
            		{
            			
            			// Unchecking re-enters this method with isChecked false, which runs the
            			// upload-off branch before the lines below continue.
            			uploadCheckBox.setChecked(false);
            			settingPrefs.setUploadEnabled(false);
            			netModeGroup.setClickable( false );
            			
            			uploadStatusLayout.setVisibility(View.GONE);	
            			netModeGroup.clearCheck();
            			// Mode 0 means no net mode is chosen; setupUploadSettings turns it back
            			// into wifi-only the next time the screen is built.
            			settingPrefs.setUploadNetMode(0);              			
            			Toast.makeText(this, getString(R.string.no_login_lenovouser), Toast.LENGTH_LONG).show();	            			 
            		}	            		
            		
            	
            		updateLastSyncText();

            	}else{
            		// Upload off: stop pushing, drop the state listener, and store mode 0 with no
            		// radio button checked.
            		if(magicPlayer!=null) {
                		magicPlayer.removeListener(appCallback);
                		magicPlayer.stopPush();
            		}
                	
                	// When a button was checked, clearCheck runs the radio handler with checkedId
                	// -1, which also stores mode 0.
                	netModeGroup.clearCheck();	
                	netModeGroup.setClickable( false );
                    settingPrefs.setUploadEnabled(false);
                    settingPrefs.setUploadNetMode(0); 
                    uploadStatusLayout.setVisibility(View.GONE);
                    setAccountButtonsEnabled( isChecked );
            	}
            	
                break;
        }
    }

    /**
     * Handles net-mode changes from the user and from check or clearCheck calls elsewhere in this
     * class. The visibility tests read the stored mode before the new one is saved at the end, so
     * they reflect the previous mode. For example, moving from wifi-only to wifi-or-mobile on a
     * mobile connection matches neither test and leaves the status row as it was.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
        case R.id.rg_UploadDataNetMode:
        	
        	{
        		
        			boolean isLoggedIn = AccountHelper.isLoggedIn(getApplicationContext());
        			if(isLoggedIn){
        				Log.d("222", "___________"+settingPrefs.getUploadNetMode()+"______"+getNetworkType()+"____________"+checkedId);
        				if(settingPrefs.getUploadNetMode()!=1 && getNetworkType()!=0 ){
        					uploadStatusLayout.setVisibility(View.VISIBLE);
        				}else if(settingPrefs.getUploadNetMode()==1 && getNetworkType()==2){	
        					uploadStatusLayout.setVisibility(View.VISIBLE);	
        					Log.d("222", "wifi");
        				}

        				// Wifi-only mode selected without a wifi connection
        				if(getNetworkType()!=2)
                        {
        					if(checkedId == R.id.rb_meta_wifi)
        					{
        					Log.d("222", "+++++++++++++++++++++++++++++++");

                        	Toast.makeText(this,
        							this.getString(R.string.network_not_correct),
        							Toast.LENGTH_SHORT).show();
        					}
                        }
        				    					
        				// checkedId is -1 after clearCheck, so clearing never starts a push.
        				if(getNetworkType()!=0 && checkedId != -1)
            			{
        				magicPlayer.startPush();
        				
        				Log.i("SettingActivity","RadioGroup__startSyncService");
            			}
        			} else{
        				
        				uploadStatusLayout.setVisibility(View.GONE);
        			}			
        	        // The selection is saved whether or not an account is logged in. The flag
        	        // given to setPushEnabled is true for wifi-only and false for wifi-or-mobile,
        	        // the same mapping SyncStateListener applies after a sync.
        	        if (checkedId == R.id.rb_meta_wifi){
        	        	  settingPrefs.setUploadNetMode(1);
        	        	  magicPlayer.setPushEnabled(true);
        	        	
        			} else if(checkedId == R.id.rb_meta_3gorwifi){
        				settingPrefs.setUploadNetMode(2);
        				magicPlayer.setPushEnabled(false);
        				
        			}else{
        				// Covers the -1 from clearCheck: no mode.
        				settingPrefs.setUploadNetMode(0);
        			}  
        	}
        	
            
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.bar_lenovoAccount:
            	AccountHelper.openAccountPage(this);

                break;
            case R.id.save_download_path: {// edit path text.
                // The save button toggles: the first tap unlocks the field for editing, and the
                // next tap validates and saves.
                if (isLocked) {
                    downloadPathEdit.setEnabled(true);
                    savePathButton.setText(R.string.yes_btn);
                    isLocked = false;
                } else {
                    String newPath = downloadPathEdit.getEditableText()
                            .toString().trim();
                    // A path containing any of these characters is refused with a toast, and the
                    // field stays unlocked. For example, "Pictures/2" passes and "My.Pics" is
                    // refused.
                    if (newPath.contains(".") || newPath.contains("\\")
                            || newPath.contains(":") || newPath.contains("?")
                            || newPath.contains(">") || newPath.contains("\"")
                            || newPath.contains("|") || newPath.contains("*")
                            || newPath.contains("\'") || newPath.contains("%")
                            || newPath.contains("#") || newPath.contains("？")) {
                        Toast.makeText(this, R.string.save_path_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        downloadPathEdit.setEnabled(false);
                        isLocked = true;
                        savePathButton.setText(R.string.save_button);
                        // Saves and shows a toast only when the path actually changed.
                        if (!settingPrefs.getDownloadSavePath().equals(
                                newPath)) {
                        	settingPrefs.setDownloadSavePath(newPath);
                            Toast.makeText(this, R.string.save_path_success,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            
                break;
            case R.id.download_manager:
                // Opens the system list of downloads.
                startActivity(new Intent(
                        android.app.DownloadManager.ACTION_VIEW_DOWNLOADS));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_setting);
        Log.i("SettingActivity", "onCreate");

        // init magicPlayer
        magicPlayer = new ServiceManager(getApplicationContext(), 1);
        // SettingPrefs must exist before setupUploadSettings and the listeners read it.
        settingPrefs	=	SettingPrefs.getInstance(this);

        // init views
        uploadStatusLayout = (LinearLayout) findViewById(R.id.linearLayout_upload_status);
        uploadOverText = (TextView) findViewById(R.id.upload_to_cloud_over);
        savePathButton = (Button) findViewById(R.id.save_download_path);
        savePathButton.setOnClickListener(this);
        downloadPathEdit = (EditText) findViewById(R.id.download_path);
        accountBar = findViewById(R.id.bar_lenovoAccount);
        accountBar.setOnClickListener(this);
        currentAccountText = (TextView) findViewById(R.id.current_accout);
        // A null user name falls back to a placeholder label. onResume repeats this, so a login
        // made on the account page shows on return.
        userName = PsAuthenServiceL.getUserName(this);

        if (userName != null) {
            currentAccountText.setText(userName);
        } else {
            currentAccountText.setText(R.string.setting_current_account);
        }
        indexDataArea = (LinearLayout) findViewById(R.id.index_data_area);
        findViewById(R.id.download_manager).setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        downloadPathEdit.setText(SettingPrefs.getInstance(this)
                .getDownloadSavePath());
        // Upload is stored as enabled before the check below, so the check passes and appCallback
        // is registered on every create.
        settingPrefs.setUploadEnabled(true);

        if(settingPrefs.isUploadEnabled())
        {
        updateLastSyncText();

        magicPlayer.addListener(appCallback);
        }
        


        // Setting the initial state here also runs the checkbox and radio handlers.
        setupUploadSettings();
        bindDevicesText = (TextView) findViewById(R.id.bind_devices);
        deviceListView = (ListView) findViewById(R.id.list_bindedDivices);
        // The adapter shares deviceIds rather than a copy.
        deviceListAdapter = new DeviceListAdapter(this, deviceIds);

		bindDevicesText.setText(getString(R.string.setting_unbind_devices,deviceIds.size()));
        deviceListView.setAdapter(deviceListAdapter);
        loadDevices();

        // syncListener stays registered until onDestroy.
        magicPlayer.addCallback(syncListener);
        // When the account-hidden flag is set, the account bar and the index data area are removed
        // from view.
        if (SettingPrefs.getInstance(this)
                .isAccountHidden()) {
            accountBar.setVisibility(View.GONE);
            indexDataArea.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // The listener is removed here only if upload is still stored as enabled; the checkbox
        // handler's upload-off branch removes it otherwise.
        if (settingPrefs.isUploadEnabled()) {
            magicPlayer.removeListener(appCallback);
        }
        magicPlayer.removeCallback(syncListener);
        // Released after both removals, since they still call into magicPlayer.
        magicPlayer.release();
        Log.i("MagicShare", getClass().getName() + " released magic app");
        Log.i("SettingActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userName = PsAuthenServiceL.getUserName(this);
        if (userName != null) {
            currentAccountText.setText(userName);
        } else {
            currentAccountText.setText(R.string.setting_current_account);
        }
        // If the stored upload flag is off, brings the checkbox, radio group and status row in
        // line with it. Unchecking a box that is still checked also runs the checkbox handler's
        // off branch.
        if(!settingPrefs.isUploadEnabled())
        {
			uploadCheckBox.setChecked(false);
	        netModeGroup.clearCheck();	        
			settingPrefs.setUploadEnabled(false);
	        uploadStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the shared deviceIds list; each row's name comes from the activity's parallel
     * currentDeviceNames list at the same position.
     */
    public class DeviceListAdapter extends BaseAdapter {
        List<String> devices;

        public DeviceListAdapter(Context context, List<String> devices) {
            super();
            this.devices = devices;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when no old row is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.binded_account_list_item, null);
                holder = new ViewHolder();
                holder.deviceNameView = (TextView) convertView
                        .findViewById(R.id.bindedDevice);
                holder.unbindButton = (Button) convertView
                        .findViewById(R.id.unBindingDevice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String deviceId = devices.get(position);
            String deviceName = currentDeviceNames.get(position);
            // Falls back to the id when the device has no name.
            holder.deviceNameView.setText(deviceName == null ? deviceId
                    : deviceName);

            // A fresh click listener is set on every bind, so a recycled row's button acts on its
            // current device id.
            holder.unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	new AlertDialog.Builder(SettingActivity.this)
        			.setIcon(null)
        			.setTitle(R.string.download_cancel_all_title)
        			.setMessage(R.string.unbind_device)
        			.setPositiveButton(android.R.string.yes,
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog,
        							int whichButton) {

                        // Asks the service to reset the config for this device id, then drops the
                        // device from both lists.
                        magicPlayer.resetConfig(new PlayerMessage(1, 1, deviceId));
                        if (devices.contains(deviceId)) {
                        	// The name is removed by the id's index before the id itself, since
                        	// indexOf must still find the id; the other order would lose that
                        	// index and misalign the lists.
                        	currentDeviceNames
                                    .remove(devices.indexOf(deviceId));
                            devices.remove(deviceId);
                           
                        }
                        updateDeviceList();

        					}})
        				.setNegativeButton(android.R.string.no, null)
        				.create()
        				.show();
                }});

            return convertView;
        }

        /**
         * Caches a row's views, so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            private TextView deviceNameView;
            private Button unbindButton;
        }

        private LayoutInflater inflater;
    }

}
