package app.model;

// A Feedback node record: who sent it and what it says
public class CommentRecord {
    private String userId;
    private String comment;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
