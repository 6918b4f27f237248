/*
 * Tests BBADDataParser on the fixture stubs/data/ad_data.json and on inline JSON. Encoded fields
 * must come out decoded, openType 4 must keep its own openUrl, empty numeric fields must read as
 * 0, and a status other than "1" must yield no ads.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BBADDataParserTest {

    private static ArrayList<BBADUnitData> infix() throws Exception {
        // The path is relative to the working directory, so these tests must run from the module
        // root.
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/ad_data.json")), "UTF-8");
        // Group 3 holds the three entries the tests index as 0, 1 and 2.
        return BBADDataParser.parse(json).getGroup(3).data;
    }

    @Test
    public void encodedFieldsAreDecodedAndReplaceTheOpenUrl() throws Exception {
        BBADUnitData ad = infix().get(0);
        // umKey and openSkUrl come out decoded. For this entry, openUrl equals openSkUrl, whereas
        // entry 1 with openType 4 keeps its own openUrl.
        assertEquals("umkey31", ad.umKey);
        assertEquals("http://shop.example/sk/31", ad.openSkUrl);
        assertEquals("http://shop.example/sk/31", ad.openUrl);
    }

    @Test
    public void openType4KeepsItsOpenUrl() throws Exception {
        BBADUnitData ad = infix().get(1);
        assertEquals(4, ad.openType);
        assertEquals("http://shop.example/sk/32", ad.openSkUrl);
        assertEquals("http://shop.example/app/32", ad.openUrl);
    }

    @Test
    public void emptySourceSortAndOpenTypeReadAsZero() throws Exception {
        BBADUnitData ad = infix().get(2);
        // Empty strings for source, sort and openType are read as 0 instead of failing the parse.
        assertEquals(0, ad.source);
        assertEquals(0, ad.sort);
        assertEquals(0, ad.openType);
    }

    @Test
    public void aStatusOtherThanOneGivesNoAds() throws Exception {
        // A status of "0" with otherwise valid data must give empty results from both the grouped
        // parse and parseListing.
        String json = "{\"status\":\"0\",\"data\":[{\"video\":{\"data\":[{\"id\":\"1\"}]}}]}";
        assertTrue(BBADDataParser.parse(json).getGroup(8).data.isEmpty());
        assertTrue(BBADDataParser.parseListing("{\"status\":\"0\",\"data\":[{\"id\":1}]}").isEmpty());
    }
}
