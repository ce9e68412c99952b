/*
 * Downloads an image from a URL on a worker thread, crops it to a centred square, scales it to
 * 128x128 and saves it as a PNG in a cache directory. A record in the activity's private
 * preferences maps the key to the saved path and the caller's extra data. The record is keyed by
 * the decimal hash code of the key and stored as "path|extraData". getImagePath and getUserData
 * read the two halves of that record back. Results go to native code through
 * RZ_CachedUrlImage_PhotoRequestResult, with the opaque cache object handle passed back unchanged.
 * On success the record is written before that callback runs.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RZCachedUrlImage
{
    /**
     * Turns the debug logging in CacheLog on or off; it is off by default.
     */
    private static boolean UseCacheLog = false;
    private static String  CacheLogTag = "RZCachedUrlImage";

    /** Log entry, only if 'UseCacheLog' is true */
    private static void CacheLog(String message, Object... a) {
        if (UseCacheLog) {
            Log.d(CacheLogTag, String.format(message, a));
        }
    }

    /**
     * Native side of the result callback, given the handle, the key, a success flag, the image
     * path and the caller's extra data.
     */
    protected static final native void RZ_CachedUrlImage_PhotoRequestResult(long theImageCacheObject, String theKey, boolean success, String imagePath, String extraData);

    /**
     * Returns the text after the "|" in the stored record. With no record the default "0" is
     * returned. When the record does not split into exactly two parts, for example when extraData
     * itself holds a "|", the whole record is returned.
     */
    public static String getUserData(final Activity activity, final String theKey) {
        int theKeyHash = theKey.hashCode();
        String hashString = "" + theKeyHash;

        CacheLog("getUserData " + theKey);
        // The preference key must match the one built in requestImage, which is the key's hashCode
        // written in decimal.
        String result = activity.getPreferences(Activity.MODE_PRIVATE).getString(hashString, "0");
        String[] results = result.split("\\|");
        if (results.length == 2)
            result = results[1];
        CacheLog("getUserData result=" + result);
        return result;
    }

    /**
     * Reads the same record as getUserData but returns the part before the "|", which is the
     * cached file path, or "0" when no record exists.
     */
    public static String getImagePath(final Activity activity, final String theKey) {
        int theKeyHash = theKey.hashCode();
        String hashString = "" + theKeyHash;

        CacheLog("getImagePath " + theKey);
        String result = activity.getPreferences(Activity.MODE_PRIVATE).getString(hashString, "0");
        String[] results = result.split("\\|");
        if (results.length == 2)
            result = results[0];
        CacheLog("getImagePath result=" + result);
        return result;
    }

    /**
     * Returns at once; every outcome, success or failure, is reported only through the native
     * callback.
     */
    public static void requestImage(final long theImageCacheObject, final Activity activity, final String sourceUrl, final String cachePath, final String theKey, final String extraData)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A new client is made for each request, and its connection manager is shut down
                // in the outer finally block.
                HttpClient httpclient = new DefaultHttpClient();
                try
                {
                    CacheLog("(" + theKey + ") requesting " + sourceUrl);

                    HttpGet httpget = new HttpGet(sourceUrl);

                    CacheLog("(" + theKey + ") sending...");
                    HttpResponse response = httpclient.execute(httpget);

                    CacheLog("(" + theKey + ") received " );

                    HttpEntity entity = response.getEntity();
                    // Buffering reads the whole response body into memory before decoding.
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

                    InputStream theImageStream = bufHttpEntity.getContent();

                    CacheLog("(" + theKey + ") decoding");
                    // decodeStream gives null for data it cannot decode. The getWidth call then
                    // throws, and the outer catch reports a failure with an empty path.
                    Bitmap theImage = BitmapFactory.decodeStream(theImageStream);

                    int width = theImage.getWidth();
                    int height = theImage.getHeight();

                    // sz is the shorter side, so the crop fits inside the image.
                    int sz = width > height ? height : width;

                    CacheLog("(" + theKey + ") scaling");

                    if (width != height)
                    {
                        // Crop to a centred square before scaling.
                        int offsetx = (width - sz) / 2;
                        // Example: a 200x100 image gives sz 100, offsetx 50 and offsety 0, so the
                        // middle 100x100 square is kept.
                        int offsety = (height - sz) / 2;
                        Bitmap theCroppedImage = Bitmap.createBitmap(theImage, offsetx, offsety, sz, sz);

                        // Either branch ends at 128x128; with filtering off, the scaling does no
                        // bilinear smoothing.
                        theImage = Bitmap.createScaledBitmap(theCroppedImage, 128, 128, false);
                    }
                    else
                    {
                        theImage = Bitmap.createScaledBitmap(theImage, 128, 128, false);
                    }

                    // The file is named by the key's hash code, so a new request for the same key
                    // overwrites the earlier file.
                    String imagePath = cachePath + "/" + theKey.hashCode() + ".png";
                    CacheLog("(" + theKey + ") saving to " + imagePath);

                    FileOutputStream stream = null;
                    BufferedOutputStream buffer = null;
                    boolean imageCached = false;
                    try
                    {
                        CacheLog("(" + theKey + ") Creating Stream");
                        stream = new FileOutputStream(imagePath);
                        CacheLog("(" + theKey + ") Creating buffer");
                        buffer = new BufferedOutputStream(stream, 8 * 1024);
                        CacheLog("(" + theKey + ") Compressing image into buffer");
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        theImage.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                    }
                    catch (FileNotFoundException e)
                    {
                        CacheLog("Couldn't create cache file " + imagePath);
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        CacheLog("Couldn't write cache file " + imagePath);
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (buffer != null)
                        {
                            try
                            {
                                buffer.flush();
                                buffer.close();
                                // Set only once flush and close succeed. If the file could not be
                                // opened, buffer stays null and the request counts as failed.
                                imageCached = true;
                            }
                            catch (IOException e)
                            {
                                CacheLog("Couldn't flush cache file " + imagePath);
                                e.printStackTrace();
                            }
                        }
                    }

                    // The success callback runs on the UI thread, while the failure callbacks run
                    // on this worker thread.
                    if (imageCached)
                    {
                        // Update the cache record on the UI thread.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CacheLog("(" + theKey + ") adding to lookup");
                                int theKeyHash = theKey.hashCode();
                                String hashString = "" + theKeyHash;

                                SharedPreferences appPrefs = activity.getPreferences(Activity.MODE_PRIVATE);
                                SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
                                // Stores the record in the "path|extraData" form that getImagePath
                                // and getUserData split apart.
                                appPrefsEditor.putString(hashString, imagePath + "|" + extraData);


                                try
                                {
                                    // Use apply() via reflection where the editor supports it.
                                    final Method sharedPrefs_Editor_Apply = SharedPreferences.Editor.class.getMethod("apply");
                                    sharedPrefs_Editor_Apply.invoke(appPrefsEditor);
                                }
                                catch (Exception ex)
                                {
                                    CacheLog("saveAppPreferences: editor doesn't support 'apply()', using 'commit()' instead");
                                }
                                finally
                                {
                                    appPrefsEditor.commit();
                                }
                                CacheLog("(" + theKey + ") callback");
                                // Runs after the record is saved, so getImagePath and getUserData
                                // already return the new values inside the callback.
                                RZ_CachedUrlImage_PhotoRequestResult(theImageCacheObject, theKey, true, imagePath, extraData);
                            }
                        });
                    }
                    else
                    {
                        // The path is still passed, even though the file may be missing or
                        // incomplete.
                        RZ_CachedUrlImage_PhotoRequestResult(theImageCacheObject, theKey, false, imagePath, extraData);
                    }
                }
                catch (Exception e)
                {
                    CacheLog("EEEK!!");
                    e.printStackTrace();
                    // Any download, decode or scaling error ends here, with an empty path.
                    RZ_CachedUrlImage_PhotoRequestResult(theImageCacheObject, theKey, false, "", extraData);
                }
                finally
                {
                    // When HttpClient instance is no longer needed,
                    // shut down the connection manager to release its resources
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });
        // The thread is not kept, so a request cannot be cancelled once started.
        thread.start();
    }
}
