/*
 * The activity is stored as UnityPlayer.currentActivity before any plug-in call. Then the startup
 * check begins, and the loop grants each request it makes until the success callback sets
 * permissionsDone. Only after that come the voice, camera and overlay queries and one order
 * through SDKImplementIAP. The pay answer for that order shows in the log, which ShadowLog streams
 * to standard output.
 */
package com.gallano.comsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.gallano.comsdk.user.PermissionUtil;
import com.gallano.comsdk.user.SDKImplementIAP;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The example: plays the Unity game's part (sets the activity, calls the plug-in, hands the
 * permission answers back as the game's activity does) with a player who allows every request.
 * Not a test: `mvn test` leaves it out; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Set only by the success callback; the loop below keeps answering requests while it is false.
     */
    private boolean permissionsDone;

    /** The game's activity: hands Android's permission answers to the plug-in. */
    public static class GameActivity extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Without this override, the answers Robolectric delivers would stop at the activity
            // and the check would never move on to its next permission.
            PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ShadowActivity shadow = shadowOf(activity);

        PermissionUtil.showPermissions(() -> {
            permissionsDone = true;
            System.out.println("game: permission check succeeded");
        });
        while (!permissionsDone) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            System.out.println("game: player allows " + Arrays.toString(request.requestedPermissions));
            // Granting on the shadow application makes later permission checks see the grant; the
            // result array alone changes no granted state.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // The next started activity is the permission request intent Robolectric recorded.
            // Answering it with these extras reaches GameActivity.onRequestPermissionsResult,
            // which hands the names and results to the plug-in.
            shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }

        // The quotes make an empty answer visible in the printout.
        System.out.println("game: getIsVoiceLock() = \"" + PermissionUtil.getIsVoiceLock() + "\"");
        System.out.println("game: getIsCameraLock() = \"" + PermissionUtil.getIsCameraLock() + "\"");
        System.out.println("game: isAlertWindowOpen() = " + PermissionUtil.isAlertWindowOpen());

        new SDKImplementIAP().payForProduct(JSONObject.parseObject("{\"Product_IAPId\":\"gem_60\","
                + "\"Product_Name\":\"60 Gems\",\"Total_Fee\":6,\"Product_Count\":60,\"Server_Id\":\"s1\","
                + "\"Server_Name\":\"East\",\"Role_Id\":\"r9\",\"Role_Name\":\"Hero\",\"Role_Level\":12,"
                + "\"Order_Id\":\"ord-77\"}"));
    }
}
