package com.lenovo.ms.base;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void serviceSurvivesAParcelAndAMissingWarnameBecomesEmpty() {
        Service service = new Service("magicshare", "webapp", "/v1/library");
        service.setPrefix("/ms");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(service, 0);
        parcel.setDataPosition(0);
        Service copy = parcel.readParcelable(Service.class.getClassLoader());
        parcel.recycle();

        assertEquals(" appId = magicshare type = webapp url= /v1/library prefix = /ms warname = ", copy.toString());
    }
}
