/*
 * Base record of one material item with public fields that parsers set directly; the resource type
 * starts as LOCAL.
 */
package com.velritia.collage.model;

/**
 * One material item (a pattern, a filter, a sticker) of a material group.
 */
public class BaseResInfo {

    public int resId;
    public String name;
    public String groupName;
    public ResourceType resType = ResourceType.LOCAL;
    public boolean isDownloading;

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public ResourceType getResType() {
        return resType;
    }
}
