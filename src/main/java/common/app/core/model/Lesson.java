/*
 * Holds one video lesson's data, filled through setters, with videoUrl left as a public field that
 * callers set directly. getFileName works only from videoUrl. It slices off the query, drops any
 * fragment, and decodes the value of the first filename parameter.
 */
package common.app.core.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** One video lesson of a unit. */
public class Lesson {
    private String id;
    private String unitId;
    private String title;
    private String subtitle;
    private String cover;
    private String author;
    private String description;
    private String order;
    /** 0 marks a locked (unpaid) lesson. */
    private int payType;

    public String videoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * The video's file name: the {@code filename} parameter of the video URL's query, decoded, or
     * "" when the URL carries none.
     */
    public String getFileName() {
        if (videoUrl == null) {
            return "";
        }
        // Without a '?' there is no query at all, so a bare "v.mp4" yields "".
        int start = videoUrl.indexOf('?');
        if (start < 0) {
            return "";
        }
        String query = videoUrl.substring(start + 1);
        // The fragment is cut off before the split, so "?filename=a.mp4#t" yields "a.mp4" rather
        // than "a.mp4#t".
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        // The first pair whose key is exactly filename wins; a key such as xfilename never
        // matches, because startsWith checks from the start of the pair.
        for (String pair : query.split("&")) {
            if (pair.startsWith("filename=")) {
                try {
                    // URL decoding turns both + and %20 into a space, so "my+clip%2Emp4" gives "my
                    // clip.mp4".
                    return URLDecoder.decode(pair.substring("filename=".length()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not reached in
                    // practice.
                    throw new AssertionError(e);
                }
            }
        }
        return "";
    }
}
