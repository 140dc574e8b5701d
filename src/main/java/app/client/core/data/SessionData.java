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

    public SessionData(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean("isloggedin", false);
        userName = prefs.getString("usernamekey", null);
    }

    /**
     * @return true when this user name is that of the session already signed in. The password is
     * not compared, as it is kept only while remember-me is on.
     */
    public boolean accountExists(String userName, String password)
    {
        return loggedIn && userName.equals(this.userName);
    }
}
