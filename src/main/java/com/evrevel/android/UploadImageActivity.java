/*
 * Lets the user fill up to four image slots, each from a camera capture or a gallery pick, then
 * posts the chosen files with a business name to an upload endpoint. Each select button opens a
 * chooser whose request code names its slot, and onActivityResult writes the resolved file path
 * into that slot's location text view and the file name into the matching name view. The location
 * text views are the only store of chosen paths: the upload click reads them, and the
 * instance-state hooks copy them across recreation. A shared response counter and one progress
 * dialog tie the asynchronous uploads back to a single closing message dialog.
 */
package com.evrevel.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevel.android.helper.ShowAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UploadImageActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Request codes tie a chooser result back to its slot: codes 1 to 4 stand for slots 1 to 4,
	 * and both branches of onActivityResult switch on the same literal values.
	 */
	int REQUEST_CODE1 = 1, REQUEST_CODE2 = 2, REQUEST_CODE3 = 3, REQUEST_CODE4 = 4;
	
	
	/* Image selection textviews */
	TextView imgLoc1, imgLoc2, imgLoc3, imgLoc4,
	img1, img2, img3, img4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default font path used by the Calligraphy wrapper attached in
		// attachBaseContext; it runs before setContentView inflates the layout.
		CalligraphyConfig.initDefault("Lato-Regular.ttf", R.attr.fontPath);
		setContentView(R.layout.activity_upload_image);

		Button selectImgButton1 = (Button) findViewById(R.id.selectImageButton1);
        Button selectImgButton2 = (Button) findViewById(R.id.selectImageButton2);
        Button selectImgButton3 = (Button) findViewById(R.id.selectImageButton3);
        Button selectImgButton4 = (Button) findViewById(R.id.selectImageButton4);
        
        selectImgButton1.setOnClickListener(this);
        selectImgButton2.setOnClickListener(this);
        selectImgButton3.setOnClickListener(this);
        selectImgButton4.setOnClickListener(this);
        
        // Location views hold each slot's full file path, while the name views below show only the
        // last path segment and are made visible when their slot is filled.
        imgLoc1 = ((TextView) findViewById(R.id.imageLocTextView1));
        imgLoc2 = ((TextView) findViewById(R.id.imageLocTextView2));
        imgLoc3 = ((TextView) findViewById(R.id.imageLocTextView3));
        imgLoc4 = ((TextView) findViewById(R.id.imageLocTextView4));

        img1 = (TextView) findViewById(R.id.imageLocView1);
        img2 = (TextView) findViewById(R.id.imageLocView2);
        img3 = (TextView) findViewById(R.id.imageLocView3);
        img4 = (TextView) findViewById(R.id.imageLocView4);
        
		businessNameEditText = (EditText) findViewById(R.id.businessNameEditText);
		
		Button uploadButton = (Button) findViewById(R.id.uploadButton);
		// The upload button shares the same onClick handler as the four select buttons and is told
		// apart by its view id.
		uploadButton.setOnClickListener(this);
		
		// Static field, reassigned on every onCreate; showAlertDialog removes this screen's keys
		// once the result is acknowledged.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	public static SharedPreferences preferences;

	@Override
	public void onClick(View v) {
		
		// Each select button passes its own location and name view pair, and openImageIntent picks
		// the request code from the location view's id.
		switch(v.getId()){
		
		case R.id.selectImageButton1:
			openImageIntent(imgLoc1,img1);
			break;
			
		case R.id.selectImageButton2:
			openImageIntent(imgLoc2,img2);
			break;
			
		case R.id.selectImageButton3:
			openImageIntent(imgLoc3,img3);

			break;
			
		case R.id.selectImageButton4:
			openImageIntent(imgLoc4,img4);
			break;
			
		case R.id.uploadButton:
		 
			if(!businessNameEditText.getText().toString().isEmpty()){
				 companyName = businessNameEditText.getText().toString();
				 
				 // The name and all four paths, empty ones included, are committed synchronously
				 // before the image check, so they are stored even when the toast below stops the
				 // upload; showAlertDialog removes these keys later.
				 preferences.edit().putString("cname", businessNameEditText.getText().toString())
				 .putString("image1", imgLoc1.getText().toString())
				 .putString("image2", imgLoc2.getText().toString())
				 .putString("image3", imgLoc3.getText().toString())
				 .putString("image4", imgLoc4.getText().toString()).commit();
				
				// The upload is refused only when all four slots are empty; one filled slot is
				// enough.
				if(imgLoc1.getText().toString().isEmpty()
						&&imgLoc2.getText().toString().isEmpty()
						&&imgLoc3.getText().toString().isEmpty()
						&&imgLoc4.getText().toString().isEmpty()){
					Toast.makeText(this, "Select atleast one image to upload", Toast.LENGTH_LONG).show();
					 
				}
				else{
					
					// Kept in a field because the response handlers dismiss it; its text is the
					// upload string with "ing.." appended.
					alertDialog = new ShowAlertDialog(this, getString(R.string.upload)+"ing..");
					alertDialog.show(getSupportFragmentManager(), "alert");
					// Paths are gathered in slot order, skipping empty slots, so filled slots 1
					// and 4 give a two-element list.
					List<String> paths = new ArrayList<String>();
					
					if(!imgLoc1.getText().toString().isEmpty()){
						paths.add(imgLoc1.getText().toString());
					}
					if(!imgLoc2.getText().toString().isEmpty()){
						paths.add(imgLoc2.getText().toString());
					}
					if(!imgLoc3.getText().toString().isEmpty()){
						paths.add(imgLoc3.getText().toString());
					}
					if(!imgLoc4.getText().toString().isEmpty()){
						paths.add(imgLoc4.getText().toString());
					}
					uploadImages(paths);
				}
			}
			else{
				Toast.makeText(this, "Please enter business name", Toast.LENGTH_LONG).show();
			}
			
			break;
		
		default:
			
			break;
		}
		
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply the configured font to the views of this
		// screen.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	/**
	 * To open the intent that shows the camera gallery and resource picker
	 * @param textViewToshow
	 */
	
	private void openImageIntent(TextView textView,TextView textViewToshow) { 
        // Camera output goes to a fresh file under a ParFunding directory on external storage,
        // created by mkdirs if absent; the millisecond timestamp in the name, as in
        // img_<millis>.jpg, keeps each capture distinct.
        final File root = new File(Environment.getExternalStorageDirectory()+ File.separator +"ParFunding"+ File.separator);

        root.mkdirs();
        final String fname = "img_"+ System.currentTimeMillis() + ".jpg";
        File sdImageMainDirectory = new File(root, fname);

        // Stored in a field because the camera branch of onActivityResult reads the path from here
        // rather than from the result intent; onSaveInstanceState also keeps it across recreation.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        Log.e("urifromfile", Uri.fromFile(sdImageMainDirectory).toString());
        Log.w("outputfileURI", outputFileUri.toString());
        // Camera. 
        final List<Intent> cameraIntents = new ArrayList<Intent>(); 
        final Intent captureIntent = 
            new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
        final PackageManager packageManager = getPackageManager(); 
        // One explicit copy of the capture intent is made per camera activity found, each pinned
        // to its component and given the same output URI.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0); 
        for(ResolveInfo res : listCam) { 
            final String packageName = res.activityInfo.packageName; 
            final Intent intent = new Intent(captureIntent); 
            
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name)); 
            intent.setPackage(packageName); 
            Log.i("inside intent", outputFileUri.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); 

            cameraIntents.add(intent); 
        } 
        // Filesystem. 
        final Intent galleryIntent = new Intent(); 
        galleryIntent.setType("image/*"); 
        // The GET_CONTENT gallery intent is the chooser's main target and the camera intents are
        // added as extra initial choices, so one dialog offers both sources.
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT); 

        // Chooser of filesystem options. 
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source"); 

        // Add the camera options.     
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{})); 
        // An id other than the four location views falls to default and starts no activity.
        switch(textView.getId()){
        
	        case R.id.imageLocTextView1:
	            
	        	 startActivityForResult(chooserIntent, REQUEST_CODE1);
	        	break;
	        	
	        case R.id.imageLocTextView2:
	            
	       	 	startActivityForResult(chooserIntent, REQUEST_CODE2);
	       	 	break;
	        	
	        case R.id.imageLocTextView3:
	            
	        	startActivityForResult(chooserIntent, REQUEST_CODE3);
	       	 	break;
	        	
	        case R.id.imageLocTextView4:
	            
	        	startActivityForResult(chooserIntent, REQUEST_CODE4);
	       	 	break;
       	
       	default:
             break;
                     
            
        }
		
	}
	
	/**
	 * Where a camera capture is written; null until a chooser has been opened or the value is
	 * restored from saved state.
	 */
	private Uri outputFileUri;
	
	/*
	 *to show progress dialog
	 */
	ShowAlertDialog alertDialog;
	
	/*
	 * used when orientation changes
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only slots whose name view is non-empty are saved, as two parallel lists of names and
		// paths in slot order.
		outState.putParcelable("fileUri", outputFileUri);
        List<String> imageNameList = new ArrayList<String>();
        List<String> imagePathList = new ArrayList<String>();
        if(!img1.getText().toString().isEmpty()){
        	imageNameList.add(img1.getText().toString());
        	imagePathList.add(imgLoc1.getText().toString());
        }
        if(!img2.getText().toString().isEmpty()){
        	imageNameList.add(img2.getText().toString());
        	imagePathList.add(imgLoc2.getText().toString());
        	
        }
        if(!img3.getText().toString().isEmpty()){
        	imageNameList.add(img3.getText().toString());
        	imagePathList.add(imgLoc3.getText().toString());
        	
        }
        if(!img4.getText().toString().isEmpty()){
        	imageNameList.add(img4.getText().toString());
        	imagePathList.add(imgLoc4.getText().toString());
        	
        }
        // The casts hold because both lists were created as ArrayList.
        outState.putStringArrayList("imageNameList", (ArrayList<String>) imageNameList);
        outState.putStringArrayList("imagePathList", (ArrayList<String>) imagePathList);
        
        Log.i("saved", "saved instance");
        super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		outputFileUri = savedInstanceState.getParcelable("fileUri");

        List<String> imageNameList = savedInstanceState.getStringArrayList("imageNameList");
        List<String> imagePathList = savedInstanceState.getStringArrayList("imagePathList");
        
        // Restoring fills slots from the first onward in list order, so saved slots 2 and 4 come
        // back in slots 1 and 2.
        for(int i = 0;i<imageNameList.size();i++){
        	
        	switch(i){
        	
        	case 0:
	        	img1.setText(imageNameList.get(i));
	        	img1.setVisibility(View.VISIBLE);
	        	imgLoc1.setText(imagePathList.get(i));
	        	break;
	        	
	        case 1:
	        	img2.setText(imageNameList.get(i));
	        	img2.setVisibility(View.VISIBLE);
	        	imgLoc2.setText(imagePathList.get(i));
	        	break;
	        	
	        case 2:
	        	img3.setText(imageNameList.get(i));
	        	img3.setVisibility(View.VISIBLE);
	        	imgLoc3.setText(imagePathList.get(i));
	        	break;
	        	
	        case 3:
	        	img4.setText(imageNameList.get(i));
	        	img4.setVisibility(View.VISIBLE);
	        	imgLoc4.setText(imagePathList.get(i));
	        	break;
	        	
	        default:
	        	break;
        	
        	}
        
        }
		Log.i("resume", "resume instance");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        // A non-OK result code, such as a cancelled chooser, or an unknown request code leaves
        // every slot unchanged.
        if(resultCode == RESULT_OK && (requestCode == REQUEST_CODE1||requestCode==REQUEST_CODE2||requestCode==REQUEST_CODE3||requestCode==REQUEST_CODE4)) {  
            final boolean isCamera; 
            // A null result intent, one whose action is ACTION_IMAGE_CAPTURE, or one with neither an
            // action nor data counts as a camera capture. Any other result is treated as a gallery
            // pick.
            if(imageReturnedIntent == null) { 
                isCamera = true;
                Log.i("iscamera", "true");
            } else { 
                final String action = imageReturnedIntent.getAction(); 
                if(action == null) { 
                    isCamera = imageReturnedIntent.getData() == null; 
                } else { 
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE); 
                }
            } 
            Uri selectedImageUri; 
            Log.i("output file uri on activity result", outputFileUri.toString());
            if(isCamera) { 
                // Camera captures use the file prepared in openImageIntent, not the result data.
                selectedImageUri = outputFileUri;
                if(selectedImageUri!=null){
                Log.i("selectedImageURI", selectedImageUri.toString());
                // The literals 1 to 4 match the REQUEST_CODE fields; each case stores the full
                // path in the location view and its last segment, from getFileName, in the name
                // view.
                switch(requestCode){
                case 1:
            	
                	imgLoc1.setText(selectedImageUri.getPath());
	                img1.setText(getFileName(selectedImageUri.getPath()));
	                img1.setVisibility(View.VISIBLE);
                	break;
                	
                case 2:
                	
                	imgLoc2.setText(selectedImageUri.getPath());
	                img2.setText(getFileName(selectedImageUri.getPath()));
	                img2.setVisibility(View.VISIBLE);
                	break;
                	
                case 3:
                	
                	imgLoc3.setText(selectedImageUri.getPath());
	                img3.setText(getFileName(selectedImageUri.getPath()));
	                img3.setVisibility(View.VISIBLE);
                	break;
                	
                case 4:
                	
                	imgLoc4.setText(selectedImageUri.getPath());
	                img4.setText(getFileName(selectedImageUri.getPath()));
	                img4.setVisibility(View.VISIBLE);
                	break;
                	
                	default:
                	break;
                }
               
                }

            } else {
                selectedImageUri = imageReturnedIntent == null ? null : 
                    imageReturnedIntent.getData();
                Log.i("selectedImageURI", selectedImageUri.toString());
                // The returned URI is turned into a file path through the content resolver, since
                // the upload needs a path on disk.
                String pathValue = getRealPathFromURI(selectedImageUri);
                if(pathValue == null){
                	// Neither lookup found a file for this pick, so the slot stays as it was.
                	Toast.makeText(this, "Could not read the selected image", Toast.LENGTH_LONG).show();
                	return;
                }
            	// Same slot mapping as the camera branch, using the resolved path.
            	switch(requestCode){
            	
	            	case 1:
	                	imgLoc1.setText(pathValue);
		                img1.setText(getFileName(pathValue));
		                img1.setVisibility(View.VISIBLE);
	                	break;
	                	
	                case 2:
	                	imgLoc2.setText(pathValue);
		                img2.setText(getFileName(pathValue));
		                img2.setVisibility(View.VISIBLE);
	                	break;
	                	
	                case 3:
	                	imgLoc3.setText(pathValue);
		                img3.setText(getFileName(pathValue));
		                img3.setVisibility(View.VISIBLE);
	                	break;
	                	
	                case 4:
	                	imgLoc4.setText(pathValue);
		                img4.setText(getFileName(pathValue));
		                img4.setVisibility(View.VISIBLE);
	                	break;
	                	default:
                	break;
            	
            	}
            
            } 
        } 
    }
	EditText businessNameEditText;
	/**
	 * Set from the name field when upload is pressed and read when the upload URL is built.
	 */
	String companyName;
	

	/**
	 * Starts one post per path: each step puts that path's file under the "images" key of one
	 * shared params object and posts it, so the number of posts equals paths.size(), which
	 * onSuccess counts against. A missing file throws before its post starts and is only logged.
	 */
	private void uploadImages(List<String> paths){
		
		Log.i("path size", String.valueOf(paths.size()));
		
		RequestParams params = new RequestParams();
		for (int i = 0; i < paths.size(); i++) {
			Log.i("calling upload", String.valueOf(i));
			File myFile = new File(paths.get(i));

			try {
				params.put("images", myFile);
				
				uploadImageAsync(params,paths);
			} catch (FileNotFoundException e) {
				Log.e("FileNotFound", e.toString());
			}

		}
	}
	
	/**
	 * Returns the last "/" segment, so "/storage/ParFunding/img_5.jpg" gives "img_5.jpg"; a name
	 * with no slash comes back unchanged.
	 */
	private String getFileName(String filename){
		
		String []nameArray = filename.split("/");
		if(nameArray!=null){
		int length = nameArray.length;
		Log.i("file name", nameArray[length - 1]);
        return nameArray[length - 1];
		}
		return filename;
	}
	
	/**
	 * Inserts the bitmap into the media store under the title "Title" and returns the string it
	 * gets back, parsed as a URI.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	  return Uri.parse(path);
	}
	
	private Bitmap getBitmap(Uri uri){
		
	    String filePath = getRealPathFromURI(uri);
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // A sample size of 8 decodes at one eighth of each dimension, so a 4000x3000 image becomes
	    // 500x375, keeping memory use small.
	    options.inSampleSize = 8;
	    Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
	    
	    if(bmp==null){
	    	return null;
	    }
	    else{
	    	return bmp;
	    }
	}
	
	
	/**
	 * Same sampled decode as the URI overload, but from a path given directly; null is returned
	 * when decoding fails.
	 */
	private Bitmap getBitmap(String filePath){
		Log.d("bitmap path", filePath);
	    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = 8;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
	  
    if(bmp==null){
    	
    	Log.e("could not get bitmap", filePath);
    	return null;
}
    else{
    		return bmp;
	}
}
	/**
	 * First asks the URI itself for the DATA column. If that yields nothing and the path has a
	 * colon, treats it as a document URI and looks the id up in the external images table.
	 * Returns null when both lookups fail.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = null;
		String []proj={MediaStore.Images.Media.DATA};

		// Get the cursor
		Cursor cursor = getContentResolver().query(contentUri,
				proj, null, null, null);
		// Get the column index of MediaStore.Images.Media.DATA
		
		if(cursor.moveToFirst()){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
		if(path == null && contentUri.getPath().contains(":")){
			// Document URIs carry the media id after the colon; other URIs have no id to look up
			String id = contentUri.getPath().replace("/document/", "").split(":")[1];
			String column[] = {MediaStore.Images.Media.DATA};
			// For example a path of /document/image:42 becomes image:42 once the prefix is
			// removed, and id 42 is matched against _ID in the external images table.
			String sel = MediaStore.Images.Media._ID+"=?";
			final Cursor cursorNew= getContentResolver().query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String [] { id }, null);
			int columnIndex = cursorNew.getColumnIndex(column[0]);
			if (cursorNew.moveToFirst()) {
			    path = cursorNew.getString(columnIndex);
			}
			cursorNew.close();
		}
		Log.d("real path", String.valueOf(path));
		return path;
	}

	private void uploadImageAsync(RequestParams params, final List<String> paths) {

		Log.i("UPLOAD", "CALLED");

		// Registers plain http on port 80 and https on port 443 with the default socket factories,
		// and a new client is built for every post.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		AsyncHttpClient client = new AsyncHttpClient(schemeRegistry);

		// Allows up to 3 retries; the second argument, 300000 ms, is five minutes.
		client.setMaxRetriesAndTimeout(3, 300000);
		
		
		// Spaces in the company name become underscores in the query, so "Acme Co" is sent as
		// "Acme_Co"; other reserved characters are encoded.
		client.post(this, LogInActivity.API_STRING + LogInActivity.UPLOAD + LogInActivity.API_TRUE + "&company=" + Uri.encode(companyName.replace(" ", "_")), params,
				
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						
						Log.i("count", String.valueOf(count));
						// count is shared by every post of this screen; the last expected success,
						// e.g. the third of three when count is 2, dismisses the progress dialog
						// and shows the server's message, while earlier successes only increment
						// count.
						if (count + 1 == paths.size()) {
							alertDialog.dismiss();
							try {

								showAlertDialog(UploadImageActivity.this,
										response.getString("message"));

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						count++;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						
						// A failure with a JSON body dismisses the progress dialog at once and
						// shows the body's message, or a fixed retry text when there is no body.
						alertDialog.dismiss();
						if (errorResponse != null) {

							try {
								showAlertDialog(UploadImageActivity.this,
										errorResponse.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showAlertDialog(UploadImageActivity.this,
									"Something went wrong. Please try again");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
						
						// Called when the failure body is not JSON; the raw response text becomes
						// the dialog message.
						alertDialog.dismiss();
						showAlertDialog(UploadImageActivity.this, responseString);
					}

				});
	}

	/**
	 * Counts successful upload responses; it starts at 0 for each new instance of this screen.
	 */
	int count = 0;
	String TAG = "ImageUpload";

	/**
	 * The dialog is not cancelable, so only "Okay" closes it. That closes this screen and removes
	 * the keys that this screen stored in the default preferences.
	 */
	private void showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					
					

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Finishes the screen, then deletes the five keys that the upload click
						// committed.
						UploadImageActivity.this.finish();
						preferences.edit().remove("cname").remove("image1").remove("image2")
								.remove("image3").remove("image4").commit();
					}
				});
		
		
		Log.i("builder", "dialog");
		AlertDialog alert = builder.create();
		alert.show();
	}
}
