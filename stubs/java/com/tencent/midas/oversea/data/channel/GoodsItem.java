// Stand-in for the payment host's goods item: the product id and name being bought.
package com.tencent.midas.oversea.data.channel;

public class GoodsItem {
    public String productid;
    public String producename;
}
