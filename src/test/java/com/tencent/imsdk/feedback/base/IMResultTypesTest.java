/*
 * Checks that IMFeedbackResult, IMHelpResult and IMWebViewTicketResult read their fields from
 * JSON, write them back through toJSONString, and reject malformed input.
 */
package com.tencent.imsdk.feedback.base;

import static org.junit.Assert.assertEquals;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.unity.webview.IMWebViewTicketResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMResultTypesTest {
    @Test
    public void resultsReadAndWriteTheirJsonFields() throws Exception {
        IMFeedbackResult feedback = new IMFeedbackResult("{\"retCode\":1,\"count\":3}");
        assertEquals(3, feedback.count);
        assertEquals(1, feedback.retCode);
        assertEquals(3, new JSONObject(feedback.toJSONString()).getInt("count"));
        // A missing count reads as 0.
        assertEquals(0, new IMFeedbackResult("{\"retCode\":1}").count);

        IMHelpResult help = new IMHelpResult(new JSONObject().put("state", 1));
        assertEquals(1, help.state);
        assertEquals(1, new JSONObject(help.toJSONString()).getInt("state"));

        IMWebViewTicketResult ticket = new IMWebViewTicketResult("{\"retCode\":1,\"ticket\":\"t-42\"}");
        assertEquals("t-42", ticket.ticket);
        assertEquals("t-42", new JSONObject(ticket.toJSONString()).getString("ticket"));
        // The error constructor builds retMsg as the error's string, a colon and the given
        // message, so the network error's text is followed by :offline. It keeps the code as
        // retCode.
        IMWebViewTicketResult failed = new IMWebViewTicketResult(IMErrorDef.NETWORK, "offline");
        assertEquals(IMErrorDef.getErrorString(IMErrorDef.NETWORK) + ":offline", failed.retMsg);
        assertEquals(IMErrorDef.NETWORK, new JSONObject(failed.toJSONString()).getInt("retCode"));
    }

    /**
     * The string constructor throws the parser's JSONException instead of producing an empty
     * result.
     */
    @Test(expected = JSONException.class)
    public void malformedJsonThrows() throws Exception {
        new IMHelpResult("{state:");
    }
}
