// Stand-in for Zendesk's AnonymousIdentity: a name and an email, made with its Builder.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    /**
     * Zendesk's class exposes name and email through getters; this stub makes them public fields.
     */
    public final String name;
    public final String email;

    AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
