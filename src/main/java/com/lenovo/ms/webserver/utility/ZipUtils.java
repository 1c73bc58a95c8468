/*
 * Stream and zip helpers for unpacking archives bundled as raw resources. copyStream moves the
 * bytes and always closes both streams, so every caller hands its streams over to it.
 * extractRawResource copies a resource into a temporary file under the app's temp directory and
 * unpacks it with extractZipFile. getNewVersionCode copies a resource the same way but reads only
 * its ws_version entry, while getOldVersionCode reads the same one-number-per-line format from a
 * plain file.
 */
package com.lenovo.ms.webserver.utility;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils
{

	
	/**
	 * Null-tolerant close that swallows any exception, for use in cleanup paths.
	 */
	public static void closeInputStream(InputStream inputstream)
	{

		if (inputstream != null)
			try
			{
				inputstream.close();
			} catch (Exception e)
			{
				
			}
		return;
	}

	public static void closeOutputStream(OutputStream outputstream)
	{

		if (outputstream != null)
			try
			{
				outputstream.close();
			} catch (Exception e)
			{
				
			}
		return;
	}

	public static void copyStream(InputStream inputstream,
			OutputStream outputstream)
			throws IOException
	{

		int count = 0;
		try
		{
			byte buffer[] = new byte[4096];
			// Stops when read returns -1 and writes only positive counts; for a 10000-byte stream,
			// reads of 4096, 4096 and 1808 bytes are typical, each written and flushed in turn.
			while (count != -1)
			{
				count = inputstream.read(buffer);
				if (count > 0)
				{
					outputstream.write(buffer, 0, count);
					outputstream.flush();
				}
			}
		}finally
		{
			// Both streams are closed even when read or write throws, so callers must not use them
			// afterwards.
			closeInputStream(inputstream);
			closeOutputStream(outputstream);
		}
	}

	public static void copyRawResourceToFile(Context context, int resId, File resFile)
			throws IOException
	{
		Resources resources = context.getResources();
		InputStream rawResource = resources.openRawResource(resId);
		OutputStream fileStream = new FileOutputStream(resFile);
		copyStream(rawResource, fileStream);
	}

	/**
	 * Deletes everything inside the directory but keeps the directory itself; a path that is not a
	 * readable directory makes listFiles return null and the call a no-op.
	 */
	public static void deleteDirectory(File file)
			throws IOException
	{
		File files[];
		int i;
		int count;
		files = file.listFiles();
		if (files == null)
		       return;
		count = files.length;
		for (i = 0; i < count; i++)
		{
			File datafile = files[i];
			if (datafile.getName().equals("."))
				continue;
			if (datafile.getName().equals(".."))
				continue;
			if (datafile.isFile())
			{
				datafile.delete();				
				continue;
			}
			if (datafile.isDirectory())
			{
				// Emptied first because File.delete removes only empty directories.
				deleteDirectory(datafile);
				datafile.delete();
			}
		}
	}

	public static boolean extractRawResource(Context context,int resId, String targetPath)
			throws IOException
	{

		// getDir creates the app-private temp directory if absent, and createTempFile gives a
		// unique name prefixed with the package name.
		File parentDir = context.getApplicationContext().getDir("temp", 0);
		File tmpFile = File.createTempFile(context.getPackageName(), null, parentDir);
		try
		{
			copyRawResourceToFile(context, resId, tmpFile);
			boolean extracted = extractZipFile(tmpFile, targetPath);
			if(!extracted)
			{
				tmpFile.delete();;
				return false;
			}
			else
			{
				tmpFile.delete();
				return true;
			}
		} finally
		{
			// Also runs when copying or extraction throws, so the temporary archive never remains;
			// a repeated delete just returns false.
			tmpFile.delete();
		}
	}

	public static boolean extractZipFile(File zipFile, String targetPath)
	  throws IOException
	{
	  Log.d("WebServer", "extractZipFile              targetPath = "+targetPath);
	  ZipFile zip = new ZipFile(zipFile);
	  try
	  {		  	
	    Enumeration entries = zip.entries();
	    while (true) 
	    {
      		if (!entries.hasMoreElements())
      		{
	        	return true;
      		}
      		ZipEntry entry = (ZipEntry)entries.nextElement();
      		// Directory entries are skipped because each file's parent directories are created
      		// with mkdirs before it is written.
      		if (entry.isDirectory())
        		continue;
      		String zipName = entry.getName();
      		Log.d("WebServer", "extractZipFile              zipName = "+zipName);
      		String entryName = "";
      		if (!TextUtils.isEmpty(zipName))
      		{
        			// Normalises separators so that web\css\a.css becomes web/css/a.css and the
        			// parent check below sees every segment.
        			zipName = zipName.replace('\\', '/');
        			entryName = zipName;
      		}
      		Log.d("WebServer", "extractZipFile              entryName = "+entryName);       		
      		// An entry such as a/../../x contains /../ and aborts the whole extraction with
      		// IOException; files already written stay.
      		if ((entryName.startsWith("../")) || (entryName.contains("/../")))
        			throw new IOException("It is not allowed to goto parent directory in extracting zip file.");
				File destFile = new File(targetPath, entryName);
      		File parentDir = destFile.getParentFile();
      		// Returns false when a parent directory cannot be created, keeping files extracted
      		// earlier.
      		if ((parentDir != null) && (!parentDir.exists()) && (!parentDir.mkdirs()))
        		return false;
      		destFile.createNewFile();
      		InputStream inputStream = zip.getInputStream(entry);
      		OutputStream outputStream = new FileOutputStream(destFile);
      		copyStream(inputStream, outputStream);
    }
	}finally {
    	// Closes the archive on every exit, including the false return and a thrown IOException.
    	zip.close();
    	
		}
	  
}
	  
	  
	   /**
	    * Returns the number in the root-level ws_version entry of the zip raw resource, or -1 when
	    * that entry is missing, empty or unparsable.
	    */
	   public static int getNewVersionCode(Context context, int resIdVersion) throws IOException
	   {
		   int ver = -1;
		   File parentDir = context.getApplicationContext().getDir("temp", 0);
	       File tmpFile = File.createTempFile(context.getPackageName(), null, parentDir);
	       copyRawResourceToFile(context, resIdVersion, tmpFile);	 
	       Log.d("WebServer", "getNewVersionCode       tmpDir : " + parentDir);
	       ZipFile zip = new ZipFile(tmpFile);
	       try {
	    	 Enumeration entries = zip.entries();
	         while (entries.hasMoreElements())
	    	 {
	    		 ZipEntry entry = (ZipEntry)entries.nextElement();
	             if (entry.isDirectory())
	        		continue;
	             String zipName = entry.getName();
	             String entryName = "";
	             if (!TextUtils.isEmpty(zipName))
	             {
	    		       zipName = zipName.replace('\\', '/');
	    		       entryName = zipName;
	             }
	             if(entryName.equals("ws_version"))
	             {

	            	 File destFile = null;
	            	 BufferedReader versionDataReader = null;
	            	 try 
	            	 {
						destFile = new File(parentDir, entryName);
			            destFile.createNewFile();
		            	InputStream inputStream = zip.getInputStream(entry);
			            OutputStream outputStream = new FileOutputStream(destFile);
			            copyStream(inputStream, outputStream);
			            versionDataReader = new BufferedReader(new InputStreamReader(new FileInputStream(destFile.getAbsolutePath())));
			            String code = null;
			            while ((code = versionDataReader.readLine()) != null) 
			            {
			            	 Log.d("WebServer", "getNewVersionCode is ws_version : code = "+code);
			            	 ver = Integer.parseInt(code);
			            }
			            versionDataReader.close();
					} catch (Exception e) 
					{
						// On failure the extracted copy is deleted and -1 returned; the outer
						// finally still closes the zip and deletes the temporary archive.
						if(destFile!= null)
							destFile.delete();
	    	            return -1;
					}
					finally 
					{
						if(versionDataReader != null)
							try
							{
								versionDataReader.close();
							} catch (IOException ioe)
							{
							}
						if(destFile!= null)
		            	    destFile.delete();
					}
	             }
	    	 }
	      } finally 
	      {
	    		zip.close();
	    	    if(tmpFile!= null)
            	    tmpFile.delete();
	      }
	      return ver;
	    }

 /**
  * Reads the file whose path is given in tmpDir by the same last-line rule; a null path, missing
  * or empty file, or unparsable line gives -1.
  */
 public static int getOldVersionCode(Context context,String tmpDir) throws IOException
	      {
	    	  File fileNew = null;
	    	  InputStream inputStream = null;
	  	      BufferedReader versionDataReader = null;
	  	      Log.d("WebServer", "getOldVersionCode       filePath = "+tmpDir);
	  	      if(tmpDir == null)
	            	return -1;
	    	  int ver = -1;
	    	  try 
	    	  {
					fileNew = new File(tmpDir);
					if(fileNew !=null &&fileNew.exists())
					{
						inputStream = new FileInputStream(fileNew);
						versionDataReader = new BufferedReader(new InputStreamReader(inputStream));
						String strCurrentLine = null;
		                while ((strCurrentLine = versionDataReader.readLine()) != null) 
		                {
		                	ver = Integer.parseInt(strCurrentLine);
		                }
		                versionDataReader.close();
			            return ver;
					}else
					{
						return -1;
					}						            
			  } catch (Exception e) 
			  {
		            return -1;
			  } finally
			  {
		            // On success the reader already closed this stream; closing it again is
		            // harmless because closeInputStream ignores errors.
		            closeInputStream(inputStream);
			  }
	          
	      }
		

}
