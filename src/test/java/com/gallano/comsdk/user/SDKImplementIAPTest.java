/*
 * Tests that SDKImplementIAP turns each order key into the pay request and receives the SDK's
 * answer, by reading what pay logged under the MCSDK tag.
 */
package com.gallano.comsdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKImplementIAPTest {
    /**
     * Total_Fee 6 and Role_Level 12 are JSON numbers, yet they reach the request as productPrice=6
     * and roleLevel=12.
     */
    private static final String ORDER = "{\"Product_IAPId\":\"gem_60\",\"Product_Name\":\"60 Gems\","
            + "\"Total_Fee\":6,\"Product_Count\":60,\"Server_Id\":\"s1\",\"Server_Name\":\"East\","
            + "\"Role_Id\":\"r9\",\"Role_Name\":\"Hero\",\"Role_Level\":12,\"Order_Id\":\"ord-77\"}";

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void payForProductHandsEveryValueToPayAndGetsUnpaid() {
        new SDKImplementIAP().payForProduct(JSONObject.parseObject(ORDER));

        String msg = ShadowLog.getLogsForTag("MCSDK").get(0).msg;
        // The empty productDesc and the currency cny come from no order key, and ext repeats
        // Order_Id, ord-77.
        assertTrue(msg, msg.contains("productId=gem_60, productName=60 Gems, productDesc=, productPrice=6,"
                + " productCount=60, currency=cny, serverId=s1, serverName=East, roleId=r9,"
                + " roleName=Hero, roleLevel=12, cpOrderId=ord-77, ext=ord-77}"));
        assertTrue(msg, msg.contains("unpaid"));
    }

    @Test
    public void orderMissingAKeyThrowsBeforePay() {
        JSONObject order = JSONObject.parseObject(ORDER);
        order.remove("Role_Level");

        // With Role_Level gone, the call throws before pay runs, so nothing is logged under MCSDK.
        assertThrows(NullPointerException.class, () -> new SDKImplementIAP().payForProduct(order));
        assertEquals(0, ShadowLog.getLogsForTag("MCSDK").size());
    }
}
