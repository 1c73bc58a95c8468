/*
 * Answers a version query broadcast. It counts distinct receivers of the CHECK_VERSION action on
 * the device, then finds a VERSION_SERVICE service declared in this app's own package and reads
 * its public VERSION int by reflection. It then broadcasts the result with the package, service
 * name, version and a service count. Only the first service whose version is read successfully is
 * reported; failures are printed and the next candidate is tried.
 */
package com.lenovo.ms.magicruntime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

public class ServiceReceiverVersion1 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent queryServices;
		List<ResolveInfo> serviceList;
		Class<?> serviceClass;
		Field f;
		int version, serviceCount;
		Intent serviceIntent;
		// Holds receiver class names only, so the same receiver class name in several packages
		// counts once.
		HashSet<String> receiverSet = new HashSet<String>();

		Log.d("ServiceReceiverVersion", "ServiceReceiver reached, package name " + context.getPackageName());

		queryServices = new Intent("com.lenovo.ms.magicruntime.CHECK_VERSION");
		serviceList = context.getPackageManager().queryBroadcastReceivers(queryServices,
				PackageManager.GET_INTENT_FILTERS);

		// Get the service count on this device
		for (ResolveInfo ri : serviceList) {
			ActivityInfo activityInfo = ri.activityInfo;
			String name = activityInfo.name;
			String packageName1 = activityInfo.packageName;
			receiverSet.add(name);

			Log.d("ServiceReceiverVersion", "Receiver Name = " + name);
			Log.d("ServiceReceiverVersion", "Pakcage Name = " + packageName1);
		}

		queryServices = new Intent("com.lenovo.ms.magicruntime.VERSION_SERVICE");
		serviceList = context.getPackageManager().queryIntentServices(queryServices, PackageManager.GET_INTENT_FILTERS);
		for (ResolveInfo ri : serviceList) {
			ServiceInfo serviceInfo = ri.serviceInfo;
			String name = serviceInfo.name;
			String packageName2 = serviceInfo.packageName;

			Log.d("ServiceReceiverVersion", "Service Name = " + name);
			Log.d("ServiceReceiverVersion", "Pakcage Name = " + packageName2);

			// Services from other packages are skipped. Class.forName loads through this app's
			// class loader, so only the app's own classes can be found.
			if (!context.getPackageName().equals(packageName2))
				continue;

			try {
				serviceClass = Class.forName(name);

				try {
					f = serviceClass.getField("VERSION");

					try {
						// The class is instantiated only to supply a target object. For a static
						// field such as VersionService.VERSION, getInt ignores that object.
						version = f.getInt(serviceClass.newInstance());
						Log.d("ServiceReceiverVersion", "ProcessName  version = " + version);

						// the smaller of the service count and the receiver count
						serviceCount = serviceList.size() > receiverSet.size() ? receiverSet.size() : serviceList.size();

						// Send intent to report the service version info
						serviceIntent = new Intent("com.lenovo.ms.magicruntime.CHECK_VERSION_RESULT");
						serviceIntent.putExtra("PackageName", packageName2);
						serviceIntent.putExtra("ServiceName", name);
						serviceIntent.putExtra("Version", version);
						// ServiceCount is the smaller of the service list size, which covers all
						// packages, and the distinct receiver count. For example, 3 services and 2
						// receiver names give 2.
						serviceIntent.putExtra("ServiceCount", serviceCount);
						context.sendBroadcast(serviceIntent);

						break; // get service version once is enough
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}
