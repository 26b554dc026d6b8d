package com.qualaro.model;

/**
 * A notification of the store; its type and value say what it opens.
 */
public class Message {

    /**
     * Every field is null until set. A message needs its type and value before a tap can open
     * anything.
     */
    private String title;
    private String message;
    private String type;
    private String value;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
