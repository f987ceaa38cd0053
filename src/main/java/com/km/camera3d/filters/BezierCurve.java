/*
 * Samples a cubic Bézier curve into a 1024-entry lookup table that maps a rounded x coordinate to
 * a rounded y coordinate. Control points are passed end first and start last. buildTable walks t
 * from 0 up to 1023/1024, evaluates the curve at each step and writes y at index x.
 */
package com.km.camera3d.filters;

import android.graphics.PointF;

public class BezierCurve {
  

    /*
     *  Calculate the bernstein basis factors of the cubic bezier formula
     */
	private float bernstein3(float t) { return t*t*t; }
	private float bernstein2(float t) { return 3.0f*t*t*(1.0f-t); }
	private float bernstein1(float t) { return 3.0f*t*(1.0f-t)*(1.0f-t); }
	private float bernstein0(float t) { return (1.0f-t)*(1.0f-t)*(1.0f-t); }
	
	private PointF endPoint, controlPoint2, controlPoint1, startPoint;
	private int lutSize;
	
    public BezierCurve(PointF endPoint, PointF controlPoint2, PointF controlPoint1, PointF startPoint)
    {
		this.endPoint = endPoint;
		this.controlPoint2 = controlPoint2;
		this.controlPoint1 = controlPoint1;
		this.startPoint = startPoint;
		lutSize = 1024;
	}

	private float sampleX(float t)
	{
		return 	(endPoint.x * bernstein3(t)) +
				(controlPoint2.x * bernstein2(t)) +
				(controlPoint1.x * bernstein1(t)) +
				(startPoint.x * bernstein0(t));
	}
	
	private float sampleY(float t)
	{
		return 	(endPoint.y * bernstein3(t)) +
				(controlPoint2.y * bernstein2(t)) +
				(controlPoint1.y * bernstein1(t)) +
				(startPoint.y * bernstein0(t));
	}
	
	private void fillEntry(float index, int[] lut)
	{
		// t = index/1024, so t=0 yields startPoint exactly, since only bernstein0 is then 1. t
		// never reaches 1, so endPoint itself is never sampled.
		PointF p = pointAt(index/lutSize);
		// Sampled x must round into 0..1023. Slots that no sample rounds to keep their initial 0,
		// and a later sample overwrites an earlier one at the same x.
		lut[Math.round(p.x)] = Math.round(p.y);
	}
	
	private PointF pointAt(float t)
	{
		float x = sampleX(t);
		float y = sampleY(t);

        return new PointF(x, y);
	}
	
	public int[] buildTable()
	{
        int[] lut = new int[lutSize];

        for(int i=0; i<lutSize; i++)
        	fillEntry(i,lut);
       
        return lut;
	}
}
