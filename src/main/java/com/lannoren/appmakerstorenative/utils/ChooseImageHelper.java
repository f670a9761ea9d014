/*
 * Lets the user pick an image from the camera or the gallery and turns the outcome into a file
 * path. selectImage shows a three-item dialog and starts the matching activity through the
 * fragment if one was given, else through the activity. The host must then pass the request code
 * and data from its own onActivityResult to this helper's onActivityResult. For the camera the
 * output path is chosen before launch and kept in this object, so the same instance must handle
 * the result.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.R;

import java.io.File;

public class ChooseImageHelper
{
	public static final String JPG = ".jpg";
	/**
	 * These codes tell the two results apart in onActivityResult; they must differ from other
	 * request codes the host fragment or activity uses.
	 */
	private static final int REQUEST_CAMERA = 111;
	private static final int REQUEST_GALLERY = 112;  

	public enum TakeImage {
		photo, gallery, cancel
	};
	
	private Fragment fragment;
	private Activity activity;
	private String imagePath;

	public ChooseImageHelper(Fragment fragment)
	{
		this.fragment = fragment;
		// The activity is taken once here; if the fragment isn't attached yet it is null, and then
		// selectImage shows nothing and onActivityResult returns null.
		this.activity = fragment.getActivity();
	}
	
	public ChooseImageHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void selectImage()
	{
		if (activity != null) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getResources().getString(R.string.select_file));
			
			// The tapped index is matched to the TakeImage ordinal, so the take_image_helper array
			// must list camera, gallery and cancel in that order.
			builder.setItems(activity.getResources().getStringArray(R.array.take_image_helper),  new DialogInterface.OnClickListener()
		    {
		        @Override
		        public void onClick(DialogInterface dialog, final int id)
		        {
		        	// Camera
		            if (id == TakeImage.photo.ordinal()) {
		            	String pathToCache;
		            	boolean isExternalStorageMounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		            	
		            	if (isExternalStorageMounted) {
		            		pathToCache = String.valueOf(activity.getExternalCacheDir()); 
		            	} else {
		            		pathToCache = String.valueOf(activity.getCacheDir());            		
		            	}
		            	
		                // Named by the current time in milliseconds plus .jpg, so each capture
		                // writes a new file unless two start in the same millisecond.
		                File file = new File(pathToCache + File.separator + System.currentTimeMillis() + JPG);
		                
		                imagePath = file.getAbsolutePath();
		                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		                
		            	openStartActivityForResult(intent, REQUEST_CAMERA);
		            }
		            // Gallery
		            else if (id == TakeImage.gallery.ordinal()) {
		                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                openStartActivityForResult(intent, REQUEST_GALLERY);
		            }
		            // Cancel
		            else if (id == TakeImage.cancel.ordinal()) {	                
		                dialog.dismiss();
		            }
		        }
		    });
		    builder.show();
		}
	}
	
	private void openStartActivityForResult(Intent intent, int requestCode)
	{
        // Starting through the fragment sends the result to the fragment's onActivityResult rather
        // than the activity's.
        if (fragment != null) {
        	fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
        	activity.startActivityForResult(intent, requestCode);
        }
	}
	
	public String onActivityResult(int requestCode, Intent data)
	{
		if (activity == null) {
			return null;
		}
		
	    Cursor cursor = null;
	    
		try {
		    switch (requestCode) {
		    	case REQUEST_CAMERA:	    		
		    		// Returns the path set before the camera started; no result code reaches this
		    		// method, so the caller must check that the capture succeeded.
		    		return imagePath;
		    	case REQUEST_GALLERY:		    		
			    	if (data != null) {
			            Uri selectedImage = data.getData();
			
			            String[] filePath = { MediaStore.Images.Media.DATA };
			            // Asks the content resolver for the DATA column of the picked item, which
			            // holds its file path.
			            cursor = activity.getContentResolver().query(selectedImage, filePath, null, null, null);
			            
			            if (cursor.moveToFirst()) {	            	
				            return cursor.getString(cursor.getColumnIndex(filePath[0]));
			            }
			    	}
			    	
			    	return null;			
		    }
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after every return in the try block, closing the gallery cursor.
			if (cursor != null)
				cursor.close();
		}
			
		// Reached only for request codes other than the two handled above.
		return null;
	}
}
