/*
 * Holds a question title and its answer text as two public, mutable string fields.
 */
package com.belsazo.sdk.view.bean;

public class FaqEntity {
    public String faqTitle;
    public String faqContent;

    /**
     * 构建一个问题-答案实体
     *
     * @param title
     * @param content
     */
    public FaqEntity(String title, String content) {
        this.faqTitle = title;
        this.faqContent = content;
    }
}
