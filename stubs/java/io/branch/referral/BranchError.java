// Stand-in for Branch's io.branch.referral.BranchError: why a session could not start.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
