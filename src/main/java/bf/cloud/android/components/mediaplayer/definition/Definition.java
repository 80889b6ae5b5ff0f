/*
 * An empty class with no fields or methods, so it holds no state.
 */
package bf.cloud.android.components.mediaplayer.definition;

public class Definition {


}
