package org.dratevel.mbs.api.bean;

/**
 * An ad banner: its image id, its link, and the image bytes fetched on the client.
 */
public class AdBannerInfo {
	private String imageId;
	private String url;
	private byte[] imgData;

	public String getImageId() {
		return imageId;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getImgData() {
		return imgData;
	}

	public void setImgData(byte[] imgData) {
		this.imgData = imgData;
	}
}
