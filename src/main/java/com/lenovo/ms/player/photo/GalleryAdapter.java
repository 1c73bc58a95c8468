/*
 * Adapts an ImageList to a thumbnail Gallery. The constructor binds the adapter to the gallery and
 * starts a ThumbnailLoader. Its ThumbCallback compresses each loaded thumbnail into the shared
 * ThumbnailCache and refreshes the list, and getView decodes those cached bytes back into cells. A
 * frame image marks the selected cell. The initial position is selected and scrolled to once,
 * either when loading starts or when its cell is first built. Clicks go to an
 * ItemSelectionListener while the clicking flag is set, which keeps selectAndScroll from scrolling
 * during that call. release stops the loader and closes the list.
 */
package com.lenovo.ms.player.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.photo.cache.ThumbnailCache;

import java.io.ByteArrayOutputStream;

/**
 * 缩略图 Gallery 的适配器
 */
public class GalleryAdapter extends BaseAdapter
        implements  AdapterView.OnItemClickListener, View.OnTouchListener
{

	/**
	 * The adapter and click listener are attached before the loader starts. resume then wakes the
	 * loader thread for one pass over all images, whose results arrive through thumbCallback.
	 */
	public GalleryAdapter(ImageList imageList, Context context, Gallery gallery,
			int initialPosition)
	{
		this.images = imageList;
		this.context = context;
		this.gallery = gallery;
		this.gallery.setOnItemClickListener(this);
		inflater = LayoutInflater.from(this.context);
		this.initialPosition = initialPosition;
		this.gallery.setVisibility(View.VISIBLE);
		this.gallery.setAdapter(this);
		this.thumbCallback = new ThumbCallback();
		this.thumbLoader = new ThumbnailLoader(this.context.getContentResolver(), this.images, this.thumbCallback);
		this.thumbLoader.resume();
	}
	
	private class ThumbCallback implements ThumbLoadListener {
		@Override
		public void onLoadStart() {
			// Whichever of this and getView runs first makes the initial selection;
			// initialSelected keeps the other from repeating it.
			if (!GalleryAdapter.this.initialSelected) {
				GalleryAdapter.this.selectAndScroll(GalleryAdapter.this.initialPosition);
				GalleryAdapter.this.initialSelected = true;
			}
		}
		
		@Override
		public void onThumbLoaded(int id, Bitmap bitmap) {
			if ((bitmap != null) && (GalleryAdapter.this.images != null)) {
				ImageItem image = GalleryAdapter.this.images.getImageAt(id);
				if (image != null) {
					ThumbnailCache cache = PhotoUtils.getThumbnailCache(GalleryAdapter.this.context);
					ThumbnailCache.Entry entry = null;
					// Entries are keyed by the image Uri with 0 as the second argument. An
					// existing entry is not overwritten.
					entry = cache.lookup(image.getUri(), 0);
					if (entry == null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Stored as JPEG at quality 80; getView decodes these bytes back with
						// BitmapFactory.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						byte[] data = out.toByteArray();
						cache.store(image.getUri(), 0, data);
					}
					// Refreshes even when the entry already existed, so getView rebuilds cells
					// from the cache.
					GalleryAdapter.this.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Returns the argument unchanged when it is null or has a known config. Only a null-config
	 * bitmap is copied to ARGB_8888 and the source recycled, so callers must use the returned
	 * bitmap.
	 */
	public Bitmap ensureArgb8888(Bitmap bitmap) {
		if ((bitmap == null) || (bitmap.getConfig() != null)) {
			return bitmap;
		}
		Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		bitmap.recycle();
		return newBitmap;
	}

	@Override
	public ImageItem getItem(int position) {
		// Null after release has cleared the list.
		return this.images == null ? null : this.images.getImageAt(position);
	}
		
	/**
	 * The loader is paused and shut down before the image list it reads is closed. The fields are
	 * nulled, so a second call does nothing.
	 */
	public void release() {
		if (this.thumbLoader != null) {
			this.thumbLoader.pause();
			this.thumbLoader.shutdown();
			this.thumbLoader = null;
		}
		if (this.images != null) {
			this.images.close();
			this.images = null;
		}
		this.context = null;
	}

	public void setListener(ItemSelectionListener itemSelectionListener) {
		this.listener = itemSelectionListener;
	}

	/**
	 * selectionChanged enables the frame branch in getView. Before the first call, only the
	 * initial position can get a frame.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		this.selectionChanged = true;
		if (this.gallery != null) {
			this.gallery.invalidate();
		}
	}

	public void selectAndScroll(int id) {
		notifyDataSetChanged();

		setSelectedIndex(id);
		// Skipped while onItemClick is forwarding a click, so a listener calling back here updates
		// the frame without moving the gallery.
		if ((!this.clicking) && (this.gallery != null)) {
			this.gallery.setSelection(this.selectedIndex, true);
		}
	}

	@Override
	public int getCount() {
		// Zero after release.
		return this.images == null ? 0 : this.images.getCount();	
	}

    @Override
	public long getItemId(int position)
    {
        // Positions double as ids.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled cell is reused; only a missing convertView is inflated.
        if(view == null)
		{
            view = inflater.inflate(LocalPlayerResProxy.get_msplayer_layout_msphoto_gallery_item(), null);
		}		
        ImageView contentImageView = (ImageView) view.findViewById(LocalPlayerResProxy.get_msplayer_id_msphoto_gallery_item_content());
        ImageView frameImageView = (ImageView) view.findViewById(LocalPlayerResProxy.get_msplayer_id_msphoto_gallery_item_frame());
        Bitmap thumb = null;
        
        ThumbnailCache cache = PhotoUtils.getThumbnailCache(context);
    	Bitmap contentBitmap = null;
    	// The content view is set only when the cache holds an entry for this image and it
    	// decodes.
    	if (cache != null) {
    		ImageItem image = this.images.getImageAt(position);
    		if (image != null) {
    			ThumbnailCache.Entry entry = cache.lookup(image.getUri(), 0);
    			if (entry != null) {
    				BitmapFactory.Options options = new BitmapFactory.Options();
    				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    				// Decodes from entry.offset to the end of entry.data. For example, 5000 bytes
    				// with offset 12 decode 4988 bytes.
    				contentBitmap = BitmapFactory.decodeByteArray(entry.data, entry.offset, entry.data.length - entry.offset, options);
    				if (contentBitmap != null) {
    					// Only a null config goes through ensureArgb8888, which replaces and
    					// recycles the decoded bitmap.
    					if ((contentBitmap.getConfig() == null)) {
    						thumb = ensureArgb8888(contentBitmap);
    					}
    					else {
    						thumb = contentBitmap;
    					}
    					contentImageView.setImageBitmap(thumb);
    				}
    			}
    		}
    	}
    	// Hidden by default because a recycled cell may still show the frame from another
    	// position.
    	frameImageView.setVisibility(View.INVISIBLE);

		// Example: with initialPosition 3 and no earlier selection, building cell 3 shows its
		// frame and makes 3 the selectedIndex. Later builds fall to the second branch.
		if ((position == this.initialPosition) && (!this.initialSelected)) {
			frameImageView.setVisibility(View.VISIBLE);
			selectAndScroll(position);
			this.initialSelected = true;
		} else if ((position == this.selectedIndex) && (this.selectionChanged)) {
			frameImageView.setVisibility(View.VISIBLE);
		}
        return view;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)	
    {
    	// Cells are refreshed, then the position goes to the listener while clicking is true.
    	notifyDataSetChanged();
    	this.clicking = true;
        if (this.listener != null) {
        	this.listener.onItemSelected(position);
        }
        this.clicking = false;
    }

    @Override
	public boolean onTouch(View view, MotionEvent event)
    {
        // Requests a layout on each touch. Returning false leaves the event to the gallery's own
        // handling.
        this.gallery.requestLayout();
        return false;
    }
         
    private Context context;
    private ImageList images;
    /**
     * The position that gets the frame once selectionChanged is true.
     */
    private int selectedIndex;
    /**
     * True only during the listener call in onItemClick.
     */
    private boolean clicking = false;
    private boolean selectionChanged = false;
    /**
     * Set once the initial position has been selected, by onLoadStart or by getView.
     */
    private boolean initialSelected = false;
    private final int initialPosition;
    private Gallery gallery = null;
	private final ImagePool pool = new ImagePool();
	private LayoutInflater inflater = null;
	private ThumbCallback thumbCallback = null;
	private ThumbnailLoader thumbLoader = null;
	private ItemSelectionListener listener;
}
