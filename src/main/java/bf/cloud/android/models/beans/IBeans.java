/*
 * Serializable bean contract; getId returns the bean's unique id as an Object.
 */
package bf.cloud.android.models.beans;

import java.io.Serializable;

public interface IBeans  extends Serializable{

	/**
	 * 返回唯一id
	 * @return object
	 */
	public Object getId();
	
}
