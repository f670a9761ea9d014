package com.lannoren.appmakerstorenative.gadgets.photo;

/**
 * One photo of a photo gadget: its title, description and the address of its original image.
 */
public class PhotoItem {

    private final String title;
    private final String description;
    private final String imageUrl;

    public PhotoItem(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
