/*
 * Abstract presenter base that keeps a view reference of generic type T for subclasses.
 */
package bf.cloud.android.presenter;

public abstract class AbsPresenter<T> {

	protected T mIView;
	
}
