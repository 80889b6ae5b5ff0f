/*
 * Contract for objects that supply Android Resources, a files directory, two Context references
 * and a PackageManager.
 */
package bf.cloud.android.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

public interface IStaticFactory {
	public Resources getResources();
	public File getFilesDir();
	public Context getBaseContext();
	public Context getContext();
	public PackageManager getPackageManager();
}
