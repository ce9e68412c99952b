// Stand-in for the User Messaging Platform (consent), which no registry serves: only the members that
// the game calls. Consent is REQUIRED until a form has been shown, and OBTAINED after; it is kept in
// the app's preferences.
package com.google.android.ump;

public class ConsentRequestParameters
{
    private ConsentRequestParameters() {}

    public static final class Builder
    {
        /** Nothing here depends on the age tag. */
        public Builder setTagForUnderAgeOfConsent(boolean tag)
        {
            return this;
        }

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters();
        }
    }
}
