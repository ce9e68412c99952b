/*
 * Wraps one Android MediaPlayer that plays a music file from the app's assets. Allocate builds an
 * instance and calls Load, which creates the player and sets its data source. Play reuses that
 * player or loads a new one, prepares it asynchronously and starts playback once preparation
 * finishes. Stop releases the player and clears it, so the next Play loads afresh. The other
 * controls act only while a player exists, and they report false when none exists or when the
 * player throws.
 */
package com.tordeno.dev.raz0r;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class Mp3Playback
{
	/**
	 * Returns null when the name is null, when Load fails or when anything throws. Otherwise the
	 * player already has its data source set but is not yet prepared. The return type is Object,
	 * so callers must cast.
	 */
	static public Object Allocate( String strFilename )
	{
		Mp3Playback mp3 = null;

		if( strFilename != null )
		{
			try
			{
				mp3 = new Mp3Playback( strFilename );

				if( !mp3.Load() )
				{
					mp3 = null;
				}
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug( "Mp3Playback.Allocate file '" + strFilename + "' was not found" );
				RazorNativeActivity.Debug( e.toString() );
			}
		}
		else
		{
			RazorNativeActivity.Debug( "Mp3Playback.Allocate pFilename is NULL" );
		}

		return mp3;
	}

	private Mp3Playback( String strFilename ) throws IOException 
	{
		Mp3FileName = strFilename;
	}

	public boolean Play( boolean Loop )
	{
		try
		{
			RazorNativeActivity.Debug("Mp3Playback Play called");

			// Load returns at once if a player already exists. After Stop has nulled the player,
			// this builds a new one from the same asset.
			if( Load() )
			{
				MP3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mp) 
					{
						mp.start();
						// Cleared only once preparation finishes, so GetIsPlaying reports true in
						// the gap between prepareAsync and start.
						IsLoading = false;
					}
				});

				MP3.setLooping( Loop );
				// Play reuses a player that Load already created without resetting it. Calling
				// Play again before Stop prepares the same player a second time, which throws:
				// the player is then released.
				IsLoading = true;
				MP3.prepareAsync();

				return true;
			}
		}
		catch( Exception e )
		{
			RazorNativeActivity.Debug("Music_Play failed: " + e.getMessage());
			// On failure the player is released and dropped, so a later Play starts from a fresh
			// Load.
			MP3.release();
			MP3 = null;
			IsLoading = false;
		}

		return false;
	}

	public boolean Stop()
	{
		RazorNativeActivity.Debug("Mp3Playback Stop called");

		boolean Success = false;

		if( MP3 != null )
		{
			try
			{
				// Afterwards the player is null, so SetVolume, Resume, Pause and GetIsPlaying
				// report false until Play loads a new one.
				MP3.stop();
				MP3.reset();
				MP3.release();
				MP3 = null;
				Success = true;
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug("Music_Stop failed: " + e.getMessage());
				MP3.release();
				MP3 = null;
			}
		}

		return Success;
	}

	public boolean SetVolume( float leftVolume, float rightVolume )
	{
		if( MP3 != null )
		{
			try
			{
				MP3.setVolume( leftVolume, rightVolume );
				return true;
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug( "Mp3Playback.SetVolume failed: " + e.getMessage() );
			}
		}

		return false;
	}

	public boolean Resume()
	{
		if( MP3 != null )
		{
			try
			{
				MP3.start();
				return true;
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug( "Mp3Playback.Resume failed: " + e.getMessage() );
			}
		}

		return false;
	}

	public boolean Pause()
	{
		if( MP3 != null )
		{
			try
			{
				MP3.pause();
				return true;
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug( "Mp3Playback.Pause failed: " + e.getMessage() );
			}
		}

		return false;
	}

	public boolean GetIsPlaying()
	{
		if( MP3 != null )
		{
			try
			{
				// During preparation isPlaying would still return false, so a pending Play counts
				// as playing.
				if (IsLoading)
				{
					return true;
				}
				return MP3.isPlaying();
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug( "Mp3Playback.GetIsPlaying failed: " + e.getMessage() );
			}
		}

		return false;
	}


	public float GetPlaybackTime()
	{
		if( MP3 != null )
		{
			try
			{
				// Returns the total duration in seconds, not the current position; a duration of
				// 183500 ms gives 183.5.
				return MP3.getDuration() / 1000.f;
			}
			catch( Exception e )
			{
				RazorNativeActivity.Debug( "Mp3Playback.GetPlaybackTime failed: " + e.getMessage() );
			}
		}

		return 0.f;
	}

	/**
	 * Load succeeds at once if a player already exists. Otherwise it opens the asset and sets the
	 * data source but leaves preparation, and setting IsLoading, to Play. IsLoading is cleared
	 * again if anything throws.
	 */
	private boolean Load()
	{
		if( MP3 != null )
		{
			return true;
		}

		boolean Success = false;

		if( Mp3FileName != null )
		{
			try
			{
				//create a media player
				AssetFileDescriptor soundDescriptor = RazorNativeActivity.CurrentActivity.getAssets().openFd(Mp3FileName);

				//init a new mediaPlayer
				MP3 = new MediaPlayer();
				MP3.setAudioStreamType(AudioManager.STREAM_MUSIC);
				MP3.setDataSource(soundDescriptor.getFileDescriptor(), soundDescriptor.getStartOffset(), soundDescriptor.getLength());
				// The player holds its own descriptor now
				soundDescriptor.close();
					
				Success = true;
			}
			catch( Exception e )
			{
				IsLoading = false;
				MP3 = null;
				RazorNativeActivity.Debug( "Mp3Playback.load failed - " + e.toString() + "file:" + Mp3FileName);
			}
		}

		return Success;
	}

	/**
	 * Null whenever no player exists: before Load, after Stop, and after a failed Play or Load.
	 */
	private	MediaPlayer MP3 = null;

	private String Mp3FileName;
	private boolean IsLoading = false;	
};
