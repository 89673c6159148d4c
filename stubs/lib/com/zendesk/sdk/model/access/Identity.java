// Stand-in for Zendesk's Identity: who asks for help.
package com.zendesk.sdk.model.access;

public interface Identity {
}
