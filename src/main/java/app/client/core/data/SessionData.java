package app.client.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session signed in on this device, as the app's preferences held it when this was created.
 */
public class SessionData
{

    public final boolean loggedIn;
    public final String userName;
    public final String password;

    public SessionData(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean("isloggedin", false);
        userName = prefs.getString("usernamekey", null);
        password = prefs.getString("passwordkey", null);
    }

    /**
     * @return true when these credentials are those of the session already signed in.
     */
    public boolean accountExists(String userName, String password)
    {
        return loggedIn && userName.equals(this.userName) && password.equals(this.password);
    }
}
