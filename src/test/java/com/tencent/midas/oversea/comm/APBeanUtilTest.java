/*
 * Checks APBeanUtil's property copying between getter/setter beans: a full copy, copies limited by
 * exclude or include name lists, and a copy limited to the properties a subclass declares itself.
 * Bean and SubBean provide the properties, and the two bean helpers build filled instances that
 * each own a mutable items list.
 */
package com.tencent.midas.oversea.comm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APBeanUtilTest {
    public static class Bean {
        private String offerName;
        private String zone;
        private List<String> items;
        public String getOfferName() { return offerName; }
        public void setOfferName(String v) { offerName = v; }
        public String getZone() { return zone; }
        public void setZone(String v) { zone = v; }
        public List<String> getItems() { return items; }
        public void setItems(List<String> v) { items = v; }
    }

    public static class SubBean extends Bean {
        private String extra;
        public String getExtra() { return extra; }
        public void setExtra(String v) { extra = v; }
    }

    /**
     * Wraps the varargs items in a new ArrayList so every bean owns a mutable list. Passing no
     * items gives an empty list, which the first test relies on.
     */
    private static <T extends Bean> T bean(T b, String offer, String zone, String... items) {
        b.setOfferName(offer);
        b.setZone(zone);
        b.setItems(new ArrayList<>(Arrays.asList(items)));
        return b;
    }

    private static Bean bean(String offer, String zone, String... items) {
        return bean(new Bean(), offer, zone, items);
    }

    @Test
    public void copiesMatchingPropertiesButKeepsTargetForNullsAndEmptyLists() throws Exception {
        Bean target = bean("old", "z1", "a");
        // The source has a null zone and an empty items list. Only offerName replaces the target's
        // value, so null values and empty lists leave existing values in place.
        APBeanUtil.copyProperties(bean("new", null), target);
        assertEquals("new", target.getOfferName());
        assertEquals("z1", target.getZone());
        assertEquals(Arrays.asList("a"), target.getItems());
    }

    @Test
    public void excludeIncludeAndDeclaredOnlyRules() throws Exception {
        Bean t = bean("old", "z1");
        // The lowercase "offername" still excludes getOfferName, so exclude names match without
        // regard to case.
        APBeanUtil.copyPropertiesExclude(bean("new", "z2"), t, new String[] {"offername"}, true);
        assertEquals("old", t.getOfferName());
        assertEquals("z2", t.getZone());

        t = bean("old", "z1");
        APBeanUtil.copyPropertiesInclude(bean("new", "z2"), t, new String[] {"offerName"}, true);
        assertEquals("new", t.getOfferName());
        assertEquals("z1", t.getZone());
        // An empty include list copies nothing, so offerName keeps the value from the previous
        // include copy.
        APBeanUtil.copyPropertiesInclude(bean("newer", "z3"), t, new String[0], true);
        assertEquals("new", t.getOfferName());

        SubBean src = bean(new SubBean(), "new", "z2");
        src.setExtra("x");
        SubBean dst = bean(new SubBean(), "old", "z1");
        // With false as the last argument and a null exclude list, only extra, which SubBean
        // declares itself, is copied; the inherited offerName stays "old".
        APBeanUtil.copyPropertiesExclude(src, dst, null, false);
        assertEquals("x", dst.getExtra());
        assertEquals("old", dst.getOfferName());
    }
}
