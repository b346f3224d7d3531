// Stand-in for the payment host's receipt of a paid order, handed to a channel's provide.
package com.tencent.midas.oversea.data.channel;

public class APPayReceipt {
}
