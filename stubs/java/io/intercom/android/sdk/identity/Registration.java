// Stand-in for Intercom's io.intercom.android.sdk.identity.Registration: the identity of a user
// registered with the Intercom stand-in.
package io.intercom.android.sdk.identity;

public class Registration {
    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }
}
