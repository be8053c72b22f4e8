/*
 * Holds the session id, the basket id, and the history and new-version flags. All four are set
 * once in the constructor, and the class has no getters or setters.
 */
package org.dratevel.mbs.api.request;

/**
 * DTO for method getBasketItems
 */
public class GetBasketItemsRequest {
	private String sessionId;
	private long basketId;
	private boolean isHistory;
	private boolean isNewVersion;

    public GetBasketItemsRequest(String sessionId, long basketId, boolean isHistory, boolean isNewVersion) {
        this.sessionId = sessionId;
        this.basketId = basketId;
        this.isHistory = isHistory;
        this.isNewVersion = isNewVersion;
    }
}
