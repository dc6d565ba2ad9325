/*
 * Sends a LinkedHashMap through StringMapConverter.toJson and back through toMap, then compares
 * the entries, so both the pairs and their insertion order must survive.
 */
package com.ai.photoart.fx.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StringMapConverterTest {

    @Test
    public void storedParamsComeBackInTheirOrder() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("style_id", "s1");
        params.put("business_type", "face_swap");
        params.put("image_url", "https://example.invalid/a.jpg");

        LinkedHashMap<String, String> back = StringMapConverter.toMap(StringMapConverter.toJson(params));

        // The comparison is between entry lists because map equality ignores order.
        assertEquals(new ArrayList<>(params.entrySet()), new ArrayList<>(back.entrySet()));
    }
}
