package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {

    @Test
    public void readsThePayloadsLanguageSection() throws Exception {
        LanguageSettings settings = new LanguageSettings(new JSONObject(
                "{\"lang_default\":\"en\",\"lang_available\":[\"en\",\"fr\"],"
                        + "\"hide_other_lang_forms\":true,\"hide_other_lang_news\":false}"));

        assertEquals("en", settings.getDefaultLanguage());
        assertEquals(2, settings.getAvailableLanguages().size());
        assertEquals("fr", settings.getAvailableLanguages().get(1));
        assertTrue(settings.getHideOtherLangForms());
        assertFalse(settings.getHideOtherLangNews());
    }
}
