/*
 * One-field holder whose accessors keep the underscore in image_id, giving getImage_id and
 * setImage_id.
 */
package com.ai.photoart.fx.beans;

/**
 * Server answer to an image upload: the id the uploaded image goes by.
 */
public class UploadImageResponse {

    private String image_id;

    public UploadImageResponse() {
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }
}
