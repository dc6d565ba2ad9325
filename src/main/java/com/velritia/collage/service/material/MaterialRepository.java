/*
 * Builds a fresh list on each call, holding one built-in group with the single mosaic item.
 * Nothing is cached, so callers get new objects every time.
 */
package com.velritia.collage.service.material;

import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in brush groups of the mosaic brush.
 */
public class MaterialRepository {

    private static MaterialRepository instance;

    public static synchronized MaterialRepository getInstance() {
        if (instance == null) {
            instance = new MaterialRepository();
        }
        return instance;
    }

    public List<PatternGroupInfo> getPatternGroups() {
        List<PatternGroupInfo> result = new ArrayList<>();
        PatternGroupInfo mosaic = new PatternGroupInfo(PatternGroupInfo.ID_MOSAIC_GROUP, "Mosaic");
        PatternInfo info = PatternInfo.mosaicInfo();
        // mosaicInfo leaves groupName null, so it is copied from the group here.
        info.groupName = mosaic.name;
        mosaic.items.add(info);
        result.add(mosaic);
        return result;
    }
}
