/*
 * Holds one comment about a driver, with its date text, comment text and an int rating, through
 * plain getters and setters.
 */
package ua.tormero.taxiclient.model;

public class CommentDriver {

    private String date;
    private String comment;
    private int rating;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
