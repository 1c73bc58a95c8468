/*
 * GridView that reports measure passes to one optional listener, so the activity can recompute
 * columns and item size. It remembers the last width and height specs it saw.
 */
package com.lenovo.ms.show.video.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class VideoGridView extends GridView{

	private MeasureListener measureListener;
	private int lastWidthSpec = -1;
	private int lastHeightSpec = -1;

	public VideoGridView(Context context) {
		super(context);
	}
	
	public VideoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The listener fires only when both specs differ from the previous pass. The first pass
		// always fires, because -1 is not a real spec value.
		if((widthSpec != lastWidthSpec)
				&& (heightSpec != lastHeightSpec)){
			if(measureListener != null){
				measureListener.onMeasured();
			}
		}
		
		// The specs are stored before super.onMeasure runs, so a listener that triggers another
		// measure sees the updated values.
		lastWidthSpec = widthSpec;
		lastHeightSpec = heightSpec;
	
		super.onMeasure(widthSpec, heightSpec);
	}

	public void setonMeasureListener(MeasureListener listener){
		this.measureListener = listener;
	}
	
	interface MeasureListener{
		public void onMeasured();
	}
	
}
