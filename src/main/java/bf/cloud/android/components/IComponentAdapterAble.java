package bf.cloud.android.components;

/**
 * A component that takes an adapter.
 */
public interface IComponentAdapterAble {
	/**
	 * The adapter configures this component; see IComponentAdapter.
	 */
	public void setAdapter(IComponentAdapter adapter);
}
