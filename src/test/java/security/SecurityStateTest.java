/*
 * Checks that test-keys build tags make SecurityState report a compromised device, and that
 * AppDriver.start then shows only a security warning: no toolbar, and no POST /init request in the
 * server log.
 */
package security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SecurityStateTest {

    @Test
    public void testKeysBuildIsCompromisedAndTheAppStopsBeforeFetchingItsConfiguration() {
        assertFalse(SecurityState.isCompromised());

        ShadowBuild.setTags("test-keys");
        assertTrue(SecurityState.isCompromised());
        // The server log is read through a static accessor and may already hold earlier entries,
        // so only entries after this index count.
        int before = AppDriver.server().log.size();
        AppDriver app = AppDriver.start();

        assertTrue(app.screenText().contains("Security warning"));
        assertFalse(app.toolbar().isShown());
        assertFalse(AppDriver.server().log.subList(before, AppDriver.server().log.size()).contains("POST /init"));
    }
}
