package com.km.camera3d.filters;

/**
 * Base class for filters that operate pixel by pixel on an image.
 */
public abstract class PixelFilter {

    private int width, height;

	public PixelFilter() { }
	/**
	 * Filter a single pixel in the image.
	 *
	 * @param x the x position within the image, relative to the top left origin at 0,0.
	 * @param y the y position within the image, relative to the top left origin at 0,0.
	 * @param rgb the color at the pixel specified by 0xaarrggbb ints.
	 * @return the filtered color value.
	 */
	public abstract int filterPixel(int x, int y, int rgb);
	
	/**
	 * pixels must hold width × height values in row-major order. The result is a new array, and
	 * the input is not changed.
	 */
	public int[] filterImage(int[] pixels, int width, int height) {
		this.width = width;
		this.height = height;
		setSize(width, height);
		// Each row goes through this scratch buffer before it is copied to the output.
		int[] row = new int[this.width];
		int[] outPixels = new int[this.width * this.height];
		for (int y = 0; y < this.height; y++) {
			// copy the row into the work buffer
			int k = 0;
			for (int x = this.width * y; x < this.width * y + this.width; x++) {
				row[k] = pixels[x];
				k++;
			}
			for (int x = 0; x < this.width; x++) {
				row[x] = filterPixel(x, y, row[x]);
			}
			// copy the filtered row to the output
			k = 0;
			for (int x = this.width * y; x < this.width * y + this.width; x++) {
				outPixels[x] = row[k];
				k++;
			}
		}
		return outPixels;
	}

	public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
	}
	
}
