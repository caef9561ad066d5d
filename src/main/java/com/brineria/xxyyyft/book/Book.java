/*
 * Holds the current book's id and name, set once and then written out as JSON.
 */
package com.brineria.xxyyyft.book;

/** The current book, saved as JSON (SpUtil.saveBook). */
public class Book {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
