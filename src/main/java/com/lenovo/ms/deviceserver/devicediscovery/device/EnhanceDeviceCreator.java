package com.lenovo.ms.deviceserver.devicediscovery.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reached through EnhanceDevice.CREATOR. It rebuilds an EnhanceDevice with the constructor that
 * reads fields in writeToParcel order.
 */
class EnhanceDeviceCreator implements Parcelable.Creator<EnhanceDevice> {

	/**
	 * 创建指定类的实例.
	 *
	 * @param sourceUse 装载类属性数据的包.
	 * @return 返回class类的实例.
	 */
	@Override
	public EnhanceDevice createFromParcel(Parcel sourceUse) {
		return new EnhanceDevice(sourceUse);
	}

	/**
	 * 创建class类的数组.
	 *
	 * @param size class类数组的大小.
	 * @return 返回class类型的数组.
	 */
	@Override
	public EnhanceDevice[] newArray(int size) {
		return new EnhanceDevice[size];
	}
}
