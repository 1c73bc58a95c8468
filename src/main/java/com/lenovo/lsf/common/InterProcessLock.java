/*
 * Coordinates work across processes with an exclusive java.nio file lock on a file in external
 * storage. The file's name comes from an MD5 digest of a caller-supplied key, so every process
 * using the same key opens the same file. lock waits until the lock is granted, while tryLock
 * returns at once. Both keep the stream and FileLock in instance fields, and release must be
 * called on the same instance to free them. When the lock file cannot be named or opened, both
 * report success without holding a lock.
 */
package com.lenovo.lsf.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InterProcessLock {
    private static final String TAG = "InterProcessLock"; 
    private File file = null;
    private FileOutputStream fileOutput = null;
    private FileLock lock = null;

    /**
     * Returns null only when MD5 is unavailable; otherwise the digest of the key's default-charset
     * bytes is passed through HexString.toString and given a ".lock" suffix.
     */
    private static File getLockFile(String key) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex)
        {
            Log.e(TAG,ex.getLocalizedMessage());
            return null;
        }
        messageDigest.update(key.getBytes());
        return new File(Environment.getExternalStorageDirectory(),HexString.toString(messageDigest.digest()) + ".lock");

    }
    /**
     * If a lock is already held, this returns true at once without using key, so a different key
     * on the same instance locks nothing new.
     */
    public boolean lock(String key){
        if (lock == null) {
            file = getLockFile(key);
            if(file==null) return true;
            try {
                // Opening the stream creates or truncates the file; a failure here returns true
                // with nothing held.
                fileOutput = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
                return true;
            }
            try {
                // Waits until no other process holds the file lock; on IOException the stream is
                // closed and false tells the caller it is not locked.
                lock = fileOutput.getChannel().lock();
            } catch (IOException e) {
                try {
                    fileOutput.close();
                } catch (IOException e2) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
                fileOutput = null;
                return false;
            }
        }
        return true;
    }
    /**
     * Does nothing unless a lock is held. The file stays, so every holder of the key locks the same
     * file.
     */
    public void release(){
        if (lock != null) {
            try{
            lock.release();
            }catch(IOException e){
                  // nothing to do
            }
            try{
                fileOutput.close();
            }catch(IOException e){
                // nothing to do
            }
            lock = null;
            fileOutput = null;
            file = null;
        }
    }
    public boolean tryLock(String key){
          if (lock == null) {
              file = getLockFile(key);
              if(file==null) return true;
              try {
                  fileOutput = new FileOutputStream(file);
              } catch (FileNotFoundException e) {
                  Log.e(TAG, e.getLocalizedMessage());
                  return true;
              }
              try {
                  // Returns null instead of waiting when another process holds the lock; the
                  // finally block then closes the stream and the method returns false.
                  lock = fileOutput.getChannel().tryLock();
              } catch (IOException e) {
                  Log.e(TAG, e.getLocalizedMessage());
              }finally{
                  if(lock ==null){
                      try{
                          fileOutput.close();
                      }catch(IOException e){
                          // nothing to do
                      }
                      fileOutput = null;
                  }
              }
          }
          // True when a lock is held, including one taken by an earlier call on this instance.
          return lock!=null;
    }
}
