/*
 * Holds pay-request values through setters only, with no getters or checks on any value, and its
 * toString, which lists every field, is what the MCSDK stub's pay writes to the log.
 */
package com.mch.gamesdk.api.bean.params;

/**
 * Stand-in for the game-channel SDK's pay request, which the game brings: the values that the
 * plug-in sets, kept as given.
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    private String productPrice;
    private String productCount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String cpOrderId;
    private String ext;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "PayParams{productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + ", productPrice=" + productPrice
                + ", productCount=" + productCount + ", currency=" + currency
                + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", cpOrderId=" + cpOrderId + ", ext=" + ext + "}";
    }
}
