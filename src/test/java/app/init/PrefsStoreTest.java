package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void savedPayloadIsStoredEncryptedAndReadsBackOrNotAtAll() {
        assertNull(PrefsStore.getPayload());
        String payload = "{\"success\":\"true\",\"menuItems\":[{\"moduleId\":\"Search\"}]}";
        PrefsStore.savePayload(payload);

        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("STACKPrefsFile", Context.MODE_PRIVATE);
        String stored = prefs.getString("INIT_PAYLOAD", null);
        assertNotNull(stored);
        assertFalse(stored.contains("menuItems"));
        assertEquals(payload, PrefsStore.getPayload());

        // a stored value changed behind the app's back reads as missing, not as garbage
        char last = stored.charAt(stored.length() - 2);
        prefs.edit().putString("INIT_PAYLOAD", stored.substring(0, stored.length() - 2)
                + (last == 'A' ? 'B' : 'A') + stored.charAt(stored.length() - 1)).commit();
        assertNull(PrefsStore.getPayload());
    }
}
