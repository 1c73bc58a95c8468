/*
 * Shows a PopupWindow of reachable devices beside an anchor, either a view or a rectangle, with an
 * arrow bitmap pointing at the anchor. showAtView and showAtRect act as toggles: a repeat call for
 * the same media URI while the popup is shown dismisses it. Otherwise layoutPopup picks the
 * orientation, arrow side and offsets and refreshes the device list, and the popup is placed
 * provisionally and then moved with update. A single adapter, filled from deviceManager with
 * devices that pass isReachableOnIntranet, feeds a list view in landscape and a grid view in
 * portrait. Choosing a device sends a permission query, closes the popup and tracks the event.
 */
package com.lenovo.ms.show.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.player.devices.PermissionOrganizor;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.gadget.BaseDeviceListLayout;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPopup extends BaseDeviceListLayout implements AdapterView.OnItemClickListener {
    
    //矩形的位置与宽高
    private final class Bounds{
	/**
	 * Holds window coordinates and a size; it describes either the anchor or the container window
	 * that the popup is fitted into.
	 */
	private final int width;
	private final int height;
	private final int x;
	private final int y;
	public Bounds(int specX,int specY,int specWidth,int specHeight){
	    this.x = specX;
	    this.y = specY;
	    this.width = specWidth;
	    this.height = specHeight;
	}
	@Override
	public String toString(){
	    return "mSpecX = "+x+" ,mSpecY= "+y+" ,mSpecHeight= "+height+" ,mSpecWidth= "+width;
	}
    }
    
    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView emptyTitleText;
    private TextView emptyContentText;
    private GridView gridView;
    private DisplayMetrics displayMetrics;
    private LayoutInflater inflater;
    private View rootView;
    PopupWindow popupWindow;
    private PopupHandler popupHandler = null;
    PopupListener listener = null;
    private ImageView arrowView;
    private LinearLayout.LayoutParams arrowLayoutParams;
    private boolean landscape;
    private TextView deviceCountText;
    private PopupDeviceAdapter adapter;
    private Bitmap arrowBitmap;
    private ListView listView;
    private int anchorHeight = 0;//窗口高度
    private int anchorWidth = 0;//窗口宽度
    long showTime = 0L;

    /**
     * Works with lastUri to drive the show/dismiss toggle; cleared on dismiss and in
     * isWifiConnected.
     */
    private boolean shown = false;
    
    /**
     * Holds the media URI of the last show call and is also updated when the popup is dismissed.
     */
    private Uri lastUri = null;
    // 每项宽度
    private int itemWidth = 0;
    
    /**
     * Landscape shows the vertical list and portrait shows the grid, which updateGridLayout turns
     * into a single row.
     */
    private void setListVisible(boolean landscape) {

	listView.setVisibility(landscape ? View.VISIBLE : View.GONE);
	gridView.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    public interface PopupListener {
	void onEmpty();

	void onNonEmpty();
    }
    
    /**
     * Rounds to the nearest pixel. Example: at density 1.5, 9 dp gives 13.5 + 0.5, truncated to
     * 14. With no display metrics the density is 0, so every result is 0.
     */
    private int dpToPx(int dp) { 
	if (displayMetrics == null && resources !=null) {
	    displayMetrics = resources.getDisplayMetrics(); 
	} 
	float density = (displayMetrics == null)? 0.0f : displayMetrics.density;
	return (int)(dp * density + 0.5f);
    }
    
    @Override
    public void onListChanged() {
    }

    /**
     * 布局设备列表并返回偏移和弹框尺寸
     *@param anchor
     *@param screen
     */
    private Integer[] layoutPopup(Bounds anchor,Bounds screen){

	// 横竖屏与弹框参数
	landscape = isLandscape();
	// Both margins are reset on every layout because each branch below sets only one of them.
	arrowLayoutParams.leftMargin = 0;
	arrowLayoutParams.topMargin = 0;
	
	setListVisible(landscape);
	if (landscape) {
            // In landscape the arrow points sideways, so the size taken from the top-arrow bitmap
            // is swapped.
            arrowLayoutParams.height = arrowBitmap.getWidth();
            arrowLayoutParams.width = arrowBitmap.getHeight();
            ((LinearLayout) rootView).setOrientation(LinearLayout.HORIZONTAL);
            emptyLayout.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
	} else {
            arrowLayoutParams.height = arrowBitmap.getHeight();
            arrowLayoutParams.width = arrowBitmap.getWidth();
            ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
            emptyLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	int arrowWidth = arrowLayoutParams.width;
	int arrowHeight = arrowLayoutParams.height;
	int popupWidth = screen.width;
	// This is the raw layout height, which may be a negative constant such as WRAP_CONTENT rather
	// than a pixel size.
	int popupHeight = rootView.findViewById(
		getResourceId("list_layout_id", "id")).getLayoutParams().height;
	
	// 弹框位置修正参数
	int baseLeft = anchor.x - screen.x + (anchor.width- arrowWidth)/2;
	// In portrait the caller adds this to anchor.x, which puts the popup's left edge at the
	// container's left edge at full container width.
	int offsetX = screen.x - anchor.x;
	int baseTop = 0;
	if (landscape) {
            // In landscape the popup takes two fifths of the container's width and its full
            // height. offsetX places it just right of the anchor, overlapping by the arrow's
            // thickness minus 1 dp so that the arrow touches the anchor.
            popupWidth = screen.width * 2/5;
            popupHeight = screen.height;
            offsetX = (anchor.width- arrowBitmap.getHeight())+dpToPx(1);
            // Top margin that centres the arrow vertically on the anchor, relative to the
            // container's top.
            baseTop = anchor.y + (anchor.height- arrowHeight)/2 - screen.y;
	}
	
	int windowHeight = popupHeight;
	// A negative layout constant is replaced by an estimate of 134 dp plus that constant. Example:
	// WRAP_CONTENT (-2) at density 2 gives 268 - 2 = 266.
	if(windowHeight<0){
	    //预估弹框高度
	    windowHeight = dpToPx(134) + windowHeight;
	}
	
	//朝上边框高度，判定使用
	int  popupTop = anchor.y  - windowHeight ; 
	// Callers subtract the absolute value from the anchor's bottom. For a popup above the anchor
	// this gives anchor top - windowHeight + arrow height - 1 dp.
	int offsetY = -(anchor.height + windowHeight - arrowBitmap.getHeight() + dpToPx(1));
        
        // 刷新设备列表
        refreshState();

        // 列表非空时通知监听器
        if (adapter.getCount() > 0 && listener != null) {
            listener.onNonEmpty();
        }
	// 设置popup的内容
        popupWindow.setContentView(rootView);
	
	// 设置popup大小
        popupWindow.setHeight(windowHeight);
        popupWindow.setWidth(popupWidth);
	
	// 设置非popup区域可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        
        // 配置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        // 退出监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    // Every dismissal reports onEmpty to the listener, whatever the device count.
	    public void onDismiss() {
		shown = false;
		if (mediaUri != null && !mediaUri.equals(lastUri)) {
		    lastUri = mediaUri;
		}
		if (DeviceListPopup.this.listener != null) {
		    DeviceListPopup.this.listener.onEmpty();
		}
	    }
        });
        
        // 触摸拦截，转发点击
        popupWindow.setTouchInterceptor(new LongPressListener());
	
        // drop the old arrow
        ((LinearLayout) rootView).removeView(arrowView);
        ((LinearLayout)rootView).invalidate();
        // adjust the layout direction
        if (landscape) {
            // With this offset, anchor bottom minus its absolute value equals screen.y, so in
            // landscape the popup's top lines up with the container's top.
            offsetY = -(anchor.y + anchor.height - screen.y);
            // If the arrow's centre would fall past the container's height, the arrow is clamped
            // to end 3 px short of the bottom.
            int arrowTop = arrowHeight/2 + baseTop > screen.height ? screen.height - arrowHeight/2 - 3 : baseTop;
            arrowLayoutParams.topMargin = arrowTop;
            // If the popup fits to the right of the anchor, a left-pointing arrow goes first.
            // Otherwise the popup is moved to the anchor's left and a right-pointing arrow is
            // appended after the content.
            if (anchor.x+anchor.width+popupWidth < screen.x+screen.width) {
		arrowView.setImageResource(R.drawable.msplayer_arrow_left);
		((LinearLayout)rootView).addView(arrowView,0);
            } else {
		offsetX = -popupWidth - (dpToPx(1) - arrowBitmap.getHeight());
		arrowView.setImageResource(R.drawable.msplayer_arrow_right);
		((LinearLayout)rootView).addView(arrowView);
            }
        } else if (popupTop < screen.y) {
            // There is no room above the anchor, so the popup opens below it with the top arrow
            // first. Example: arrow height 20 and 1 dp of 2 px give offsetY -18, so the top sits
            // 18 px above the anchor's bottom.
            arrowLayoutParams.leftMargin = baseLeft;
            baseTop = -arrowBitmap.getHeight();
            offsetY = baseTop + dpToPx(1);
            arrowView.setImageBitmap(arrowBitmap);
            ((LinearLayout)rootView).addView(arrowView,0);
        } else {
            // The popup opens above the anchor with a bottom arrow appended, and keeps the offsetY
            // computed earlier.
            arrowLayoutParams.leftMargin = baseLeft;
            arrowView.setImageResource(R.drawable.msplayer_arrow_bottom);
            ((LinearLayout)rootView).addView(arrowView);
        }
        // 修正弹框布局
        updateGridLayout();
        // popupHeight is the raw layout value and may be negative; PopupWindow.update ignores a
        // size of -1.
        return new Integer[]{offsetX,offsetY,popupWidth,popupHeight};
    }
    
    /**
     * 获得判定数据，并投射
     * @param targetImage
     * @param screen
     */
    public void showAtRect(Rect targetImage ,Rect screen, long id){
	//已显示时再次调用则关闭
	if(mediaUri.equals(lastUri)&& shown){
	    popupWindow.dismiss();
	    shown = false;
	}else{
	    lastUri = mediaUri;
	    shown = true;
	    if(targetImage!=null && !((Activity)context).isFinishing()){
		mediaId = (int)id;
		int anchorLeft = targetImage.left;
		int anchorTop = targetImage.top;
		int anchorWidth = targetImage.width();
		int anchorHeight = targetImage.height();
		//主窗口位置和大小
		int screenX = screen.left;
		int screenY = screen.top;
		int screenWidth = screen.width();
		int screenHeight = screen.height();
		// 缓存窗口尺寸
		this.anchorWidth = screenWidth;
		this.anchorHeight = screenHeight; 
		// The focused view serves only as the window token for showAtLocation; with no focused
		// view nothing is shown.
		View anchor = ((Activity)context).getCurrentFocus();
		if (anchor != null ) {
		    Bounds spec1 = new Bounds(anchorLeft,anchorTop,anchorWidth,anchorHeight);
		    Bounds spec2 = new Bounds(screenX,screenY,screenWidth,screenHeight);
		    Integer[] popWindowData = layoutPopup(spec1,spec2);
		    // The popup is shown at (2, 2) first, then update moves it to the anchor's x plus
		    // offsetX, at the rectangle's bottom minus |offsetY|.
		    popupWindow.showAtLocation(anchor ,Gravity.TOP|Gravity.LEFT, 2, 2);
		    popupWindow.update(anchorLeft + popWindowData[0],
			    targetImage.bottom-Math.abs(popWindowData[1]),
			    popWindowData[2],
			    popWindowData[3]);
		}
	    }
	}
    }
    /**
     * 设置pop数据，并调用投射
     * @param targetImage
     * @param screen
     * @param medias 
     * @param indexInAlbum 
     */
    public void showWithUris(Rect targetImage, Rect screen,
			ArrayList<Uri> medias, int indexInAlbum) {
	// Only the first URI becomes the current media; an empty list throws
	// IndexOutOfBoundsException.
	this.indexInAlbum = indexInAlbum;
	this.mediaUris = medias;
	this.mediaUri = medias.get(0);
	showAtRect(targetImage,screen,-1);
    }

    /**
     * The root argument is not used; the views are looked up in rootView. Both views share one
     * adapter, so one data change refreshes both.
     */
    public void initListViews(View root) {
	listView = (ListView) rootView.findViewById(android.R.id.list);
	gridView = (GridView) rootView.findViewById(getResourceId("grid_list", "id"));
        
        listView.setOnItemClickListener(this);
        gridView.setOnItemClickListener(this);
        
        // A transparent cache colour hint keeps list rows from turning black while they scroll.
        listView.setCacheColorHint(0);

	adapter = this.new PopupDeviceAdapter();
        listView.setAdapter(adapter);
        gridView.setAdapter(adapter);
    }
    
    /**
     * The container is the anchor's grandparent when there is one, otherwise its parent. Positions
     * come from getLocationInWindow, so the anchor and the container are measured in the same
     * coordinate space.
     */
    public void showAtView(View anchor, long id) {
	//已显示时再次调用则关闭
	if(mediaUri.equals(lastUri)&& shown){
	    popupWindow.dismiss();
	    shown = false;
	}else{
	    lastUri = mediaUri;
	    shown = true;
	    if(anchor!=null && anchor.getParent()!=null && !((Activity)context).isFinishing()
		    && ((Activity)context).getCurrentFocus() != null){
		mediaId = (int)id;
		int[] location  = new int[2];
		int[] winlocation = new int[2];
		anchor.getLocationInWindow(location );
		View win = (View)anchor.getParent();
		if(null != win.getParent()){
		    win = (View)win.getParent();
		}
		win.getLocationInWindow(winlocation );
		int anchorLeft = location[0];
		int anchorTop = location[1];
		int anchorWidth = anchor.getWidth();
		int anchorHeight = anchor.getHeight();
		int screenX = winlocation[0];
		int screenY = winlocation[1];
		int screenWidth = win.getWidth();
		int screenHeight = win.getHeight();
		// 缓存窗口尺寸
		this.anchorWidth = screenWidth;
		this.anchorHeight = screenHeight; 
		//四元组：大矩形的位置和宽高，小矩形的位置和宽高
		//大矩形表示窗口
		Bounds spec1 = new Bounds(anchorLeft,anchorTop,anchorWidth,anchorHeight);
		Bounds spec2 = new Bounds(screenX,screenY,screenWidth,screenHeight);
		//获取目的偏移量
		Integer[] popupData = layoutPopup(spec1,spec2);
		// The popup is placed provisionally in the container's window; update then moves it to the
		// anchor's left plus offsetX, at the anchor's bottom minus |offsetY|.
		popupWindow.showAtLocation(win ,Gravity.TOP|Gravity.LEFT, 2, 2);//预放置
		popupWindow.update(anchorLeft + popupData[0],
			anchorTop+anchorHeight-Math.abs(popupData[1]),
			popupData[2],
			popupData[3]);
	    }
	}
    }
    
    public void showAtViewWithUri(View anchor, Uri uri) {
	this.mediaUri = uri;
    	showAtView(anchor, -1);
    }
    
    /**
     * Tags that are not device items are ignored.
     */
    public void handleDeviceSelected(Object tag) {
        if((tag != null) && (tag instanceof BaseDeviceListLayout.DeviceItem)) {
            BaseDeviceListLayout.DeviceItem item = (BaseDeviceListLayout.DeviceItem) tag;
            updateDeviceInfo(item.getDevice());
        }
    }
    
    /** 单个设备变化时回调 */
    @Override
    public void onDeviceIdReceived(String deviceId) {
	// The device is removed before it may be re-added, so an update never duplicates it; a device
	// that is no longer reachable simply drops out.
	MagicDevice device = deviceManager.getDevice(deviceId,DeviceType.UNKNOWN);
	adapter.removeDevice(deviceId);
	if(isReachableOnIntranet(device)){
	    adapter.addDevice(device);
	}
	adapter.notifyDataSetChanged();
	updateEmptyState();
    }
    
    /**
     * Each event first removes any queued message 2. Events arriving within 500 ms of the last
     * forwarded one are ignored. DOWN records raw coordinates and arms the listener; a move of
     * more than 5 px, or an UP, disarms it. While armed, the coordinates are posted as message 2,
     * which replays them as a tap. Returning false lets the popup handle the event as usual.
     */
    private final class LongPressListener implements View.OnTouchListener {
        private boolean mCanceled = false;
        private int x = 0;
        private int y = 0;
        private long lastTime = 0;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            //先取消之前的消息
            popupHandler.removeMessages(2);	    
	    boolean fastClick  = false;
	    if((System.currentTimeMillis() - lastTime)<500){
		fastClick = true;
	    }
	    if(!fastClick){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    x = (int) event.getRawX();
		    y = (int) event.getRawY();
		    mCanceled = false;
		    break;
		case MotionEvent.ACTION_MOVE:
		    int newX = (int) event.getRawX();
		    int newY = (int) event.getRawY();
		    if (!mCanceled && (Math.abs(newX - x) > 5 || Math.abs(newY - y) > 5)) {
			mCanceled = true;
		    }
		    break;
		case MotionEvent.ACTION_UP:
		    mCanceled = true;
		    break;
		default:
		    break;
		}
		if (!mCanceled) {
		    lastTime = System.currentTimeMillis();	    
		    Message m = popupHandler.obtainMessage(2);
		    m.arg1 = x;
		    m.arg2 = y;
		    popupHandler.sendMessage(m);
		}
	    }
            return false;
        }
    }
    
    /**
     * Injects a DOWN then an UP at the stored raw coordinates. Instrumentation's synchronous send
     * cannot be called on the main thread, which is why it runs on its own thread.
     */
    private class TapThread extends Thread {
        private int x = 0;
        private int y = 0;
        public TapThread(int x, int y) {
            this.x = x;
            this.y = y;
        }
        @Override
        public void run() {
            System.currentTimeMillis();
            Instrumentation inumen = new Instrumentation();
            MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), 
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, x, y, 0);
            inumen.sendPointerSync(e1);    
            MotionEvent  e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), 
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, x, y, 0);
            inumen.sendPointerSync(e2);
        }
    }
    
    /**
     * Only message 2 is handled; it starts a TapThread with the coordinates carried in arg1 and
     * arg2.
     */
    private class PopupHandler extends MessageHandler {
        @Override
        public void handleMessage(Message msg) {
	    switch(msg.what) {
            case 2:
                Thread pingAndUploadThread = new TapThread(msg.arg1, msg.arg2);
                pingAndUploadThread.start();
        	break;
            }
        }
    }
    
    /**
     * An empty list takes the full display width. Otherwise each item gets its width plus 3 px,
     * plus 9 dp in total. Example: 3 items of 120 px at density 2 give 3 × 123 + 18 = 387.
     */
    private int computeGridWidth() {
	if (isListEmpty()) {
	    return displayMetrics.widthPixels;
	} else {
	    return adapter.getCount() * (itemWidth + 3) + dpToPx(9);
	}
    }
    
    /**
     * The display metrics and itemWidth are read before any layout work. rootView must exist
     * before initListViews, which is why it runs near the end.
     */
    private void initViews() {	
	// 获取屏幕信息
	displayMetrics = resources.getDisplayMetrics();
	itemWidth = resources.getDimensionPixelSize(getResourceId("device_item_image_width", "dimen"));
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	rootView = inflater.inflate(getResourceId("msplayer_device_list_layout", "layout"), null);
	rootView.setFocusableInTouchMode(true);
	//拦截
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
        	if (keyCode == KeyEvent.KEYCODE_BACK) {
        	     if (event.getAction() == KeyEvent.ACTION_UP) {
        		 popupWindow.dismiss();
        	     }
        	     return  true;
        	}else{
        	    return false;
        	} 
            }
        });

	deviceCountText = (TextView) rootView.findViewById(
		getResourceId("device_num_id", "id"));
	
	emptyLayout = (LinearLayout) rootView.findViewById(
		getResourceId("empty_layout_id", "id"));
	contentLayout = (RelativeLayout) rootView.findViewById(
        		getResourceId("content_layout_id", "id"));
	emptyTitleText = (TextView) rootView.findViewById(getResourceId("empty_title_id", "id"));
	emptyContentText = (TextView) rootView.findViewById(getResourceId("empty_content_id", "id"));
	TextView emptyPrompt = (TextView) rootView.findViewById(getResourceId("empty_prompt_id", "id"));
	String promptStr = resources.getString(getResourceId("empty_prompt", "string"));
	SpannableStringBuilder ssb = new SpannableStringBuilder(promptStr);
	// The whole prompt is underlined; tapping it opens Wi-Fi settings and closes the popup.
	ssb.setSpan(new UnderlineSpan(), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	emptyPrompt.setText(ssb);
	emptyPrompt.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		popupWindow.dismiss();
	    }
	});

	arrowView = new ImageView(context);
	arrowBitmap = ((BitmapDrawable) resources
		.getDrawable(getResourceId("msplayer_arrow_top",
			"drawable"))).getBitmap();
	// This single params object is reused and reshaped by layoutPopup on every showing.
	arrowLayoutParams = new LinearLayout.LayoutParams(
		arrowBitmap.getWidth(), arrowBitmap.getHeight());
	arrowView.setLayoutParams(arrowLayoutParams);
	    
	initListViews(rootView);
	popupHandler = new PopupHandler();
    }
    
    /**
     * The popup window is created before initViews because the listeners built there call dismiss
     * on it.
     */
    public DeviceListPopup(Context context, String mediaType) {
	super(context);
	this.mediaType = mediaType;
	popupWindow = new PopupWindow(context);
	initViews();
    }
    
    private boolean isLandscape() {
	return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    @Override
    public void refreshState() {
	refreshDevices();
	updateEmptyState();
    }
    
    /**
     * A device counts as authenticated once the permission manager holds an applied token for its
     * id. Types that are not matched fall back to the phone icons.
     */
    private int getDeviceIcon(MagicDevice device) {
        DeviceType devType = device.getType();
        boolean authenticated = permissionManager.hasAppliedToken(device.getDeviceId());
        if (DeviceType.PHONE.equals(devType)) {
            return authenticated ? R.drawable.msplayer_device_phone_authenticated : R.drawable.msplayer_device_phone;
        } else if (DeviceType.PAD.equals(devType)) {
            return authenticated ? R.drawable.msplayer_device_pad_authenticated : R.drawable.msplayer_device_pad;
        } else if (DeviceType.PC.equals(devType)) {   
            return authenticated ? R.drawable.msplayer_device_pc_authenticated : R.drawable.msplayer_device_pc;
        } else if (DeviceType.TV.equals(devType)) {
            return authenticated ? R.drawable.msplayer_device_tv_authenticated : R.drawable.msplayer_device_tv;
        }
        return authenticated ? R.drawable.msplayer_device_phone_authenticated : R.drawable.msplayer_device_phone;
    }
    
    private boolean isListEmpty() {
	// A missing adapter counts as empty.
	return adapter == null ? true : adapter.getCount() <= 0;
    }
    
    /**
     * The list is rebuilt from scratch; a null device list or adapter leaves the current contents
     * unchanged. Applied tokens are refreshed before the views are notified, so the icons reflect
     * current permissions.
     */
    private void refreshDevices() { 
	List<MagicDevice> newList = deviceManager.getAllDevices();
	if(null != newList && adapter != null){
	    adapter.clear();
	    for (MagicDevice dev : newList) {
		if (isReachableOnIntranet(dev)) {
		    adapter.addDevice(dev);
		}
	    }
	    this.permissionManager.updateAppliedTokens(sessionManager.getServiceList(new PlayerMessage(2, 2, null)));
	    adapter.notifyDataSetChanged();
	}
    }
    
    /**
     * When the list is empty, the no-device or no-connection texts are chosen by whether an SSID
     * is known. The listener is told only while the popup is showing. The count label is always
     * updated; with no adapter it shows 0.
     */
    private void updateEmptyState() {
	int deviceCount = 0;
	if (adapter != null) {
	    deviceCount = adapter.getCount();
	    if (deviceCount <= 0) {
		contentLayout.setVisibility(View.GONE);
		String ssid = getCurrentSsid();
		String emptyTitle, emptyContent;
		if (!TextUtils.isEmpty(ssid)) {
		    emptyTitle = context.getString(getResourceId("empty_title_no_device", "string"));
		    emptyContent = context.getString(getResourceId("empty_content_no_device", "string"),ssid) ;
		} else {
		    emptyTitle = context.getString(getResourceId("empty_title_no_connect", "string"));
		    emptyContent = context.getString(getResourceId("empty_content_no_connect", "string"),ssid);
		}
		emptyTitleText.setText(emptyTitle);
		emptyContentText.setText(emptyContent);
		emptyLayout.setVisibility(View.VISIBLE);
	    } else {
		emptyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	    }
	}
        
        if(popupWindow!=null && popupWindow.isShowing() && listener != null){
            if (deviceCount <= 0) {
        	listener.onEmpty();
            } else {
        	listener.onNonEmpty();
            }
        }
        // 更新标题的显示设备个数
        deviceCountText.setText(context.getString(getResourceId("device_number", "string"), deviceCount));
        updateGridLayout();
    }
    
    private void updateGridLayout() {
	if (gridView != null && gridView.isEnabled()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            // One column per device lays the grid out as a single horizontal row.
            gridView.setNumColumns(adapter.getCount());
            gridView.setColumnWidth(itemWidth);
            params.width = computeGridWidth();
        }
    }
    
    @Override
    public void release() {
	super.release();
	adapter.clear();
	isWifiConnected();

	popupWindow = null;
	if (arrowBitmap != null && arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
        }
    }
    /**
     * Clears shown and dismisses the popup if it is showing; used as the close step after a device
     * is chosen and in release.
     */
    public void isWifiConnected() {
	shown = false;
	if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * Uses the first listed device: fills the shared device fields, sends a permission query,
     * closes the popup and tracks the event. With no devices it only shows a toast.
     */
    public void sendDeviceMessage() {
	if (adapter != null && adapter.getCount() > 0) {
	    BaseDeviceListLayout.DeviceItem item = (BaseDeviceListLayout.DeviceItem)adapter.getItem(0);
	    if(item!=null){
		MagicDevice device = item.getDevice();
		if(device!=null){
		    deviceId = device.getDeviceId();
		    deviceName = device.getName();
		    networkScope = device.getConnection();
		    deviceType = device.getType();
		    PermissionOrganizor.PermissionRequest request = new PermissionOrganizor.PermissionRequest(this,deviceId,
		    			2, 2,
		    			-1L, networkScope);
		    permissionManager.query(request);
		    isWifiConnected();
		    trackUserEvent(mediaUri, mediaType, deviceId,
			    "browse2playto");
		}
	    }
	} else {
	    showToast(getResourceId("empty_title", "string"));
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	handleDeviceSelected(adapter.getItem(position));
	// The request reads the deviceId and networkScope fields after updateDeviceInfo has been given
	// the chosen device.
	deviceType = ((BaseDeviceListLayout.DeviceItem)adapter.getItem(position)).getDevice().getType();
	PermissionOrganizor.PermissionRequest request = new PermissionOrganizor.PermissionRequest(this,deviceId,
		2, 2,
		-1L, networkScope);
	permissionManager.query(request);
	// 关闭弹框
	isWifiConnected();
	trackUserEvent(mediaUri, mediaType, deviceId,
		"browse2playto");
    }
    
    private class PopupDeviceAdapter extends BaseDeviceListLayout.DeviceAdapter {
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
	    ViewHolder holder;
	    View view;
	    if (convertView == null) {
		view = inflater.inflate(getResourceId("msplayer_device_list_item","layout"), null);
		holder = new ViewHolder(view);
		view.setTag(holder);
	    } else {
		view = convertView;
		holder = (ViewHolder) convertView.getTag();
	    }
            ((LinearLayout) view).setOrientation(landscape ? LinearLayout.HORIZONTAL
            		: LinearLayout.VERTICAL);
            
            holder.bind(position);
	    return view;
	}

	class ViewHolder {
	    private final TextView nameView;
	    private final ImageView iconView;
	    private MagicDevice device;
	    public ViewHolder(final View view) {
		iconView = (ImageView) view.findViewById(getResourceId("device_icon", "id"));
		nameView = (TextView) view.findViewById(getResourceId("device_name", "id"));
	    }
	    
	    public void bind(final int position) {
		device = devices.get(position).getDevice();
		iconView.setImageResource(getDeviceIcon(device));
		String deviceName = device.getName();
		// An empty device name falls back to the device id.
		if (TextUtils.isEmpty(deviceName)) {
	            deviceName = device.getDeviceId();
	        }
	        nameView.setText(deviceName);
	    }
	}
    }

    public void setListener(PopupListener listener) {
	this.listener = listener;
    }

}
