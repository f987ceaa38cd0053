/*
 * Builds 256-bin red, green and blue histograms from a packed ARGB region, ignoring alpha. From
 * them it finds, per channel, the lowest and highest level that occurs, the smallest and largest
 * bin count, and the mean level. Index 3 of channelMin and channelMax holds the extremes across
 * all three channels.
 */
package com.km.camera3d.filters;

public class HistogramStats {
	protected int[][] histogram = new int[3][256];
	protected int[] channelMin = new int[4];
	protected int[] channelMax = new int[4];
	protected int[] lows = new int[3];
	protected int[] highs = new int[3];
	protected float[] channelMean = new float[3];
	protected int pixelCount;

	public HistogramStats(int[] pixels, int width, int height, int offset, int scanSize) {
		int i = 0;

		pixelCount = width * height;

		for (int y = 0; y < height; y++) {
			// Each row starts at offset + y * scanSize, so scanSize may exceed width for padded
			// buffers.
			i = offset + y * scanSize;
			for (int x = 0; x < width ; x++) {
				int rgb = pixels[i];
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >>  8) & 0xff;
				int b =  rgb & 0xff;
				histogram[0][r]++;
				histogram[1][g]++;
				histogram[2][b]++;
                i++;
			}
		}

		boolean isGrayscale = true;
		for (int c = 0; c < 256 && isGrayscale; c++) {
			if (histogram[0][c] != histogram[1][c] || histogram[1][c] != histogram[2][c]) {
				isGrayscale = false;
			}
		}

		for (int c = 0; c < 3; c++) {
			for (i = 0; i < 256; ++i) {
				if (histogram[c][i] > 0) {
					channelMin[c] = i;
					break;
				}
			}
			for (i = 255; 0 <= i; --i) {
				if (histogram[c][i] > 0) {
					channelMax[c] = i;
					break;
				}
			}
			// lows starts at Integer.MAX_VALUE so that the first bin becomes the minimum; any
			// empty bin makes it 0.
			lows[c] = Integer.MAX_VALUE;
			highs[c] = 0;
			for (i = 0; i < 256; ++i) {
				lows[c] = Math.min(lows[c], histogram[c][i]);
				highs[c] = Math.max(highs[c], histogram[c][i]);
				channelMean[c] += histogram[c][i] * i;
			}
			// The mean is the count-weighted level sum divided by pixelCount; with zero pixels the
			// float division gives NaN.
			channelMean[c] /= pixelCount;
		}
		channelMin[3] = Math.min(Math.min(channelMin[0], channelMin[1]), channelMin[2]);
		channelMax[3] = Math.max(Math.max(channelMax[0], channelMax[1]), channelMax[2]);
	}

	public int getPixelCount() {
		return pixelCount;
	}
	
}
