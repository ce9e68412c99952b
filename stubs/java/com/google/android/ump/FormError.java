// Stand-in for the User Messaging Platform (consent), which no registry serves: only the members that
// the game calls. Consent is REQUIRED until a form has been shown, and OBTAINED after; it is kept in
// the app's preferences.
package com.google.android.ump;

public class FormError
{
    private final String mMessage;

    public FormError(String message)
    {
        mMessage = message;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
