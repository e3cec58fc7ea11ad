/*
 * Lets a fragment obtain a picture. openChooser lists DIALOG_OPTIONS, and its first three entries
 * start a gallery pick, a camera capture into the given file, or the remove callback. Results come
 * back to the fragment's onActivityResult with request code 1000 for the gallery and 1001 for the
 * camera.
 */
package com.pellevel.utils.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

public class ImageSelectorFragment extends ImageSelector{
	  
	
    public static void openChooser(final Fragment fragment, final File file, final RemoveListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Select Picture");
        builder.setItems(DIALOG_OPTIONS, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0)
                	openGallary(fragment);
                else if (item == 1)
                	openCamera(fragment,file);
                else if (item == 2 && listener!=null)
                    listener.onRemove();
            }
        });
        builder.create().show();
    }

    public static void openGallary(final Fragment fragment){
            Intent gallery = new Intent();
            gallery.setType("image/*");
            gallery.setAction(Intent.ACTION_GET_CONTENT);
            fragment.startActivityForResult(Intent.createChooser(gallery, "Select Picture"),1000);
    }

    public static void openCamera(final Fragment fragment, final File file){
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full photo to this file instead of returning
        // a thumbnail.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(camera, 1001);
    }

}
