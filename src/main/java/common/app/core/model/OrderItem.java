/*
 * A plain holder for one order's display values, filled through setters; type has a setter but no
 * getter, and expiry is a public field that callers set and read directly.
 */
package common.app.core.model;

/** One of the user's orders. */
public class OrderItem {
    private String title;
    private String orderNo;
    private String payment;
    private String purchaseDate;
    private int type;
    /** The book the order bought; "0" for none. */
    private String courseId;

    /**
     * Public and without accessors, unlike the other fields, so callers read and write it
     * directly.
     */
    public String expiry;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
