/*
 * Holds one comment: id, int type, text and date text. commentId can be set here but has no
 * getter, so readers see only type, text and date.
 */
package ua.tormero.taxiclient.model;

public class Comments {

    private int commentId;
    private int commentType;
    private String commentText;
    private String commentDate;

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
