/*
 * Holds one ad: file name and link through accessors, image URL and ad type as public fields.
 */
package common.app.core.model;

/** One welcome-screen ad. */
public class AdItem {
    private String fileName;
    private String link;

    /** Where the picture is fetched from when it is not cached. */
    public String imageUrl;
    /** 0 opens the link in a browser, 2 the market page of the link's package. */
    public int type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
