/*
 * Parses a hand-written server configuration with Gson and checks how its JSON fields map onto the
 * config beans. Enum-valued fields are read from their string or numeric forms, and an unknown
 * value or a missing section falls back instead of failing the parse.
 */
package com.ai.photoart.fx.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.google.gson.Gson;

import org.junit.Test;

public class GlobalConfigJsonTest {

    @Test
    public void serverConfigReadsIntoBeans() {
        // category_id 17 is expected to read as FACE_SWAP, while 9999 in the recommendation
        // matches no category and must come back as NONE.
        String json = "{\"main_config\":[{\"business_type\":\"face_swap\",\"category_id\":17,"
                + "\"is_new\":true,\"entry_type\":\"camera\",\"tab_category_list\":[\"home\",\"hidden\"]}],"
                + "\"dynamic_recommend\":[{\"business_type\":\"face_swap\",\"category_id\":9999,"
                + "\"op_type\":\"popular\",\"dynamic_tab_category\":\"home\",\"title\":\"T\"}]}";

        GlobalConfig config = new Gson().fromJson(json, GlobalConfig.class);

        PhotoStyleBusiness business = config.getMainConfig().get(0);
        assertEquals(MaterialCategory.FACE_SWAP, business.getCategoryId());
        assertEquals(EntryType.CAMERA, business.getEntryType());
        assertEquals(TabCategory.HIDDEN, business.getTabCategoryList().get(1));
        assertTrue(business.isNew());
        PhotoStyleRecommend recommend = config.getDynamicRecommend().get(0);
        assertEquals(MaterialCategory.NONE, recommend.getCategoryId());
        assertEquals("T", recommend.getTitleText());
        // The JSON has no home banner key, so that field stays null.
        assertNull(config.getHomeBanner());
    }
}
