/*
 * Tests run PermissionUtil against a fresh Robolectric activity, and setUp clears the static state
 * it keeps, so no test sees another's queue or flags. The helpers play the player: answer grants
 * when allowed and calls onRequestPermissionsResult directly, while dialog and click find and
 * press the AlertDialog the util shows. Startup asks for write storage, read storage and phone
 * state one at a time. A for-good denial of either storage permission blocks the game, while phone
 * state is only recorded and skipped.
 */
package com.gallano.comsdk.user;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private Activity activity;
    private ShadowActivity shadow;
    /**
     * Counts success callbacks: a finished check adds exactly one, so a second run within one test
     * expects 2.
     */
    private int successes;

    @Before
    public void setUp() {
        // These statics survive from test to test, so each is reset here. Calling setUp again
        // mid-test, as the optional-permission test does, resets only these fields. Grants on the
        // shared application and the stored always-denied record remain, which mimics a later
        // launch.
        PermissionUtil.actCheckPermissions.clear();
        PermissionUtil.curCheckPermission = "";
        PermissionUtil.isStartCheck = false;
        PermissionUtil.isFinish = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
        UnityPlayer.currentActivity = activity;
        PermissionUtil.context = activity;
    }

    private void start() {
        PermissionUtil.showPermissions(() -> successes++);
    }

    /** The startup check with every permission it asks for already granted; the game checks voice only after it. */
    private void startAllGranted() {
        // RECORD_AUDIO stays ungranted, so the voice tests begin locked.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE);
        start();
    }

    private void answer(String permission, boolean granted) {
        // Granting before the result keeps the shadow's permission state in step with the array
        // the util receives; a denial leaves the permission ungranted. Only
        // PERMISSION_REQUEST_CODE is acted on.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        PermissionUtil.onRequestPermissionsResult(PermissionUtil.PERMISSION_REQUEST_CODE, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private void assertAsked(String permission) {
        // Matching a one-name array checks that each request asks for a single permission.
        assertArrayEquals(new String[]{permission}, shadow.getLastRequestedPermission().requestedPermissions);
    }

    /** The showing dialog, told apart by its buttons' words. */
    private AlertDialog dialog(String positive, String negative) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The showing check keeps an older, dismissed dialog from matching; "" as the negative
        // matches a dialog that sets no negative text.
        assertTrue(dialog.isShowing());
        assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        // Clearing first leaves only the activities this click starts for assertSettingsOpened,
        // and idling the main looper runs what the click posted before the asserts.
        shadow.clearNextStartedActivities();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSettingsOpened() {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void startupAsksMissingPermissionsOneAtATimeThenSucceeds() {
        start();
        // The order is fixed as write storage, then read storage, then phone state, and success
        // fires only after the third answer.
        for (String permission : new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE}) {
            assertAsked(permission);
            assertEquals(0, successes);
            answer(permission, true);
        }
        assertEquals(1, successes);
    }

    @Test
    public void startupWithEverythingGrantedSucceedsAtOnce() {
        startAllGranted();
        assertEquals(1, successes);
        // With nothing missing, no request is made at all and success comes at once, inside
        // showPermissions.
        assertNull(shadow.getLastRequestedPermission());
    }

    @Test
    public void voiceLockFollowsRecordAudio() {
        // The first voice query answers "lock" and requests RECORD_AUDIO without showing a dialog.
        // Once the permission is granted, the query gives "" with no answer delivered, so it reads
        // the live permission state.
        startAllGranted();
        assertEquals("lock", PermissionUtil.getIsVoiceLock());
        assertAsked(RECORD_AUDIO);
        assertNull(ShadowAlertDialog.getLatestDialog());

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertEquals("", PermissionUtil.getIsVoiceLock());
    }

    @Test
    public void voiceDeniedForGoodShowsSettingsDialogWhoseCancelKeepsTheGame() {
        startAllGranted();
        PermissionUtil.getIsVoiceLock();
        // The shadow shows no rationale by default, so this denial counts as for good. The next
        // query asks nothing new (same request object) but shows the settings dialog; cancel
        // dismisses it and leaves the activity running.
        answer(RECORD_AUDIO, false);
        Object request = shadow.getLastRequestedPermission();
        assertEquals("lock", PermissionUtil.getIsVoiceLock());
        assertSame(request, shadow.getLastRequestedPermission());
        AlertDialog dialog = dialog("设置", "取消");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraIsNeverLocked() {
        assertEquals("", PermissionUtil.getIsCameraLock());
    }

    @Test
    public void alertWindowFollowsCanDrawOverlays() {
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtil.isAlertWindowOpen());
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionUtil.isAlertWindowOpen());
    }

    @Test
    public void goSettingViewOpensThisAppsSettingsPage() {
        PermissionUtil.goSettingView();
        assertSettingsOpened();
    }

    @Test
    public void coreDeniedWithRationaleExplainsAndAsksAgain() {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, READ_PHONE_STATE);
        start();
        // The rationale flag makes this denial temporary. A dialog with one confirm button
        // explains, and its click asks for the same permission again as a new request, still with
        // no success.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        answer(WRITE_EXTERNAL_STORAGE, false);
        Object firstRequest = shadow.getLastRequestedPermission();

        click(dialog("确定", ""), DialogInterface.BUTTON_POSITIVE);
        assertAsked(WRITE_EXTERNAL_STORAGE);
        assertNotSame(firstRequest, shadow.getLastRequestedPermission());
        assertEquals(0, successes);
    }

    @Test
    public void coreDeniedForGoodOffersSettingsOrExit() {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, READ_PHONE_STATE);
        start();
        // Without a rationale, a core denial is for good: the settings button opens the app page
        // and the check waits. Denying again brings back the same dialog, whose exit button
        // finishes the activity, and success never fires.
        answer(WRITE_EXTERNAL_STORAGE, false);
        click(dialog("设置", "退出"), DialogInterface.BUTTON_POSITIVE);
        assertSettingsOpened();

        answer(WRITE_EXTERNAL_STORAGE, false);
        click(dialog("设置", "退出"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, successes);
    }

    @Test
    public void optionalDeniedForGoodIsSkippedInLaterRunsUntilGranted() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        start();
        // Phone state is optional: its for-good denial still ends in success and is recorded. The
        // second run skips it without a request, and a later grant clears the record even with no
        // request pending.
        answer(READ_PHONE_STATE, false);
        assertEquals(1, successes);
        assertTrue(PermissionUtil.isRecordAlwayDeniedPermission(READ_PHONE_STATE));

        setUp();
        start();
        assertEquals(2, successes);
        assertNull(shadow.getLastRequestedPermission());

        answer(READ_PHONE_STATE, true);
        assertFalse(PermissionUtil.isRecordAlwayDeniedPermission(READ_PHONE_STATE));
    }

    @Test
    public void resultWithAnotherRequestCodeChangesNothing() {
        start();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PermissionUtil.onRequestPermissionsResult(PermissionUtil.PERMISSION_REQUEST_CODE + 1,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The current permission and all 3 queued entries remain. This shows the queue keeps write
        // storage until its own answer arrives, and that the other request code advanced nothing.
        assertEquals(WRITE_EXTERNAL_STORAGE, PermissionUtil.curCheckPermission);
        assertEquals(3, PermissionUtil.actCheckPermissions.size());
        assertEquals(0, successes);
    }
}
