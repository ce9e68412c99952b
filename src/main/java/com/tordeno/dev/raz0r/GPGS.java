/*
 * Acts as the single entry point for Play Games features. Init stores the activity and server
 * string and creates the achievement, leaderboard, player and sign-in helpers, each given a back
 * reference to this object. Most other methods delegate to one of those helpers, so Init must run
 * before them or the helper fields are still null. The helpers read shared state back through this
 * object, namely the signed-in account held by the sign-in helper and the server string. Activity
 * results must be passed to onActivityResult, which fans them out to the sign-in and player
 * helpers.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GPGS
{
    /**
     * Request codes given to startActivityForResult; the sign-in and player helpers switch on
     * these to pick out their own results, so the values must differ.
     */
    public static final int  RC_SIGN_IN               = 9500;
    public static final int  RC_PLAYER_SEARCH         = 9600;
    public static final int  RC_SHOW_ACHIEVEMENTS     = 9700;
    public static final int  RC_SHOW_LEADERBOARD      = 9800;

    private static final String TAG = "GPGS";

    private static boolean  WantsDebug = true;

    private Activity        mActivity = null;
    private GPGAchievements mAchievements = null;
    private GPGLeaderboard  mLeaderboard = null;
    private GPGPlayer       mPlayer = null;
    private GPGSignIn       mSignIn = null;
    private String          ServerString = null;

    public static final void LOG( String msg )
    {
        Log.d(TAG , msg );
    }


    public void Init( Activity activity , String id )
    {
        mActivity = activity;
        // Either the literal "none", which makes sign-in skip the server auth code and Firebase,
        // or a server client id that is passed to requestServerAuthCode.
        ServerString = id;

        mAchievements = new GPGAchievements( mActivity , this );
        mLeaderboard = new GPGLeaderboard( mActivity , this );
        mPlayer = new GPGPlayer( mActivity , this );
        // The sign-in helper's constructor reads GetServerString, so ServerString must be assigned
        // before this line runs.
        mSignIn = new GPGSignIn( mActivity , this );
    }


    public void FetchLocalPlayer()
    {
        mSignIn.FetchLocal();
    }


    public GoogleSignInAccount GetSignedInAccount()
    {
        // Null until a sign-in task yields an account; the player and sign-in helpers check for
        // null before using it.
        return mSignIn.GetSignedInAccount();
    }



    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        LOG( "GPGS checking onActivityResult requestcode :" + requestCode + " resultcode:" + resultCode );

        // Both helpers receive every result and each acts only on its own request code, so the
        // order of these two calls doesn't change the outcome.
        mSignIn.onActivityResult( activity , requestCode , resultCode , data );
        mPlayer.onActivityResult( activity , requestCode , resultCode , data );
    }


    public void signIn()
    {
        mSignIn.signIn();
    }

    public void signInSilently()
    {
        mSignIn.signInSilently();
    }

    public void signOut()
    {
        mSignIn.signOut();
    }

    public void searchforPlayer()
    {
        mPlayer.searchForPlayer();
    }

    public void searchForPlayerById( String id )
    {
        mPlayer.searchForPlayerById( id );
    }

    public void ReadAllAchievements()
    {
        mAchievements.ReadAllAchievements();
    }


    public void ShowAchievements()
    {
        mAchievements.Show();
    }


    public void SetAchievementValue( String id , int Value )
    {
        mAchievements.SetAchievementValue( id , Value );
    }

    public int GetAchievementValue( String id )
    {
        return mAchievements.GetAchievementValue( id );

    }

    public int GetAchievementValueFromIndex( int idx )
    {
        return mAchievements.GetAchievementValueFromIndex( idx );
    }



    public String GetAchievementIdFromIndex( int idx )
    {
        return mAchievements.GetAchievementIdFromIndex( idx );
    }

    public int GetNumAchievements()
    {
        return mAchievements.GetNumAchievements();
    }


    public String GetServerString()
    {
        return ServerString;
    }


    public void ShowLeaderboard( String id )
    {
        mLeaderboard.Show( id );
    }

    public void ShowAllLeaderboards()
    {
        mLeaderboard.ShowAll();
    }


    public void PostToLeaderboard( String id , long amount )
    {
        mLeaderboard.PostScore( id , amount );
    }




}
