package com.tencent.midas.oversea.comm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APBeanUtilTest {
    public static class Bean {
        private String offerName;
        private String zone;
        public String getOfferName() { return offerName; }
        public void setOfferName(String v) { offerName = v; }
        public String getZone() { return zone; }
        public void setZone(String v) { zone = v; }
    }

    private static Bean bean(String offer, String zone) {
        Bean b = new Bean();
        b.setOfferName(offer);
        b.setZone(zone);
        return b;
    }

    @Test
    public void copiesMatchingPropertiesButKeepsTargetForNulls() throws Exception {
        Bean target = bean("old", "z1");
        APBeanUtil.copyProperties(bean("new", null), target);
        assertEquals("new", target.getOfferName());
        assertEquals("z1", target.getZone());
    }
}
