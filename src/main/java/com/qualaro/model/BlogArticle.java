/*
 * Holds one blog article for display. It is built through one of two constructors and then only
 * read, because the class has no setters.
 */
package com.qualaro.model;

/**
 * An article of the store's blog.
 */
public class BlogArticle {

    private String id;
    private String title;
    private String createdDate;
    private String body;
    private String blogId;
    private String author;
    /**
     * Defaults to empty rather than null, so an article built with the shorter constructor can be
     * tested for no image with isEmpty().
     */
    private String imageUrl = "";
    private int width;
    private int height;

    public BlogArticle(String id, String title, String date, String body, String blogId, String author) {
        this.id = id;
        this.title = title;
        this.createdDate = date;
        this.body = body;
        this.blogId = blogId;
        this.author = author;
    }

    /**
     * Chains to the six-argument constructor and then adds the image. Articles built with the
     * shorter form keep imageUrl "" and width and height 0.
     */
    public BlogArticle(String id, String title, String date, String body, String blogId, String author,
                       String imageUrl, int width, int height) {
        this(id, title, date, body, blogId, author);
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public String getCreatedDate() { return createdDate; }

    public String getImageUrl() { return imageUrl; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
