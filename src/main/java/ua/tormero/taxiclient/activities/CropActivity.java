/*
 * Lets the user pick an avatar from the gallery or take one with the camera, crop it in a
 * CookieCutterImageView and save it as a circular PNG file. onCreate opens a chooser dialog at
 * once. The gallery path and the camera path (after permission checks) start other activities
 * whose results arrive in onActivityResult under request codes 15 and 19, where the image is
 * decoded and shown for cropping. mImageUri links the camera launch to its result and survives
 * recreation through the saved instance state. The Save button runs AsyncTaskGetBase64, which
 * crops, resizes and writes the file through saveFromUri and, on success, sets RESULT_OK and
 * finishes.
 */
package ua.tormero.taxiclient.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adamstyrc.cookiecutter.CookieCutterImageView;
import com.adamstyrc.cookiecutter.ImageUtils;
import com.material.widget.PaperButton;
import com.rey.material.widget.RadioButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.utils.Utils;

public class CropActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Final width and height, in pixels, of the saved avatar. Every crop is resized to 256 by 256
     * before it is written.
     */
    private final int CICLE_IMAGE_WIDTH = 256;
    private final int CICLE_IMAGE_HEIGHT = 256;
    /**
     * Code passed to requestPermissions. onRequestPermissionsResult does not compare against it
     * and rechecks the current grants instead.
     */
    private static final int REQUEST_ID_PERMISSIONS = 2;
    private CookieCutterImageView ivCrop;
    private PaperButton buttonSave;
    private PaperButton buttonCancel;
    private ProgressDialog progressDialog;

    /**
     * Content URI the camera is asked to write its photo into. It is set before the camera
     * launches and read back in onActivityResult.
     */
    private Uri mImageUri;

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        toolbarBackNewSettings(R.id.toolbar);

        context = this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_avatar_save));

        buttonCancel = (PaperButton)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        buttonSave = (PaperButton)findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

        ivCrop = (CookieCutterImageView)findViewById(R.id.ivCookieCutter);

        // The chooser opens immediately, so the crop view stays empty until an image comes back
        // from the gallery or the camera.
        choosseDialog();


    }

    /**
     * The two rows work as a radio group by checking one button and unchecking the other. The
     * dialog cannot be cancelled by back or an outside touch, so the user must press OK or Cancel,
     * and Cancel finishes the activity.
     */
    private void choosseDialog(){

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewInflated = inflater.inflate(R.layout.dialog_choosse_avatar, null, false);

        final RadioButton radioButtonGallery = (RadioButton)viewInflated.findViewById(R.id.radioButtonGallery);
        final RadioButton radioButtonCamera = (RadioButton)viewInflated.findViewById(R.id.radioButtonCamera);

        RelativeLayout relativeLayoutGallery = (RelativeLayout)viewInflated.findViewById(R.id.relativeLayoutGallery);
        RelativeLayout relativeLayoutCamera = (RelativeLayout)viewInflated.findViewById(R.id.relativeLayoutCamera);

        relativeLayoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonGallery.setChecked(true);
                radioButtonCamera.setChecked(false);
            }
        });

        relativeLayoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonCamera.setChecked(true);
                radioButtonGallery.setChecked(false);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        builder.setCancelable(false);
        builder.setView(viewInflated);

        builder.setPositiveButton(R.string.message_read_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The gallery path only checks the storage permission and never requests it. If
                // the permission is not yet granted, the activity finishes with a toast.
                if (radioButtonGallery.isChecked()) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        finish();
                        Toast.makeText(context, context.getResources().getString(R.string.permission_closed_message), Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        choosePhotoFromGallery();
                    }
                }
                // The camera path goes through checkPermissions. That method either launches the
                // camera at once or asks for permissions and continues in
                // onRequestPermissionsResult.
                if (radioButtonCamera.isChecked()) {
                    checkPermissions();
                }
            }
        });

        builder.setNegativeButton(R.string.edit_user_address_rectangle_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonSave:
                // Cropping and saving happen in the task, and the task ends the activity only when
                // the file is written and can be read.
                new AsyncTaskGetBase64().execute();
                break;

            case R.id.buttonCancel:
                finish();
                break;
        }
    }

    private void choosePhotoFromGallery() {
        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 15: gallery pick request code
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo_dialog)), 15);
    }

    /**
     * Writes the bitmap as OTaxi/profile.png under external storage, replacing any earlier file.
     * It is called from the save task's background thread. The result intent carries no data, so
     * the caller must read the file from that fixed path. If the stream cannot be opened, the
     * method returns without setting a result and the activity stays open.
     */
    private void saveFromUri(Bitmap photo){

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/OTaxi");
        // If the folder is missing and cannot be created, opening the stream below throws and the
        // method returns early.
        myDir.mkdirs();
        File fileProfile = new File (myDir, "profile.png");

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(fileProfile);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
            Log.d("OptimalTaxi", "FileNotFoundException (fOut), error = "+e.getMessage());
            return;
        }

        // PNG is lossless, so Android ignores the quality value 85 here.
        photo.compress(Bitmap.CompressFormat.PNG, 85, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("OptimalTaxi", "IOException (fOut.flush()), error = "+e.getMessage());
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("OptimalTaxi", "IOException (fOut.close()), error = "+e.getMessage());
        }
        // A result is set and the activity finished only when the written file can be read back.
        // Otherwise only the progress dialog closes and the user stays on this screen.
        if (fileProfile.canRead()) {
            Intent iAvatar = new Intent();
            setResult(RESULT_OK, iAvatar);
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // gallery pick
            case 15:
                // Any failure while decoding the picked image, including a null data intent,
                // finishes the activity. A cancelled pick reopens the chooser instead.
                if (resultCode == RESULT_OK) {
                    try {
                        Uri uri = data.getData();
                        Point size = ImageUtils.getScreenSize(context);
                        // The image is decoded with the screen width and height as the target
                        // size, not at its stored resolution.
                        Bitmap bmCrop = ImageUtils.decodeUriToScaledBitmap(context, uri, size.x, size.y);
                        ivCrop.invalidate();
                        ivCrop.init();
                        ivCrop.setImageBitmap(bmCrop);
                    } catch (Exception e) {
                        Log.d("OptimalTaxi", "error = " + e.getMessage());
                        finish();
                    }
                } else {
                    choosseDialog();
                }
                break;

            // camera capture
            case 19:
                if (resultCode != RESULT_OK) {
                    choosseDialog();
                } else {

                    // Camera apps given EXTRA_OUTPUT may return no data URI. In that case the URI
                    // created before the launch, still in mImageUri, is used.
                    if (data != null && data.getData() != null) {
                        Log.d("OptimalTaxi", "Intent value:" + data.toString());
                        mImageUri = data.getData();
                    } else {
                        Log.e("Intent is null", "yep it is.");
                        if(mImageUri==null){
                            Log.d("OptimalTaxi", "nullcheck on memberimageuri its null");
                        }else{
                            Log.d("OptimalTaxi", "nullcheckon memberimage"+mImageUri.toString());
                        }
                    }
                    Point size = ImageUtils.getScreenSize(context);
                    Bitmap bmCrop = null;
                    try {
                        // A missing file leaves bmCrop null, so the crop view keeps what it showed
                        // before and the chooser is not reopened.
                        bmCrop = ImageUtils.decodeUriToScaledBitmap(context, mImageUri, size.x, size.y);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bmCrop != null) {
                        ivCrop.invalidate();
                        ivCrop.init();
                        ivCrop.setImageBitmap(bmCrop);
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the activity may be destroyed while the camera app is in front. Without
        // it, the camera result could not locate the photo.
        if(mImageUri!=null) outState.putString("cameraImageUri", mImageUri.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState.containsKey("cameraImageUri")) {
            mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    // Camera and storage permission check
    private void checkPermissions() {
        // permissionLocation holds the CAMERA check. The camera launches only when both camera and
        // storage are granted; otherwise both permissions are requested together and the flow
        // resumes in onRequestPermissionsResult.
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation == PackageManager.PERMISSION_GRANTED && permissionStorage == PackageManager.PERMISSION_GRANTED) {

            PackageManager pm = getPackageManager();
            // Without a camera feature, only a toast is shown and the activity stays open with no
            // image.
            boolean isCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

            if (isCamera) {
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "Title");
                // Inserting an empty row into the external MediaStore images gives a content URI,
                // and the camera app writes the photo there through EXTRA_OUTPUT.
                mImageUri = getContentResolver().insert(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if(mImageUri==null) Log.e("image uri is null","what?");
                else {
                    Log.e("oh nevermind","image uri is NOT null");
                }
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                // 19: camera capture request code
                startActivityForResult(takePhotoIntent, 19);
            } else Toast.makeText(context,context.getResources().getString(R.string.camera_enable_dialog), Toast.LENGTH_LONG).show();
        } else {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The list always holds two entries at this point, so the request is always made.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_PERMISSIONS);
            }
        }
    }

    /**
     * Ignores requestCode and the grant arrays and rechecks the live permission state. When both
     * permissions are granted it repeats the camera launch from checkPermissions; otherwise it
     * shows a toast and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionLocation == PackageManager.PERMISSION_GRANTED && permissionStorage == PackageManager.PERMISSION_GRANTED) {

            PackageManager pm = getPackageManager();
            boolean isCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

            if (isCamera) {
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "Title");
                mImageUri = getContentResolver().insert(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if(mImageUri==null) Log.e("image uri is null","what?");
                else {
                    Log.e("oh nevermind","image uri is NOT null");
                }
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        mImageUri);
                startActivityForResult(takePhotoIntent, 19);

            } else Toast.makeText(context,context.getResources().getString(R.string.camera_enable_dialog), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.permission_closed_message), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Crops in onPreExecute on the main thread, because that step reads the view. It then resizes
     * and writes the file in the background while the non-cancellable progress dialog is shown.
     */
    private class AsyncTaskGetBase64 extends AsyncTask<Void, Void, Void>{

        Bitmap bmTemp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

            try {
                // An IllegalArgumentException from cropping cancels the task before doInBackground
                // runs, so nothing is written and the user can press Save again.
                bmTemp = ImageUtils.getCircularBitmap(ivCrop.getCroppedBitmap());
            }catch (IllegalArgumentException e){
                cancel(true);
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // bmTemp is replaced by its 256 by 256 version before it is written.
            bmTemp = Utils.getResizedBitmap(bmTemp, CICLE_IMAGE_WIDTH, CICLE_IMAGE_HEIGHT);
            saveFromUri(bmTemp);
           return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the dialog whether or not saveFromUri has finished the activity.
            progressDialog.dismiss();
        }
    }
}
