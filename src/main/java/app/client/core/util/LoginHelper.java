package app.client.core.util;

/**
 * Held by the login screen; it calls nothing on it.
 */
public class LoginHelper
{
}
