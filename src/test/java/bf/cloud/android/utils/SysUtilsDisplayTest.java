/*
 * Checks that SysUtils.dip2px converts with the density Robolectric's hdpi qualifier gives the
 * application, rounding the scaled value to a whole pixel count.
 */
package bf.cloud.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class SysUtilsDisplayTest {

	/** density 1.5: 3 dip is 4.5 px, rounded to 5 */
	@Test
	public void dip2pxScalesByDensityAndRounds() {
		assertEquals(5, SysUtils.dip2px(RuntimeEnvironment.getApplication(), 3));
	}
}
