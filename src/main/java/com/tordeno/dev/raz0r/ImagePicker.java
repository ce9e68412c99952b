/*
 * Lets the user pick a gallery image and turns it into a PNG in the external cache, reporting the
 * outcome through RazorNativeActivity.PickImageFromGalleryResult. PickImageFromGallery records the
 * target name and launches the picker. The activity's result is then passed to onActivityResult,
 * which finds the file path and orientation through the content resolver and hands them to
 * PickedImageTask on a new thread. The task scales, rotates and writes the image, then reports
 * success with the saved path or failure with "NO IMAGE". The requested name is shared state that
 * the task reads only when it runs.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;

class ImagePicker
{
	/**
	 * Base name, without extension, of the PNG that the background task writes; set by
	 * PickImageFromGallery and read later from the task's thread.
	 */
	private String PickImageRequestedFilename;
	private static void Debug( String format, Object... args ){ RazorNativeActivity.Debug( args.length == 0 ? format : String.format(format, args) ); }	

		/**
		 * Reads the gallery's orientation column, in degrees, for the picked image. A row count
		 * other than one, or any exception, leaves the result at 0, which the task treats as no
		 * rotation.
		 */
		private int GetOrientation(Context context, Uri photoUri)
		{
			int Rotation = 0;
			try
			{
				Cursor Cursor = context.getContentResolver().query( photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null );

				if( Cursor.getCount() == 1 )
				{
					Cursor.moveToFirst();
					Rotation = Cursor.getInt(0);
				}
				Cursor.close();
			}
			catch( Exception e )
			{
				Debug( "ImagePicker.GetOrientation failed: " + e.getMessage() );
			}

			return Rotation;
		}

		/**
		 * PickImageFromGallery stores the filename before the picker opens because the result
		 * arrives later in onActivityResult. A second call before then overwrites it.
		 */
		public boolean PickImageFromGallery( Activity ParentActivity, String RequestedFilename )
		{
			try
			{
				PickImageRequestedFilename = RequestedFilename;
				ParentActivity.startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),RazorNativeActivity.RC_PICK_IMAGE);
				return true;
			}
			catch( Exception e )
			{
				Debug( "PickImageFromGallery failed: " + e.getMessage() );
			}

			return false;
		}

		/**
		 * Failure paths here report false with "NO IMAGE" at once. On success nothing is reported
		 * here, because PickedImageTask reports when it finishes.
		 */
		void onActivityResult( RazorNativeActivity parentActivity, int resultCode, Intent data )
		{
			boolean Success = resultCode == Activity.RESULT_OK;

			if( Success )
			{
				try
				{
					//the image URI
					Uri selectedImage = data.getData();

					// Asks the content resolver for the file path column so that the task can
					// decode the image straight from its file.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
				
					//Get the cursor
					Cursor cursor = parentActivity.getContentResolver().query( selectedImage, filePathColumn, null, null, null );
					
					//Move to first row
					if( cursor.moveToFirst() )
					{
			            int columnIndex = cursor.getColumnIndex( filePathColumn[0] );
			            String imgDecodableString = cursor.getString(columnIndex);

			    		int Rotation = GetOrientation( parentActivity, selectedImage );

			            // Decoding, scaling and writing run on a separate thread, and this method
			            // returns without waiting for them.
			            new Thread( new PickedImageTask( parentActivity, imgDecodableString, Rotation ) ).start();
					}
					else
					{
						Success = false;
					}
					cursor.close();
				} 
				catch( Exception e )
				{
					Debug( "Getting a selected image from the user failed: " + e.getMessage() );
					Success = false;
				}
			}

			if( !Success )
			{
				RazorNativeActivity.PickImageFromGalleryResult( false, "NO IMAGE" );
			}
				
		}

	// Scales, rotates and saves the picked image to the cache off the UI thread
	private class PickedImageTask implements Runnable
	{
		PickedImageTask( RazorNativeActivity Parent, String SrcImagePath, int Orientation )
		{
			this.Parent = Parent;
			this.SourceImagePath = SrcImagePath;
			this.Orientation = Orientation;
		};

		@Override
		public void run()
		{
			boolean 	Success = true;
			String 		Result = "NO IMAGE"; // Error through

			Debug( "Converting picked image...." );
			if( SourceImagePath != null )
			{
				try
				{
					// Deal with the source image
					BitmapFactory.Options options = new BitmapFactory.Options(); 
					// RGB_565 uses two bytes per pixel instead of four, halving the memory that
					// the decoded source takes.
					options.inPreferredConfig = Bitmap.Config.RGB_565;   
					Bitmap src = BitmapFactory.decodeFile( SourceImagePath, options );
					int w = src.getWidth();
					int h = src.getHeight();

					int MaxSize = 1024;

					Debug( "Picked image size %dx%d", w, h );

					// Scales so that the longer side becomes exactly 1024 while keeping the aspect
					// ratio, and enlarges smaller images too. For 3000x2000 the scale is 0.667,
					// giving 1024x682 after truncation; 800x600 becomes 1024x768; a square image
					// takes the else branch and becomes 1024x1024.
					if( w > h )
					{
						float scale = ((float) h ) / w;
						w = MaxSize;
						h = (int) ( w * scale );
					}
					else
					{
						float scale = ((float) w) / h;
						h = MaxSize;
						w = (int) ( h * scale );
					}

					Debug( "Picked scaled image size %dx%d", w, h );

					Bitmap ResizedBmp = Bitmap.createScaledBitmap(src, w, h, true);

					// Rotation happens after scaling, so a 90 degree turn makes 1024x682 into
					// 682x1024.
					if( Orientation != 0 )
					{
						// Apply rotation
						Matrix Mat = new Matrix();
						Mat.postRotate( Orientation );

						ResizedBmp = Bitmap.createBitmap( ResizedBmp, 0, 0, ResizedBmp.getWidth(), ResizedBmp.getHeight(), Mat, true);
					}

					// The name comes from the requested name as it stands when the task runs,
					// placed under the external cache directory; a requested name of "avatar"
					// gives avatar.png there.
					String TargetImageName = Parent.RZFile_GetExternalCacheDir() + "/" + PickImageRequestedFilename + ".png";

					// Store it out
					FileOutputStream out = null;
					try
					{
						out = new FileOutputStream( TargetImageName );
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						ResizedBmp.compress( Bitmap.CompressFormat.PNG, 100, out );
					}
					catch( Exception e )
					{
						Debug( "HandlePickedImage failed to save to cache (" + TargetImageName + ")\n" + e.getMessage() );
						if( out != null )
						{
							out.close();
							out = null;
						}
						
						Success = false;
					}

					if( out != null )
					{
						// A failed close still reports the saved image
						try
						{
							out.close();
						}
						catch( Exception e )
						{
							Debug( "HandlePickedImage failed to load source file(" + SourceImagePath + ")\n" + e.getMessage() );
						}
					}

					if( Success )
					{
						Result = TargetImageName;
					}
				}
				catch( Exception e )
				{
					Debug( "HandlePickedImage failed to load source file(" + SourceImagePath + ")\n" + e.getMessage() );
					Success = false;
				}
			}
			else
			{
				Success = false;
			}

			// Reports the saved path only if decoding and writing both succeeded. Any failure,
			// including a null source path, reports false with "NO IMAGE".
			RazorNativeActivity.PickImageFromGalleryResult( Success, Result );
		}

		RazorNativeActivity		Parent;
		String 					SourceImagePath;
		int 					Orientation;		
	};

};
