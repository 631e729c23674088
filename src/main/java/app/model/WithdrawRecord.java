/*
 * Holds one withdraw request as stored under the Firebase "Withdraw" node; Firebase fills and
 * reads it through its getters and setters and the implicit no-argument constructor, so the
 * property names decide the stored keys.
 */
package app.model;

public class WithdrawRecord {
    private long withdrawID;
    private long userID;
    /**
     * Stored under the "paid" key, which WithdrawApi.markPaid writes and loadWithdrawRequests
     * filters on.
     */
    private boolean paid;
    private String withdrawPoints;
    private String withdrawDate;
    private String paymentType;

    public String getPaymentType() {
        return paymentType;
    }

    public long getUserID() {
        return userID;
    }

    public long getWithdrawID() {
        return withdrawID;
    }

    public String getWithdrawDate() {
        return withdrawDate;
    }

    public String getWithdrawPoints() {
        return withdrawPoints;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setWithdrawDate(String withdrawDate) {
        this.withdrawDate = withdrawDate;
    }

    public void setWithdrawID(long withdrawID) {
        this.withdrawID = withdrawID;
    }

    public void setWithdrawPoints(String withdrawPoints) {
        this.withdrawPoints = withdrawPoints;
    }
}
