package com.lorsalix.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altevia.phone.util.UtilBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorsaLixAppTest {
	@Test
	public void startFromManifestHandsContextAndClientNameToUtilBase() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof LorsaLixApp);
		assertSame(RuntimeEnvironment.getApplication().getApplicationContext(), UtilBase.getContext());
		assertSame(UtilBase.getContext(), LorsaLixApp.getContext());
		assertEquals("202_root_android", UtilBase.getClientName());
	}
}
