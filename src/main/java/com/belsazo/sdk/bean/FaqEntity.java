/*
 * Pairs an FAQ title with its content in public fields.
 */
package com.belsazo.sdk.bean;

public class FaqEntity {

    public String faqTitle;
    public String faqContent;

    public FaqEntity(String title, String content) {
        this.faqTitle = title;
        this.faqContent = content;
    }

}
