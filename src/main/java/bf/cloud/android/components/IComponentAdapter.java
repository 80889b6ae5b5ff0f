package bf.cloud.android.components;

/**
 * The data a component is configured with.
 */
public interface IComponentAdapter {
	/**
	 * Whether the component's content may be shared.
	 */
	public boolean shareable();
}
