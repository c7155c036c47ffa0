package com.evrevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadImageActivityTest {

    /** The device's media store: answers the DATA column of one image. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before each gallery pick; null makes the DATA cell null, which the test
         * uses to make the activity fail to read the image.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection and selection: every query returns one row with only the
         * DATA column holding the current path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Insert, delete and update are inert; the test only needs queries answered.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Rebuilt in setUp for every test.
     */
    UploadImageActivity activity;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        // Reaching the screen by clicks means UploadImageActivity gets the intent ApplyActivity
        // really sends.
        LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
        login.findViewById(R.id.applyButton).performClick();
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        apply.findViewById(R.id.uploadPicButton).performClick();
        Intent intent = shadowOf(apply).getNextStartedActivity();
        activity = Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a slot's button and answers the chooser with that result. */
    ShadowActivity.IntentForResult choose(int button, Intent result) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the request's own code, so the activity sees which slot asked; a
        // null result stands for a capture with no returned data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request;
    }

    @Test
    public void uploadsChosenImagesForTheBusiness() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeded so the end of the test can show the upload clears only its own keys and keeps
        // userId.
        preferences.edit().putString("userId", "acme").commit();
        activity.findViewById(R.id.uploadButton).performClick();
        assertEquals("Please enter business name", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.businessNameEditText)).setText("Acme & Co");
        activity.findViewById(R.id.uploadButton).performClick();
        assertEquals("Select atleast one image to upload", ShadowToast.getTextOfLatestToast());

        // No camera runs, so the slot keeps the path the activity chose beforehand, and the test
        // writes three bytes there to give the upload content.
        ShadowActivity.IntentForResult camera = choose(R.id.selectImageButton1, null);
        assertEquals(1, camera.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, camera.intent.getAction());
        String cameraPath = text(R.id.imageLocTextView1);
        assertEquals(new File(cameraPath).getName(), text(R.id.imageLocView1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLocView1).getVisibility());
        Files.write(new File(cameraPath).toPath(), new byte[] {1, 2, 3});

        File picked = File.createTempFile("receipt", ".png");
        Files.write(picked.toPath(), new byte[] {4, 5, 6});
        MediaProvider.path = picked.getPath();
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaProvider.class));
        ShadowActivity.IntentForResult gallery = choose(R.id.selectImageButton3,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        assertEquals(3, gallery.requestCode);
        assertEquals(picked.getPath(), text(R.id.imageLocTextView3));
        assertEquals(picked.getName(), text(R.id.imageLocView3));
        // Slot 2 is still empty, so a pick fills only the slot whose button was tapped.
        assertEquals("", text(R.id.imageLocTextView2));

        // An intent without data is also treated as a capture, and assertNotEquals shows it gets a
        // new path rather than reusing slot 1's.
        choose(R.id.selectImageButton2, new Intent());
        String capturedPath = text(R.id.imageLocTextView2);
        assertNotEquals(cameraPath, capturedPath);
        assertEquals(new File(capturedPath).getName(), text(R.id.imageLocView2));
        Files.write(new File(capturedPath).toPath(), new byte[] {7, 8});

        // With a null path the lookup yields no file, so the activity shows a toast and slot 4
        // stays empty.
        MediaProvider.path = null;
        choose(R.id.selectImageButton4, new Intent().setData(Uri.parse("content://media/external/images/media/43")));
        assertEquals("Could not read the selected image", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.imageLocTextView4));

        activity.findViewById(R.id.uploadButton).performClick();
        // A progress dialog is the latest alert dialog while the upload runs; waiting until that
        // changes means the result dialog is up.
        Portal.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Example: the business name Acme & Co is stored on the server as Acme_&_Co, with spaces
        // turned into underscores.
        List<String> files = Portal.server.uploads.get("Acme_&_Co");
        // Three files: slots 1, 2 and 3; slot 4 failed and was not sent.
        assertEquals(3, files.size());
        assertTrue(files.contains(picked.getName()));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(result).getMessage().toString().endsWith(" for Acme & Co"));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click so the finishing and the preference changes
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The business name and image slot keys are removed after the upload while the signed-in
        // userId stays.
        assertFalse(preferences.contains("cname"));
        assertFalse(preferences.contains("image1"));
        assertEquals("acme", preferences.getString("userId", ""));
    }
}
