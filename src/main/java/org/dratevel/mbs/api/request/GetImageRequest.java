package org.dratevel.mbs.api.request;

/**
 * Request object for method getImage
 */
public class GetImageRequest {
	private String imageId;

	public GetImageRequest(String imageId) {
		this.imageId = imageId;
	}
}
