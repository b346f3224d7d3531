// Stand-in for the billing SDK's order line: one item with price and quantity.
package vn.zg.py.zmpsdk.entity;

public class ZPPtItem {
    public String itemID;
    public String itemName;
    public long itemPrice;
    public int itemQuantity;
}
