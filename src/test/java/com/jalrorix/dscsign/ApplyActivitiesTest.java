/*
 * Robolectric tests for the three application wizards and for SubmitDSC. Each wizard is walked
 * through its three form steps. The document picker and the camera are answered with temporary
 * files whose contents are marker strings. After submitting, the test reads the uploads folder the
 * stub server wrote, checking that every marker landed under the right document name. Several
 * tests recreate the activity while the camera is in front and deliver the result to the new
 * instance. Before each test, camera permission is granted and the FileProvider root cache is
 * cleared. The last test calls SubmitDSC directly to check which provider name goes to which
 * endpoint.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The three application wizards: four steps, four documents from the picker or the camera, one upload. */
@RunWith(RobolectricTestRunner.class)
public class ApplyActivitiesTest {

    @Before
    public void server() {
        StubServer.ensureRunning();
        // Camera permission is granted up front, since the camera helpers expect the capture
        // intent straight after the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Before
    public void forgetTheLastTestsFolders() throws Exception {
        // FileProvider caches its roots for the process; each Robolectric test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Fills steps one to three with valid values, pressing each Next button, and ends with step
     * four visible. Tests run it again on a rebuilt screen to reach step four before attaching the
     * remaining documents.
     */
    private static void fillSteps(Activity screen, String mobile) {
        Ui.type(screen.findViewById(R.id.etPan), "ABCDE1234F");
        Ui.type(screen.findViewById(R.id.etAadhaar), "123412341234");
        Ui.tap(screen.findViewById(R.id.btnNext1));
        Ui.type(screen.findViewById(R.id.etEmail), "applicant@example.com");
        Ui.type(screen.findViewById(R.id.etAddress), "Puintala, Bargarh");
        Ui.type(screen.findViewById(R.id.etPin), "768028");
        Ui.tap(screen.findViewById(R.id.btnNext2));
        Ui.type(screen.findViewById(R.id.etName), "Applicant " + mobile);
        Ui.type(screen.findViewById(R.id.etMobile), mobile);
        Ui.type(screen.findViewById(R.id.etAccount), "1234567890");
        Ui.type(screen.findViewById(R.id.etIfsc), "SBIN0000001");
        Ui.tap(screen.findViewById(R.id.btnNext3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step4Container).getVisibility());
    }

    /** Answers the document picker with a file the test makes. */
    private static void pick(Activity screen, int button, String content) throws Exception {
        Ui.tap(screen.findViewById(button));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        // The picker must offer exactly images and PDFs, in that order.
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, asked.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        File doc = File.createTempFile("doc", ".jpg");
        // The file's content is the marker that assertDocuments later compares with the server's
        // copy.
        Files.write(doc.toPath(), content.getBytes());
        // The result is fed back as if the picker returned a file Uri. Idling the looper then runs
        // the screen's result handling, which shows the toast.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File Attached", Ui.toast());
    }

    /** Answers the camera: the picture goes into the file the app named. */
    private static void shoot(Activity screen, int button, String content) throws Exception {
        // The capture result carries no data intent, because the picture has already been written
        // to the output file by camera.
        shadowOf(screen).receiveResult(camera(screen, button, content).intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File Attached", Ui.toast());
    }

    /** As shoot, but the screen is rebuilt (a rotation) while the camera app is in front; returns the new screen. */
    private static <T extends ComponentActivity> T shootWhileRebuilt(ActivityController<T> controller, int button, String content) throws Exception {
        ShadowActivity.IntentForResult asked = camera(controller.get(), button, content);
        // Clearing the toasts first makes sure the assertion below sees a toast raised after the
        // rebuild, not the one from an earlier attachment.
        ShadowToast.reset();
        // recreate destroys and rebuilds the activity through the same controller, as a rotation
        // does.
        T screen = controller.recreate().get();
        // The result is dispatched through the new instance's ActivityResultRegistry with the
        // original request code. This only reaches a handler if the rebuilt screen registered its
        // launcher again and restored the pending request.
        screen.getActivityResultRegistry().dispatchResult(asked.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File Attached", Ui.toast());
        return screen;
    }

    private static ShadowActivity.IntentForResult camera(Activity screen, int button, String content) throws Exception {
        Ui.tap(screen.findViewById(button));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The output Uri must come from the app's FileProvider authority.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jalrorix.dscsign.fileprovider", output.getAuthority());
        // The Uri is not mapped back to a path here. Instead, the most recently modified file in
        // the app's external Pictures folder is taken as the one the app just made; with >=, a tie
        // goes to the file listed later. If the folder is empty, newest stays null and the write
        // below throws.
        File newest = null;
        for (File f : screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        }
        // Writing the marker stands in for the camera app filling the file.
        Files.write(newest.toPath(), content.getBytes());
        return asked;
    }

    /** Submits and returns the folder the server stored the four documents in. */
    private static File submit(Activity screen, int submitButton, String provider, String mobile) {
        Ui.tap(screen.findViewById(submitButton));
        // The screen finishes once the upload succeeds, so this waits for the server's reply.
        StubServer.await(screen::isFinishing);
        assertEquals("Application Submitted Successfully", Ui.toast());
        // The server names each folder by provider, mobile and a further suffix. Because each test
        // uses its own mobile, exactly one folder should match.
        File[] stored = new File(StubServer.OUT, "uploads").listFiles((d, name) -> name.startsWith(provider + "-" + mobile + "-"));
        assertEquals(1, stored.length);
        return stored[0];
    }

    /**
     * Each document is stored under a fixed file name, so matching contents show that every attach
     * button filled its own slot.
     */
    private static void assertDocuments(File folder, String pan, String front, String back, String photo) throws Exception {
        assertEquals(pan, Files.readString(new File(folder, "pan_file.jpg").toPath()));
        assertEquals(front, Files.readString(new File(folder, "aadhaar_front.jpg").toPath()));
        assertEquals(back, Files.readString(new File(folder, "aadhaar_back.jpg").toPath()));
        assertEquals(photo, Files.readString(new File(folder, "photo_file.jpg").toPath()));
    }

    @Test
    public void ncodeApplicationIsUploadedWithItsFourDocuments() throws Exception {
        String mobile = Ui.freshMobile();
        ActivityController<NcodeActivity> controller = Robolectric.buildActivity(NcodeActivity.class).setup();
        fillSteps(controller.get(), mobile);
        pick(controller.get(), R.id.btnSelectPan, "pan");
        // rebuilt while the camera is in front: the photo and the PAN stay attached
        NcodeActivity screen = shootWhileRebuilt(controller, R.id.btnTakeAadhaarFront, "front");
        fillSteps(screen, mobile);
        pick(screen, R.id.btnSelectAadhaarBack, "back");
        shoot(screen, R.id.btnTakePhoto, "photo");
        assertDocuments(submit(screen, R.id.btnSubmitNcode, "ncode", mobile), "pan", "front", "back", "photo");
        // After an upload, the status check for that mobile reports the application as pending.
        assertEquals("pending", RetrofitClient.getClient().create(ApiService.class).checkStatus(mobile).execute().body().getApplicationStatus());
    }

    @Test
    public void emudraApplicationIsUploadedWithItsFourDocuments() throws Exception {
        String mobile = Ui.freshMobile();
        ActivityController<EmudraActivity> controller = Robolectric.buildActivity(EmudraActivity.class).setup();
        fillSteps(controller.get(), mobile);
        shoot(controller.get(), R.id.btnTakePan, "pan");
        pick(controller.get(), R.id.btnSelectAadhaar, "front");
        // Here the rebuild happens on the Aadhaar back capture, after the PAN photo and the picked
        // front are already attached.
        EmudraActivity screen = shootWhileRebuilt(controller, R.id.btnTakeAadhaarBack, "back");
        fillSteps(screen, mobile);
        pick(screen, R.id.btnSelectPhoto, "photo");
        assertDocuments(submit(screen, R.id.btnSubmitEmudra, "emudra", mobile), "pan", "front", "back", "photo");
    }

    @Test
    public void idSignScreenServesTheBrandItIsOpenedFor() throws Exception {
        String mobile = Ui.freshMobile();
        // The brand extra drives the title, shown upper-cased after "Apply for ", the banner
        // drawable and the provider prefix of the upload folder.
        ActivityController<IdSignActivity> controller = Robolectric.buildActivity(IdSignActivity.class,
                new Intent().putExtra("mobile", mobile).putExtra("brand", "Pantagon Sign")).setup();
        IdSignActivity screen = controller.get();
        assertEquals("Apply for PANTAGON SIGN", Ui.text(screen.findViewById(R.id.idsignTitle)));
        assertEquals(R.drawable.banner_dsign, shadowOf(((ImageView) screen.findViewById(R.id.bannerIdsign)).getDrawable()).getCreatedFromResId());
        fillSteps(screen, mobile);
        pick(screen, R.id.btnSelectPan, "pan");
        pick(screen, R.id.btnSelectAadhaarFront, "front");
        pick(screen, R.id.btnSelectAadhaarBack, "back");
        screen = shootWhileRebuilt(controller, R.id.btnTakePhoto, "photo");
        fillSteps(screen, mobile);
        assertDocuments(submit(screen, R.id.btnSubmitIdSign, "pantagon", mobile), "pan", "front", "back", "photo");
    }

    @Test
    public void stepsAreValidatedAndBackWalksThemDown() throws Exception {
        NcodeActivity screen = Robolectric.buildActivity(NcodeActivity.class).setup().get();
        Ui.type(screen.findViewById(R.id.etPan), "ABCDE1234F");
        // With the Aadhaar field empty, Next marks that field "Required" and stays on step one.
        Ui.tap(screen.findViewById(R.id.btnNext1));
        assertEquals("Required", ((TextView) screen.findViewById(R.id.etAadhaar)).getError().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step1Container).getVisibility());

        Ui.type(screen.findViewById(R.id.etAadhaar), "123412341234");
        Ui.tap(screen.findViewById(R.id.btnNext1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step2Container).getVisibility());
        // Back on step two returns to step one without finishing. Back on step one finishes the
        // screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step1Container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.step2Container).getVisibility());
        assertFalse(screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());

        // the last step asks for the documents in order, the first missing one named
        EmudraActivity emudra = Robolectric.buildActivity(EmudraActivity.class).setup().get();
        fillSteps(emudra, Ui.freshMobile());
        pick(emudra, R.id.btnSelectPan, "pan");
        // With only the PAN attached, submit names the first missing document, the Aadhaar front,
        // in a toast and keeps the screen open.
        Ui.tap(emudra.findViewById(R.id.btnSubmitEmudra));
        assertEquals("Upload Aadhaar Front", Ui.toast());
        assertFalse(emudra.isFinishing());
    }

    @Test
    public void submitChoosesTheEndpointByProviderAndIgnoresAnUnknownOne() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File doc = File.createTempFile("doc", ".jpg");
        Files.write(doc.toPath(), "x".getBytes());
        // Each row pairs the provider name passed to SubmitDSC with the folder prefix its endpoint
        // writes; the multi-word name ends up as a single-word prefix.
        String[][] routes = {{"VSIGN", "vsign"}, {"NCODE", "ncode"}, {"EMUDRA", "emudra"}, {"IDSIGN", "idsign"},
                {"XTRATRUST", "xtratrust"}, {"PANTAGON SIGN", "pantagon"}};
        for (String[] route : routes) {
            String mobile = Ui.freshMobile();
            AtomicReference<Boolean> result = new AtomicReference<>();
            // The seven text fields are empty and the same temporary file serves as all four
            // documents. The callback records the Boolean result.
            SubmitDSC.submitApplication(host, route[0], "N", mobile, "", "", "", "", "", "", "", doc, doc, doc, doc, result::set);
            StubServer.await(() -> result.get() != null);
            assertTrue(route[0], result.get());
            assertEquals(route[0], 1, new File(StubServer.OUT, "uploads").list((d, name) -> name.startsWith(route[1] + "-" + mobile + "-")).length);
        }

        // a missing document: the server refuses, the caller hears "failed"
        AtomicReference<Boolean> refused = new AtomicReference<>();
        // A null photo gets the upload refused: the callback receives false and a toast says
        // "Upload Failed".
        SubmitDSC.submitApplication(host, "NCODE", "N", Ui.freshMobile(), "", "", "", "", "", "", "", doc, doc, doc, null, refused::set);
        StubServer.await(() -> refused.get() != null);
        assertFalse(refused.get());
        assertEquals("Upload Failed", Ui.toast());

        AtomicReference<Boolean> unknown = new AtomicReference<>();
        SubmitDSC.submitApplication(host, "OTHER", "N", Ui.freshMobile(), "", "", "", "", "", "", "", doc, doc, doc, doc, unknown::set);
        // An unknown provider never reaches the callback. The test sleeps half a second and idles
        // the looper so that any late reply would have run before the check for null.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, unknown.get());
    }
}
