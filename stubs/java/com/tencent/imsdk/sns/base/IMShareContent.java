// Stand-in for the SDK host's share content handed to a share plug-in.
package com.tencent.imsdk.sns.base;

public class IMShareContent {
    public String title;
    public String content;
    public String imagePath;
    /** Channel options as JSON text. */
    public String extraJson;
}
