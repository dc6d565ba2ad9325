/*
 * Has no serialized names, so Gson uses the constant names exactly as they stand.
 */
package com.ai.photoart.fx.model;

/**
 * Kind of a reference material: an image, a video or an audio clip.
 */
public enum MediaType {
    IMAGE,
    VIDEO,
    AUDIO
}
