package com.belsazo.sdk.bean;

/**
 * One entry of a spinner list; SpinerAdapter shows its name.
 */
public class SpinerListItem {

    private String name;

    /**
     * The name is stored as given; null is not checked.
     */
    public SpinerListItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
