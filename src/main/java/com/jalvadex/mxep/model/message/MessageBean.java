/*
 * Holds one message, its title, content, creation time and link, as a plain mutable bean whose
 * accessors pass each field through unchanged.
 */
package com.jalvadex.mxep.model.message;

/**
 * 消息。
 */
public class MessageBean {
    private String title;
    private String content;
    private String create_time;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * link is null on a fresh instance, and nothing here checks its form.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
