// Replacement for the Acp runtime permission helper: the options of a request, i.e. the
// permissions to check, made with a Builder.
package com.mylhyl.acp;

/**
 * The permissions one {@link Acp#request} checks.
 */
public class AcpOptions {

    private final String[] permissions;

    private AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns a copy of the permissions, never null.
     */
    public String[] getPermissions() {
        return permissions.clone();
    }

    /**
     * Builds {@link AcpOptions}.
     */
    public static class Builder {

        private String[] permissions = new String[0];

        public Builder() {
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
