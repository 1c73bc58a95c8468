package com.lenovo.cup;

/**
 * These methods are invoked from native code by name and signature, so renaming them or changing
 * parameters breaks the JNI calls.
 */
public abstract interface CupCallback {
	/**
	 * JNI call
	 * @param curofset current offset
	 * @param totalsize total size
	 * @param errcode error code
	 */
	abstract public int    onProgressTransfer(long curofset,long totalsize,int errcode);
	/**
	 * JNI call
	 * @param taskid		taskid
	 * @param curofset current offset
	 * @param totalsize total size
	 * @param taskstate task state
	 * @param errmsg error message
	 */
	abstract public void  onProgressChange(int taskid,int curofset,int totalsize,int taskstate,String errmsg);
	
}
