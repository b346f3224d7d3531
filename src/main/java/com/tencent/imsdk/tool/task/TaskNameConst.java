/*
 * Holds the shared name string that identifies the notice task.
 */
package com.tencent.imsdk.tool.task;

public class TaskNameConst {
    public static final String NOTICE_TASK = "noticeTask";
}
