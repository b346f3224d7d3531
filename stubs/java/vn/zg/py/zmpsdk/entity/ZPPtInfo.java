// Stand-in for the billing SDK's order: what the game asks the billing service to charge.
package vn.zg.py.zmpsdk.entity;

import java.util.List;

public class ZPPtInfo {
    public long appID;
    public String appTransID;
    public String appUser;
    public long appTime;
    public long amount;
    public String description;
    public String embedData;
    public String skuID;
    public String displayName;
    public String accountID;
    public List<ZPPtItem> items;
    /** HMAC over the order's fields, made by the game with its key. */
    public String mac;
}
