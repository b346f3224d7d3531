// Stand-in for the payment host's description of a pay channel, handed to a channel's init.
package com.tencent.midas.oversea.data.channel;

public class ChannelItem {
}
