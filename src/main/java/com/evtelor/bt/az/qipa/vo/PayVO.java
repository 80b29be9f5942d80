/*
 * Plain holder for one purchase request, carrying server, object, role, product, amount and count
 * values plus a free extra string. The constructor sets every field once, and toString renders
 * them as text.
 */
package com.evtelor.bt.az.qipa.vo;

public class PayVO {

    public String serverID;
    public String objectID;
    public int amount;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String productName;
    public String extraStr;
    public int productCount;

    /**
     * The parameter order differs from the field order: extraStr comes fourth, right after amount,
     * so callers must pass it there and not after the role values.
     */
    public PayVO(String serverID, String objectID, int amount, String extraStr,
            String roleId, String roleName, String roleLevel, String productName, int productCount) {
        super();
        this.serverID = serverID;
        this.objectID = objectID;
        this.amount = amount;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.productName = productName;
        this.extraStr = extraStr;
        this.productCount = productCount;
    }

    @Override
    public String toString() {
        // Only serverID is wrapped in quotes; every other value is printed bare, and a null field
        // shows as the text null.
        return "PayVO{" +
                "serverID='" + serverID + '\'' +
                ", objectID=" + objectID +
                ", amount=" + amount +
                ", extraStr=" + extraStr +
                ", roleId=" + roleId +
                ", roleName=" + roleName +
                ", roleLevel=" + roleLevel +
                ", productName=" + productName +
                ", productCount=" + productCount +
                '}';
    }



}
