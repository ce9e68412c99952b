/*
 * Wraps Play Games player lookup for native code: both searches first take the signed-in account
 * from the shared GPGS object and build a PlayersClient from it. searchForPlayer opens the
 * platform's player-search screen under request code RC_PLAYER_SEARCH. The result comes back
 * through onActivityResult, which GPGS forwards here. The outcome is handed to the native
 * Native_GPGS_SearchCallback as a name and id pair, with two empty strings meaning no result.
 * searchForPlayerById only logs the loaded player's id and reports nothing to native code.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class GPGPlayer
{


    /**
     * Recreated on each search call from whatever account is signed in at that moment.
     */
    private PlayersClient mPlayersClient = null;
    private Activity      mActivity = null;
    private GPGS          mGPGS = null;

    public GPGPlayer( Activity activity , GPGS gpgs )
    {
        mActivity = activity;
        mGPGS = gpgs;
    }

    public void searchForPlayerById( String id )
    {
         GoogleSignInAccount signInAccount = mGPGS.GetSignedInAccount();
        // With no signed-in account the lookup is dropped; unlike searchForPlayer, no callback
        // fires.
        if ( signInAccount == null )
            return;
        mPlayersClient = Games.getPlayersClient(mActivity, signInAccount);
        mPlayersClient.loadPlayer(id)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<Player>>() {
                    @Override
                    public void onSuccess(AnnotatedData<Player> playerAnnotatedData) {
                       GPGS.LOG("search for:" + playerAnnotatedData.get().getPlayerId() );
                    }
                });
    }


    public void searchForPlayer()
    {
        GoogleSignInAccount signInAccount = mGPGS.GetSignedInAccount();
        if ( signInAccount == null )
        {
            // Empty name and id tell native code that no player is available.
            Native_GPGS_SearchCallback("", "");
            return;
        }

        mPlayersClient = Games.getPlayersClient(mActivity, signInAccount);
        mPlayersClient.getPlayerSearchIntent()
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        if (task.isSuccessful()) {
                            Intent intent = task.getResult();
                            // The chosen player arrives later through onActivityResult, matched by
                            // this request code.
                            mActivity.startActivityForResult(intent, GPGS.RC_PLAYER_SEARCH);
                        }
                        else
                        {
                            Native_GPGS_SearchCallback("", "");
                        }
                    }
                });

    }




    public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data)
    {

        switch (requestCode) {
            case GPGS.RC_PLAYER_SEARCH:
                if ( data != null )
                {
                    // Only the first returned player is reported; e.g. a list of three players
                    // yields the first entry's display name and id.
                    final ArrayList<Player> resultlist = data.getParcelableArrayListExtra("player_search_results");
                    if ( resultlist != null && resultlist.size() > 0 )
                    {
                        Native_GPGS_SearchCallback(resultlist.get(0).getDisplayName(), resultlist.get(0).getPlayerId() );
                        return;
                    }
                }
                // Reached when data is null or the result list is missing or empty.
                Native_GPGS_SearchCallback("", "");

                break;
            default:
                break;
        }
    }



    public static native void Native_GPGS_SearchCallback( String name , String id );



}
