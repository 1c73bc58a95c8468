/*
 * Runnable that closes one input and one output stream from a receive task and logs any failure
 * instead of throwing.
 */
package com.lenovo.ms.webserver.clip;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 关闭文件流任务
 *
 */
class StreamCloseTask implements Runnable {
	final ClipReceiveTask task;
    private final InputStream input; // 文件输入流。
    private final OutputStream output; // 文件输出流。

    StreamCloseTask(ClipReceiveTask task, InputStream input, OutputStream output) {
    	this.task = task;
        this.input = input;
        this.output = output;
    }

    @Override
    public void run() {
        try {
        	Log.i(ClipReceiveTask.TAG, "close stream start ");
            // The nested finally makes output.close run even when input.close throws, and the
            // outer catch then logs either failure.
            try {
                input.close();
            } finally {
                output.close();
            }
            Log.i(ClipReceiveTask.TAG, "close stream end ");
        } catch (Exception e) {
            Log.w(ClipReceiveTask.TAG, "close stream failed", e);
        }
    }
}
