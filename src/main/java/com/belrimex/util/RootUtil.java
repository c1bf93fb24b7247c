/*
 * Probes whether the device is rooted. One helper looks for an su binary in two system paths,
 * another runs su and checks its exit status, and a third only reports whether a shell command
 * could be started.
 */
package com.belrimex.util;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;

public class RootUtil {
	
	String commandToExecute = "su";
	
	public static boolean executeShellCommand(String command){
		Process process = null;
		boolean  requestExit = false;
		try {
			// Success means only that the process started; it is destroyed at once without
			// waiting, so its output and exit code are ignored.
			process = Runtime.getRuntime().exec(command);
			requestExit = true;
		} catch (Exception e) {
			requestExit = false;
		}
		finally{
			if(requestExit){
				try{
					process.destroy();
				}
				catch(Exception e){
				}
			}
		}
		return requestExit;
	}
	
	public static synchronized boolean getRootAhth() 
	{ 
	   Process process = null; 
	   DataOutputStream os = null;
	  try 
	  { 
	    process = Runtime.getRuntime().exec("su");
	    os = new DataOutputStream(process.getOutputStream()); 
	    // Sending exit makes su end at once, and only an exit value of 0 counts as root access.
	    os.writeBytes("exit\n"); 
	    os.flush(); 
	    int exitValue = process.waitFor(); 
	    if (exitValue == 0) 
	    { 
	    	return true; 
	    } 
	    else 
	    { 
	    	return false; 
	    } 
	  } 
	  catch (Exception e) 
	  { 

	    Log.d("*** DEBUG ***","Unexpected error - Here is what I know: "+e.getMessage()); 
	    return false; 
	  } 
	  finally
	  {
		  try{
			if(os != null){
	    		os.close();
		    }
			process.destroy();
		  }
		  catch(Exception e){
			e.printStackTrace();
		}
	  }
			 
	} 
	
	public static boolean isRoot(){
		boolean rootInfo = false;
		try{
			
			// Only these two paths are checked; an exception during the check is swallowed and
			// reads as not rooted.
			if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
				
			} 
			else {
				rootInfo = true;
			}
		}
		catch(Exception e){
	    }
		
		return rootInfo;
	}
}
