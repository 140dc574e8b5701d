/*
 * A TypeToken subclass that captures ArrayList<Map<String, Object>>, so each language parses to a
 * plain key-to-value map, and the task argument is unused.
 */
package app.client.core.support;

import com.dalbenia.meridian.activity.ProfileActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * Gson type of the language list.
 */
public class LanguageListToken extends TypeToken<ArrayList<Map<String, Object>>> {

    public LanguageListToken(ProfileActivity.LanguageTask task) {
    }
}
