/*
 * Drives Google sign-in for Play Games and reports progress to native code through two callbacks.
 * Every state change goes through setState, which sends the SignInState ordinal, and the local
 * player's name and id are sent once known. Explicit sign-in launches an intent whose result
 * returns via onActivityResult, while silent sign-in uses a task; both end in checkSignIn, which
 * stores the account and calls FetchLocal. FetchLocal either reports the Google account directly
 * or, when a server client id is configured, exchanges the server auth code for a Firebase
 * credential and reports the Play Games provider's id. The server string must therefore be set on
 * GPGS before construction.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;

import java.util.List;

public class GPGSignIn
{

    private Activity                     mActivity;
    /**
     * Starts unknown; signInSilently reads it to skip a second attempt while one is in progress.
     */
    private SignInState                  State               = SignInState.SIS_UNKNOWN;
    /**
     * Written only by checkSignIn from a successful task result; read back through
     * GPGS.GetSignedInAccount by FetchLocal and the player helper.
     */
    private GoogleSignInAccount          mAccount            = null;
    private GoogleSignInClient           mGoogleSignInClient = null;
    private GPGS                         mGPGS               = null;
    private FirebaseAuth                 mAuth               = null;


    public GPGSignIn(Activity activity, GPGS gpgs)
    {
        mActivity = activity;
        mGPGS = gpgs;


        String id = gpgs.GetServerString();
        GPGS.LOG("SERVERCLIENT " + id);

        // The server string must be non-null because equals is called on it; the literal "none"
        // selects plain games sign-in without a server auth code.
        if ( id.equals("none") )
        {
            mGoogleSignInClient = GoogleSignIn.getClient(activity,
                                             new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        }
        else
        {

            // Requesting a server auth code makes the signed-in account carry the one-time code
            // that FetchLocal later trades for a Firebase credential.
            mGoogleSignInClient = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestServerAuthCode( id )
                            .build());

            mAuth = FirebaseAuth.getInstance();
        }

    }


    public void setState(SignInState newState)
    {
        State = newState;
        GPGS.LOG("Changed state to " + State.toString() );
        // Native code receives the enum position, so reordering the SignInState constants changes
        // the numbers it sees.
        Native_GPGS_SignInStateCallback( State.ordinal() );
    }



    public void signIn()
    {
        GPGS.LOG( "Signing in explicitly...");

        // Set before launching so that a signInSilently call made meanwhile returns early.
        setState(SignInState.SIS_SIGNING_IN);
        mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), GPGS.RC_SIGN_IN);
    }





    public void signInSilently()
    {
        // Only silent sign-in checks this; a call arriving while any sign-in is running is dropped
        // without a state callback.
        if (State == SignInState.SIS_SIGNING_IN) {
            GPGS.LOG( "Skipping redundant call to sign in ");
            return;
        }

        GPGS.LOG( "Signing in silently...");
        setState(SignInState.SIS_SIGNING_IN);
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();

        // A task that has already succeeded is handled at once; a pending or failed task gets a
        // listener, which fires immediately if the task is already complete.
        if (task.isSuccessful()) {
            GPGS.LOG("Silent sign in task successful - already signed in?");
            checkSignIn(task);
        } else {
            GPGS.LOG( "Silent sign in the long way" );

            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    GPGS.LOG( "Silent sign in completed.");
                    checkSignIn(task);
                }
            });
        }
    }


    public void FetchLocal()
    {
        final GoogleSignInAccount account = mGPGS.GetSignedInAccount();

        // Without an account nothing is reported and the state is left unchanged.
        if ( account == null )
            return ;


        GPGS.LOG( "Checking credentials" );

        // Mirrors the constructor's choice: with "none" there is no Firebase step, so the Google
        // account id is reported directly.
        if ( mGPGS.GetServerString().equals("none") )
        {
            GPGS.LOG( "Using non-firebase player id : " + account.getId() );
            Native_GPGS_LocalPlayerCallback(account.getDisplayName(), account.getId());
            // State is set after the player callback, so native code already has the player
            // details when it sees signed in.
            setState(SignInState.SIS_SIGNED_IN);

        }

        else
        {

            final FirebaseAuth auth = FirebaseAuth.getInstance();
            // The server auth code is present only because the constructor requested it for this
            // non-"none" case.
            AuthCredential credential = PlayGamesAuthProvider.getCredential(account.getServerAuthCode());


            auth.signInWithCredential(credential)
                    .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {



                                FirebaseUser currentUser = auth.getCurrentUser();
                                GPGS.LOG("FIREBASE USERID : " + currentUser.getUid());
                                List<? extends UserInfo> info = currentUser.getProviderData();
                                // Only the provider entry with the Play Games id is reported; e.g.
                                // an account linked to email and Play Games reports the Play Games
                                // uid and display name, not the Firebase uid.
                                for (UserInfo ui : info) {
                                    if (ui.getProviderId().equals("playgames.google.com")) {
                                        GPGS.LOG("FIREBASE GPG USERID : " + ui.getUid());
                                        Native_GPGS_LocalPlayerCallback(ui.getDisplayName(), ui.getUid());
                                        setState(SignInState.SIS_SIGNED_IN);
                                        return;
                                    }
                                }
                            }

                            // Reached on failure, or when no Play Games provider is linked
                            GPGS.LOG("Firebase auth not success");
                            if (task.getException() != null)
                                task.getException().printStackTrace();
                            // Empty strings tell native code that no player id is available; the
                            // signed-out state follows.
                            Native_GPGS_LocalPlayerCallback("", "");
                            setState(SignInState.SIS_SIGNED_OUT);
                        }
                    });
        }
    }



    public void checkSignIn(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            GPGS.LOG("Checking sign in ");
            try {
                // getResult with ApiException.class rethrows a task failure of that type as a
                // checked exception instead of wrapping it.
                mAccount = task.getResult(ApiException.class);
                if (mAccount != null) {
                    GPGS.LOG("Account not null");
                    // Signed-in state is not set here; FetchLocal sets it once the player id is
                    // known, so the state stays signing in until then.
                    FetchLocal();
                }
                else
                {
                    GPGS.LOG( "GPS failed to sign in : mAccount null");
                    setState(SignInState.SIS_SIGNED_OUT);//may also not be signed in
                }
            } catch (ApiException apiException) {
                GPGS.LOG( "GPS failed to sign in : " +  apiException.getMessage() );
                setState(SignInState.SIS_SIGNED_OUT);//may also not be signed in
            }
        } else {
            GPGS.LOG("Task failed");
            setState(SignInState.SIS_SIGNED_OUT);//may also not be signed in
        }
    }


    public void signOut()
    {
        setState(SignInState.SIS_SIGNING_OUT);
        // A failed sign-out reports unknown rather than signed out; either outcome comes through
        // setState once the task completes.
        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    GPGS.LOG( "signOut(): success");
                    setState(SignInState.SIS_SIGNED_OUT);
                } else {
                    GPGS.LOG( "signOut() failed!");
                    setState(SignInState.SIS_UNKNOWN);
                }
            }
        });
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        GPGS.LOG( "GPS checking onActivityResult requestcode :" + requestCode + " resultcode:" + resultCode );

        switch (requestCode) {
            case GPGS.RC_SIGN_IN:
                // Turns the sign-in screen's returned intent into a task, so explicit and silent
                // sign-in share checkSignIn.
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                checkSignIn(task);
                break;
            default:
                break;
        }

    }



    GoogleSignInAccount GetSignedInAccount()
    {
        return mAccount;
    }

    public static native void Native_GPGS_LocalPlayerCallback(String name, String id);
    public static native void Native_GPGS_SignInStateCallback( int State );





}
