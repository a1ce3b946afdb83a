// Stand-in for TakePhoto (com.jph.takephoto, not served by Maven Central): compression settings.
package com.jph.takephoto.compress;

public class CompressConfig {
	private int maxSize;// 最大字节数
	private int maxPixel;// 最长边的最大像素

	private CompressConfig() {
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMaxPixel() {
		return maxPixel;
	}

	public static class Builder {
		private CompressConfig config = new CompressConfig();

		public Builder setMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		public Builder setMaxPixel(int maxPixel) {
			config.maxPixel = maxPixel;
			return this;
		}

		public CompressConfig create() {
			return config;
		}
	}
}
