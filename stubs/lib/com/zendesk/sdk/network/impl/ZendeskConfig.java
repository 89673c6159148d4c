// Stand-in for Zendesk's ZendeskConfig: no network; keeps the help center settings and the identity.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    public String url;
    public String applicationId;
    public String clientId;
    public Identity identity;

    /**
     * Only stores these values, ignores the context and fetches no settings.
     */
    public void init(Context context, String url, String applicationId, String clientId) {
        this.url = url;
        this.applicationId = applicationId;
        this.clientId = clientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
