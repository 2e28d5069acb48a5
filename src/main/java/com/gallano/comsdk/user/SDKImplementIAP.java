/*
 * Turns a product description from the game into payment parameters and starts payment on the
 * current Unity activity. payForProduct reads fixed keys and converts each with toString, so a
 * missing key makes get return null and toString throw. Price comes from Total_Fee, currency is
 * fixed to cny, and Order_Id is sent both as the CP order id and as the pass-through ext value.
 */
package com.gallano.comsdk.user;

import com.alibaba.fastjson.JSONObject;
import com.mch.gamesdk.api.MCSDK;
import com.mch.gamesdk.api.bean.params.PayParams;
import com.mch.gamesdk.api.listener.PurchaseCallBackListener;
import com.gallano.comsdk.JoinPlatform.AbIAPPlatform;
import com.unity3d.player.UnityPlayer;

public class SDKImplementIAP extends AbIAPPlatform{

    /**
     * Example: {"Product_IAPId":"p1","Total_Fee":"10","Product_Count":"10","Order_Id":"A1",...}
     * produces price "10", count "10", and "A1" for both order id and ext.
     */
    @Override
    public void payForProduct(JSONObject productinfo) {
        // 配置参数，并调用
        PayParams params = new PayParams();
        //商品id
        params.setProductId(productinfo.get("Product_IAPId").toString());
        //商品名称
        params.setProductName(productinfo.get("Product_Name").toString());
        //商品描述
        params.setProductDesc("");
        //商品单价(eg：10元)
        params.setProductPrice(productinfo.get("Total_Fee").toString());
        //商品数量(eg:购买10颗钻石，这里就填10)
        params.setProductCount(productinfo.get("Product_Count").toString());
        //货币类型
        params.setCurrency("cny");
        //区服id
        params.setServerId(productinfo.get("Server_Id").toString());
        //区服名称
        params.setServerName(productinfo.get("Server_Name").toString());
        //角色id
        params.setRoleId(productinfo.get("Role_Id").toString());
        //角色名称
        params.setRoleName(productinfo.get("Role_Name").toString());
        //角色等级
        params.setRoleLevel(productinfo.get("Role_Level").toString());
        //cp订单号
        params.setCpOrderId(productinfo.get("Order_Id").toString());
        //自定义参数,透传参数
        params.setExt(productinfo.get("Order_Id").toString());
        //调支付
        MCSDK.getInstance().pay(UnityPlayer.currentActivity, params, new PurchaseCallBackListener() {
            //支付取消
            @Override
            public void onCancel() {
            }
            //支付成功
            @Override
            public void onSuccess() {
            }
            //支付失败
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
            @Override
            public void onComplete() {
            }
            //支付订单号
            @Override
            public void onOrderId(String orderId) {

            }
        });
    }

    @Override
    public String getOrderId(String orderJson) {
        return null;
    }

    @Override
    public void resetPayState() {

    }
}
