/*
 * Checks that Version.getVersionString returns the complete banner text, compared character for
 * character.
 */
package jpos.sysmgmt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

	@Test
	public void versionStringIsTheBanner() {
		assertEquals("JavaPOS System Management Services - jpos.sysmgmt.Version v9.5.1L17 20080418",
			Version.getVersionString());
	}
}
