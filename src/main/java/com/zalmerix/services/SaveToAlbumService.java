package com.zalmerix.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an image into the app cache directory and logs
 * the location stored in its EXIF data.
 */
public class SaveToAlbumService extends IntentService {
    private static final String TAG = "SaveToAlbumService";

    public SaveToAlbumService() {
        super("SaveToAlbumService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent()");

        intent.getStringExtra("title");
        String file_url = intent.getStringExtra("file");

        // Set up the file to be download
        File baseDir = getApplicationContext().getCacheDir();
        // Files go under the Zalmerix folder in the cache directory, which is created on first
        // use.
        File dirToDownloadScr = new File(baseDir,"Zalmerix");
        // Make sure the target directory for image downloading exists
        if(!dirToDownloadScr.exists()) {
            dirToDownloadScr.mkdirs();
        }
        try {
            ExifInterface exif;
            Bitmap result=null;
            URLConnection conn = new URL(file_url).openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, 4096);
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 takes 2 bytes per pixel instead of 4, halving memory at the cost of the
                // alpha channel.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                result = BitmapFactory.decodeStream(bis, null, opt);
                // The downloaded data could not be decoded as an image
                if(result == null) {
                    return;
                }
                /* Save bitmap to the cache directory */
                File file = new File(dirToDownloadScr, file_url.substring(file_url.lastIndexOf('/')));
                // An existing file is never overwritten, and no location is read from it.
                if(file.exists()) {
                    return;
                }
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    // PNG is lossless, so the quality 100 argument has no effect.
                    result.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Recycling in finally frees the pixel memory even when writing fails; the
                    // bitmap is unusable after this.
                    result.recycle();
                }
                float[] latLong = new float[2];
                exif = new ExifInterface(file.toString());
                // If no GPS tags are found, the array keeps its zeros and both logged values read
                // 0.0.
                exif.getLatLong(latLong);
                Log.i(TAG, "latLong:" + latLong[0] + "->" + latLong[1]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dirToDownloadScr != null || dirToDownloadScr.list() != null || dirToDownloadScr.list().length != 0) {
            dirToDownloadScr.deleteOnExit();
        }
        this.stopSelf();
    }
}
