/*
 * The tests drive the avatar, photo and gallery flows through the dialogs and activity starts the
 * app makes, answering each start by hand. pick registers image bytes under a content Uri and
 * returns that Uri as the picker's result. crop runs CropImage on the app's own request and passes
 * its result back. ShadowBitmapFactory.setAllowInvalidImageData(false) makes non-image bytes
 * really fail to decode, so the failure paths can be reached.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.extension.cropImage.CropImage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (avatar), 6 (photo) and 7 (save to gallery). */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends LaunchedApp {

    private void pick(ShadowActivity.IntentForResult picker, String name, byte[] image) {
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // Registered so that reading this Uri through the content resolver yields the given bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadow().receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void crop(ShadowActivity.IntentForResult cropRequest) {
        // setup runs the whole start-up; since CropImage finishes inside onCreate, its result is
        // already set when setup returns.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, cropRequest.intent).setup().get();
        // Passes CropImage's result back to the app as if the system had delivered it for that
        // request.
        shadow().receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    @Test
    public void pickedAvatarIsCroppedSavedAsMyIconAndReported() {
        call("ChooseFace", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photos", String.valueOf(shadowOf(dialog).getItems()[0]));
        // Item 0 opens a GET_CONTENT picker.
        shadowOf(dialog).clickOnItem(0);
        ShadowActivity.IntentForResult picker = shadow().getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A 400x200 image is returned as the pick.
        pick(picker, "1", png(400, 200));

        // After a pick, the app asks CropImage to crop the file.
        ShadowActivity.IntentForResult cropRequest = shadow().getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), cropRequest.intent.getComponent().getClassName());
        crop(cropRequest);
        // The avatar is saved in the files dir as MyIcon.png at 300x300, and event 1 is sent once.
        Bitmap icon = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "MyIcon.png").getPath());
        assertEquals(300, icon.getWidth());
        assertEquals(300, icon.getHeight());
        assertEquals(1, events(1).size());

        ShadowBitmapFactory.setAllowInvalidImageData(false);
        call("ChooseFace", "{}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick(shadow().getNextStartedActivityForResult(), "4", "not an image".getBytes());
        cropRequest = shadow().getNextStartedActivityForResult();
        // The crop is skipped and an OK result is faked with the same path, so the app itself must
        // reject the unreadable file: no second event 1, and MyIcon.png keeps its earlier
        // 300-pixel image.
        shadow().receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent().putExtra("image-path", cropRequest.intent.getStringExtra("image-path")));
        idle();
        assertEquals(1, events(1).size());
        assertEquals(300, BitmapFactory.decodeFile(new File(activity.getFilesDir(), "MyIcon.png").getPath()).getWidth());
    }

    @Test
    public void cameraAsksForItsPermissionFirstThenShootsIntoTheSharedTempFile() {
        call("ChooseFace", "{}");
        // Item 1 chooses the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Without the permission, the recorded start carries CAMERA_REQUEST_CODE and the last
        // permission request names only CAMERA, so no camera intent goes out.
        assertEquals(AWActivity.CAMERA_REQUEST_CODE, shadow().getNextStartedActivityForResult().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow().getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("ChooseFace", "{}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadow().getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Once granted, the capture intent writes to a FileProvider Uri for temp.jpg in the files
        // dir.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.tpgold.master.skin.provider/files/temp.jpg", output.toString());

        // A cancelled capture starts nothing further, not even a crop.
        shadow().receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow().getNextStartedActivityForResult());
    }

    @Test
    public void cropImageCropsAroundTheCentreAndCancelsOnAnUnreadableImage() throws Exception {
        // PNG bytes under a .jpg name; decodeFile reads the content, not the extension.
        File image = new File(activity.getFilesDir(), "wide.jpg");
        Files.write(image.toPath(), png(400, 200));
        Intent intent = new Intent(activity, CropImage.class).putExtra("image-path", image.getPath())
                .putExtra("aspectX", 3).putExtra("aspectY", 3);
        // A 400x200 image at 3:3 comes back as a centred 200x200 crop over the same file.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(image.getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The same intent pointed at a file that does not exist ends with RESULT_CANCELED.
        intent.putExtra("image-path", new File(activity.getFilesDir(), "none.jpg").getPath());
        cropper = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
    }

    @Test
    public void pickedPhotoIsDownsampledSavedAndNamedToLua() {
        call("ToSelectPhoto", "{}");
        // A 2600x1500 pick is saved under the name sent in event 4's picName, at 1300 wide, half
        // the original.
        pick(shadow().getNextStartedActivityForResult(), "2", png(2600, 1500));
        String name = events(4).get(0).get("picName").getAsString();
        assertTrue(name.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), name).getPath());
        assertEquals(1300, saved.getWidth());

        ShadowBitmapFactory.setAllowInvalidImageData(false);
        call("ToSelectPhoto", "{}");
        // An unreadable pick still sends event 4, with an empty picName.
        pick(shadow().getNextStartedActivityForResult(), "3", "not an image".getBytes());
        assertEquals("", events(4).get(1).get("picName").getAsString());
    }

    @Test
    public void saveToGalleryAsksForStorageFirstAndToastsAMissingFile() throws Exception {
        File image = new File(activity.getFilesDir(), "qr.png");
        Files.write(image.toPath(), png(20, 20));
        // Without storage permission the app requests it under code 100 and shows no toast.
        call("SaveImageToGallery", "{\"img\":\"" + image.getPath() + "\"}");
        assertEquals(100, shadow().getLastRequestedPermission().requestCode);
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions granted, a path to a file that does not exist shows the
        // failure toast.
        call("SaveImageToGallery", "{\"img\":\"" + image.getPath() + "x\"}");
        assertEquals("Failed to save QR code", ShadowToast.getTextOfLatestToast());
    }
}
