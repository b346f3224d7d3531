// Stand-in for the SDK host's invite/send content handed to a friend plug-in.
package com.tencent.imsdk.sns.base;

public class IMFriendContent {
    public String content;
    public String imagePath;
    /** Channel options as JSON text. */
    public String extraJson;
}
