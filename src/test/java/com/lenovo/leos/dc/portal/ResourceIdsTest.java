package com.lenovo.leos.dc.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that res/ defines keep the ids that R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void definedResourcesKeepTheIdsOfR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                int id = field.getInt(null);
                int defined = res.getIdentifier(field.getName(), type.getSimpleName(), "com.lenovo.leos.dc.portal");
                if (defined == 0) {
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + field.getName(), id, defined);
                assertEquals(field.getName(), res.getResourceEntryName(id));
                checked++;
            }
        }
        assertTrue(checked > 0);
    }
}
