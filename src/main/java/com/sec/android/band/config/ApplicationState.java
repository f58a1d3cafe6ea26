/*
 * Keeps the registered app's package name, a status string and a security key in the default
 * SharedPreferences, as a process-wide singleton. Values load when the instance is built, and each
 * setter writes all fields back; getSecurity alone rereads storage. Without a context the instance
 * has no preferences, so nothing loads or saves, and because the first call's context is kept,
 * that lasts for the whole process.
 */
package com.sec.android.band.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ApplicationState {
	static final String LOG_TAG = ApplicationState.class.getSimpleName();

	static final boolean DBG = Global.LOG.LOG_LEVEL_3;

    private Context mContext = null;
    private SharedPreferences mPrefs = null;
    
    public static final String PREF_REGISTERED_APP 	   = "Registerd_App";
    public static final String PREF_STATUS_INFO		   = "StatusInfo";
    public static final String PREF_SECURITY_KEY	   = "SecurityKey";
    public static final String VALUE_UNREGISTERED 	   = "unregistered";

    private String mPackageName = null;
    private String mStatusInfo  = null;
    private byte[] mSecurityKey  = null;
    
    // ISO-8859-1 maps every byte to one char and back, so a binary key round-trips.
    private static final String DEFAULT_CHARSET = "ISO-8859-1";
    
    // Singleton instance
    private static volatile ApplicationState mApplicationState = null;
    
    /**
     * Double-checked locking on a volatile field; the context from the first call builds the
     * instance, and later contexts are ignored.
     */
    public static ApplicationState getInstance(Context context){
    	if(mApplicationState == null){
    		synchronized(ApplicationState.class){
    			if(mApplicationState == null){
    				mApplicationState = new ApplicationState(context);
    			}
    		}
    	}
    	
    	return mApplicationState;
    }

    private ApplicationState(Context context)
    {
    	if(context != null)
        {    		
    		mContext = context;
            mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            loadSetting();  
        } 
    }
    
    private void loadSetting()
    {
        if(mPrefs != null)
        {
        	// A missing entry gives null.
        	mPackageName  = mPrefs.getString(PREF_REGISTERED_APP, null);
        	mStatusInfo   = mPrefs.getString(PREF_STATUS_INFO   , null);
        	
        	String key = mPrefs.getString(PREF_SECURITY_KEY , null);
        	// With no stored key, mSecurityKey keeps its current value rather than becoming null.
        	if(key != null)
           		try {
					// The key is stored as an ISO-8859-1 string, one char a byte.
					mSecurityKey = key.getBytes(DEFAULT_CHARSET);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				};
        }
        
        
        if(DBG) Log.i(LOG_TAG, "loadSetting() - PackageName["+mPackageName+"],Status Info["+mStatusInfo+"]");
    }    

    private void saveSetting()
    {
        if(mPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            // A null name or status removes its entry from storage.
            if(mPackageName != null)
            	prefsEditor.putString(PREF_REGISTERED_APP, mPackageName);
            else
            	prefsEditor.remove(PREF_REGISTERED_APP);
            
            if(mStatusInfo != null)
            	prefsEditor.putString(PREF_STATUS_INFO, mStatusInfo);
            else
            	prefsEditor.remove(PREF_STATUS_INFO);
            
            // A null security key writes nothing, so a key stored earlier stays in storage and
            // getSecurity reads it back.
            if(mSecurityKey != null)
            		try {
						prefsEditor.putString(PREF_SECURITY_KEY, new String(mSecurityKey, DEFAULT_CHARSET));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					};
            
            // commit writes synchronously before returning.
            prefsEditor.commit();
        }
        
        if(DBG) Log.i(LOG_TAG, "saveSetting() - PackageName["+mPackageName+"],Status Info["+mStatusInfo+"]");
    }
    
    public String getPackageName(){
    	if(DBG) Log.i(LOG_TAG, "getPackageName() - PackageName["+mPackageName+"]");
    	
    	return mPackageName;
    }
    
    public String getStatusInfo(){
    	if(DBG) Log.i(LOG_TAG, "getStatusInfo() - Status Info["+mStatusInfo+"]");
    	
    	return mStatusInfo;
    }
    
    public byte[] getSecurity(){
        // Rereads preferences on each call, so the result matches storage rather than only this
        // object's field.
        loadSetting();
    	
    	return mSecurityKey;
    }
    
    public void setPackageName(String name){
    	if(DBG) Log.i(LOG_TAG, "setPackageName() - Package Name["+name+"]");

    	mPackageName = name;
    	// Changing the package name also clears the status info, which saveSetting then removes
    	// from storage.
    	mStatusInfo  = null;
    	
    	saveSetting();
    }
    
    public void setSecurity(byte[] key){
    	if(DBG) Log.i(LOG_TAG, "setSecurity()");

    	// The array is held as given, not copied.
    	mSecurityKey = key;
    	
    	saveSetting();
    }
    
    public void setStatusInfo(String status){
    	if(DBG) Log.i(LOG_TAG, "setStatusInfo() - Status Info["+status+"]");

    	mStatusInfo = status;
    	
    	saveSetting();
    }
}
