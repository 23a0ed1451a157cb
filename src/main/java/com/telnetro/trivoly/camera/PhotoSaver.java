package com.telnetro.trivoly.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.telnetro.trivoly.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the JPEG bytes to public Pictures storage and then has the media scanner index the file.
 */
class PhotoSaver implements Camera.PictureCallback
{
    final CameraActivity activity;

    PhotoSaver(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        Log.i("CameraActivity", "Picture taken");
        // Without storage permission the shot is dropped after a short message.
        if(!activity.storagePermitted)
        {
            Toast.makeText(activity, R.string.marshmallow_storage_save_error, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // location to our photo file is here
            File pictureFile = CameraActivity.createImageFile(activity);
            // A null file means the directory could not be created, and the picture is lost.
            if (pictureFile == null)
            {
                Toast.makeText(activity, R.string.marshmallow_storage_save_error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The stream is closed also when write or flush throws.
                try (FileOutputStream fos = new FileOutputStream(pictureFile))
                {
                    fos.write(data);
                    fos.flush();
                    // The orientation is read from the file after it has been written
                    ExifInterface exifInterface = new ExifInterface(pictureFile.getAbsolutePath());
                    // Defaults to 1, the normal orientation, when the file has no orientation tag;
                    // the values are only logged.
                    int photoOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    int currentOrientation = windowManager.getDefaultDisplay().getRotation();
                    Log.v("CameraActivity", "Picture orientation: " + photoOrientation + ", screen rotation: " + currentOrientation);
                    // The scan result later shows the photo as the thumbnail.
                    activity.scanMediaFile(pictureFile.getAbsolutePath());
                }
                // Also catches FileNotFoundException when the file cannot be opened.
                catch (IOException e)
                {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.marshmallow_storage_save_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
