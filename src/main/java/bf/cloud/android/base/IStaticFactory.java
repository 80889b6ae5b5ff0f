/*
 * Declares the resources, files directory, contexts and package manager an implementer must
 * supply; BFYunApplication answers each by forwarding to its wrapped Application.
 */
package bf.cloud.android.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

public interface IStaticFactory {

	public abstract Resources getResources();

	public abstract File getFilesDir();

	public abstract Context getBaseContext();

	public abstract Context getContext();

	public abstract PackageManager getPackageManager();

}
