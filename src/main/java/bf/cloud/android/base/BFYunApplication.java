/*
 * Wraps the host Application in one process-wide holder. createInstance builds the holder and
 * getInstance returns it. setApp stores the Application, opens the private preferences,
 * initialises StorageManager and works out whether this is the main process. The IStaticFactory
 * accessors all forward to that Application, so setApp must run before any of them.
 */
package bf.cloud.android.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

public class BFYunApplication implements IStaticFactory {

	public static final String PREFERENCES_NAME = "preferences";
	
	private static final String TAG = BFYunApplication.class.getSimpleName();

	private static BFYunApplication application;
	
	private Application mainApp;
	
	private SharedPreferences mPreferences;
	
	private ComponentName mComponentName;
	
	boolean appProcess;
	

	/**
	 * Each call replaces the held instance, dropping any Application already set on the previous
	 * one.
	 */
	public static void createInstance() {
		application = new BFYunApplication();
	}

	public static BFYunApplication getInstance() {
		return application;
	}

	public Application getMainApp() {
		return mainApp;
	}

	public void setApp(Application app) {
		this.mainApp = app;
		mPreferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		StorageManager.getInstance().init(mainApp);
		int pid = android.os.Process.myPid();
		ActivityManager act = (ActivityManager) mainApp.getSystemService(Context.ACTIVITY_SERVICE);
		// mark whether we are running in the application's main process
		for(ActivityManager.RunningAppProcessInfo processInfo : act.getRunningAppProcesses()) {
			// Both the pid and the process name must match, so another process of the same package
			// with a different name leaves appProcess false; the flag is never reset to false
			// here.
			if(pid == processInfo.pid && mainApp.getPackageName().equals(processInfo.processName))
			appProcess = true;
		}

	}

	/**
	 * The SDK's preferences, named PREFERENCES_NAME; null until setApp has run.
	 */
	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	@Override
	public Context getContext() {
		return mainApp.getBaseContext();
	}

	@Override
	public Context getBaseContext() {
		return mainApp.getBaseContext();
	}

	@Override
	public File getFilesDir() {
		return mainApp.getFilesDir();
	}

	@Override
	public Resources getResources() {
		return mainApp.getResources();
	}

	@Override
	public PackageManager getPackageManager() {
		return mainApp.getPackageManager();
	}

}
