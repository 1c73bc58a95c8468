package com.lenovo.ms.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IContentClipboardPasteListenerTest {

    private ProgressEntity received;
    private String task;

    @Test
    public void progressCrossesTheBinderWithoutResult() throws Exception {
        IContentClipboardPasteListener.Stub stub = new IContentClipboardPasteListener.Stub() {
            public void onPaste(String firstText, String secondText, long firstValue, long secondValue) {
            }

            public void onProgress(String firstText, String secondText, ProgressEntity progress) {
                task = secondText;
                received = progress;
            }
        };
        IContentClipboardPasteListener proxy = IContentClipboardPasteListener.Stub.asInterface(IMessageListenerTest.remote(stub));

        ProgressEntity progress = new ProgressEntity();
        progress.total_items = 3;
        progress.total_size = 3000;
        progress.transferring_items = 1;
        progress.completed_items = 2;
        progress.completed_size = 2000;
        progress.skipped_size = 7;
        progress.status = "running";
        progress.result = 5;
        proxy.onProgress("device", "task-1", progress);

        assertEquals("task-1", task);
        assertEquals(progress.toString(), received.toString());
        // result is not part of the parcel
        assertEquals(0, received.result);
    }
}
