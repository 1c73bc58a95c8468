/*
 * Lays out device tiles along a curved arc at the bottom of the view, lets the user drag them
 * sideways and tap one to open its media. The list is rebuilt from the device manager on refresh
 * and patched one device at a time when a device message arrives; deviceEntries and itemViews hold
 * one entry and one tile per device in the same sorted order. On the first layout pass the arc
 * geometry is computed once into cellGrid. After that, each layout or drag places a tile by taking
 * an arc slot from centerIndex and an in-between step from scrollOffset. A tap on a tile opens the
 * local gallery, starts a wake-up with a progress dialog and a 30-second timeout message for an
 * offline device, or requests access for an online one.
 */
package com.android.gallery3d.gadget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.gallery3d.app.Gallery;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.PermissionOrganizor;
import com.lenovo.ms.player.devices.PlayerMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both interfaces point back here: DeviceListItem reports a click on a tile, and
 * GestureTouchHelper reports single taps, which onSingleTap hit-tests against every tile.
 */
public class ArcPage extends BaseDeviceListLayout implements DeviceListItem.OnItemClickListener,
    GestureTouchHelper.SingleTapListener
    {
    /**
     * Counts onLayout passes up to 2; the first pass builds the arc geometry and the first two lay
     * tiles out with type 0.
     */
    private int layoutPasses = 0;

    private View backgroundView;

    private View topView = null;

    private View bottomView = null;

    /**
     * Y where the bottom-aligned 350-pixel background starts; onTouchEvent treats touches above it
     * as outside the page.
     */
    private int backgroundTop;

    private GestureTouchHelper touchHelper;

    private float density;

    /**
     * X of the last drag step; it changes only when the finger actually moves horizontally.
     */
    private float lastTouchX;

    /**
     * One tile per entry in deviceEntries, in the same sorted order, so an index here names the
     * same device as in deviceEntries.
     */
    private List<DeviceListItem> itemViews;

    /**
     * Set true once more than one entry is counted; nothing in this class sets it back to false.
     */
    boolean hasMultipleDevices = false;

    /**
     * Stays -1 until setlaunchMode. In mode 0 this page lays out the top and bottom views, starts
     * Gallery itself and stays visible on outside touches.
     */
    private int launchMode = -1;

    private int itemSize;

    private int itemHeight;

    private int columnGap;

    private int rowOffset;

    private int leftStart;

    private int rightStart;

    private int topStart;

    private int bottomStart;

    /**
     * Eleven arc slots by ten steps: column 0 holds each slot's base rectangle, and columns 1 to 9
     * each move one tenth further toward the next slot on the right.
     */
    private final GridCell[][] cellGrid = new GridCell[11][10];

    /**
     * Sub-slot scroll position. Its remainder modulo 10 picks the cellGrid column, and crossing a
     * multiple of 10 shifts centerIndex by one.
     */
    private int scrollOffset = 0;

    final List<DeviceItem> deviceEntries = new ArrayList<DeviceItem>();

    /**
     * Device being woken up. onSyncFailed sets it, and handleWakeUpResult compares it with
     * deviceId.
     */
    private String pendingDeviceId = "";

    private final Handler handler = new ArcPageHandler(this);

    /**
     * Right and bottom edges from the last onLayout; the scroll methods use them to stop once the
     * end tile is already on screen.
     */
    private int rightBound;

    private int bottomBound;

    private Context pageContext;

    Listener listener;

    /**
     * Index of the tile shown in slot 0; -1 until updateCells first picks the middle tile.
     */
    private int centerIndex;

    ProgressDialog wakeUpDialog;

    /**
     * Set by findOnlineDevice when the pending device is found online.
     */
    MagicDevice selectedDevice;

    AlertDialog failDialog;

    protected Resources pageResources;

    private final int pageRows = 2;

    /**
     * Both constructors create itemViews before initMagic, because initMagic immediately rebuilds
     * the device list and adds tiles to it.
     */
    public ArcPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        centerIndex = -1;
        itemViews = new ArrayList<DeviceListItem>();
        pageResources = null;
        initMagic(context);
    }

    public ArcPage(Context context)
    {
        super(context);
        centerIndex = -1;
        itemViews = new ArrayList<DeviceListItem>();
        pageResources = null;
        initMagic(context);
    }

    /**
     * Any rightward movement scrolls forward two steps and any leftward movement two steps back,
     * whatever the distance. With no horizontal change, lastTouchX stays as it is and only a
     * redraw is requested.
     */
    private void handleDragMove(float x)
    {
        if (x - lastTouchX > 0.0F)
        {
            lastTouchX = x;
            scrollForward(2);
        }
        else if (lastTouchX - x > 0.0F)
        {
            lastTouchX = x;
            scrollBackward(2);
        }
        invalidate();
    }

    private void layoutItemAt(int deviceIndex, int position)
    {
        View deviceView = itemViews.get(deviceIndex);
        int cellOffset;
        // Negative offsets come from scrollBackward, and Java's remainder keeps the sign. So -3
        // gives -3 + 9 = column 6 and -10 gives column 9, while a positive 13 gives column 3.
        if (scrollOffset < 0)
        {
            cellOffset = scrollOffset % 10 + 9;
        }
        else
        {
            cellOffset = scrollOffset % 10;
        }

        // position is the arc slot (row) and cellOffset the step toward the next slot; a tile
        // whose cell is still null is left where it is.
        GridCell targetCell = cellGrid[position][cellOffset];
        if ((deviceView != null) && (targetCell != null))
        {
            deviceView.layout(targetCell.getLeft(), targetCell.getTop(), targetCell.getRight(), targetCell.getBottom());
        }
    }

    /**
     * Identity scan of the direct children only; the cast requires parentView to be a ViewGroup.
     */
    private boolean containsChild(View parentView, View childView)
    {
        boolean containsChild=false;
        int childCount = ((ViewGroup) parentView).getChildCount();

        for (int i = 0; i < childCount; ++i)
            if (((ViewGroup) parentView).getChildAt(i) == childView)
            {
                containsChild=true;
                return containsChild;
            }
         return containsChild;
    }

    /**
     * Caches resources and density and adds the background first, so it sits behind the tiles,
     * with wrap-content width and a fixed 350-pixel height. It then fills the device list and
     * posts the first delayed refresh message.
     */
    private void initMagic(Context context)
    {
        this.pageContext = context;
        this.pageResources = pageContext.getResources();
        this.density = this.pageResources.getDisplayMetrics().density;

        this.touchHelper = new GestureTouchHelper(context, this);
        this.backgroundView = new View(context);
        this.backgroundView.setBackgroundResource(R.drawable.msview_device_list_background);
        this.addView(this.backgroundView, -2, 350);

        setupDevices();
        scheduleRefresh();
    }

    /**
     * Acts only while the wake-up dialog is showing. A code of 0 dismisses the dialog and, if the
     * pending device is still not online, shows the failure dialog, which is built once and
     * reused. onMessageReceived passes 1, which does neither.
     */
    private void handleWakeUpResult(int resultCode)
    {
        if ((this.wakeUpDialog != null) && (this.wakeUpDialog.isShowing()))
        {
            if (resultCode == 0)
            {
                this.wakeUpDialog.dismiss();
            }

            // Reference comparison: onSyncFailed copies deviceId into pendingDeviceId, so the two
            // match until another tile click reassigns deviceId.
            if (this.pendingDeviceId == this.deviceId)
            {
                if (findOnlineDevice(this.pendingDeviceId))
                {
                    // The pending device is now online, so message 2 is posted after two seconds;
                    // findOnlineDevice has already stored the device in selectedDevice.
                    this.handler.sendEmptyMessageDelayed(2, 2000L);
                }
                else if (resultCode == 0)
                {
                    if (this.failDialog == null)
                        this.failDialog = new AlertDialog.Builder(this.pageContext).setTitle(R.string.msview_wake_up_failed).setMessage(R.string.msview_wake_up_failed_reason).setPositiveButton(R.string.msview_button_OK, new ArcPageDismissListener(this)).show();
                    else
                    {
                        this.failDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Decides whether a device gets a tile. Before any filter runs, every device not reported
     * online triggers a DEVICE_OFFLINE broadcast with its id, even if it is then listed.
     */
    private boolean isDeviceListable(MagicDevice magicDevice)
    {
        if (magicDevice == null)
        {
            return false;
        }
        if (MagicRuntime.OnlineState.ONLINE != magicDevice.getState())
        {
            Log.e("***", new StringBuilder().append("DeviceOffline id=").append(magicDevice.getDeviceId()).toString());
            Intent intent = new Intent();
            intent.setAction("com.lenovo.ms.intent.action.DEVICE_OFFLINE");
            intent.putExtra("deviceId", magicDevice.getDeviceId());
            this.pageContext.sendBroadcast(intent);
        }

        // A device with no info array is never listed; an info with id "nowakeup" excludes the
        // device only while it is OFFLINE.
        DeviceInfo[] services = magicDevice.getInfos();
        if (services == null)
        {
            return false;
        }
        for (DeviceInfo service : services)
        {
            if (service != null)
            {
                Log.d("fff", "service.getServiceType() =   " + service.getId() + "  device.getDeviceName =  " + magicDevice.getName() + "  device.getDeviceStatus  =" + magicDevice.getState());
                if (("nowakeup".equals(service.getId())) && (MagicRuntime.OnlineState.OFFLINE == magicDevice.getState()))
                {
                    Log.d("www", "device is not valid");
                    return false;
                }
            }

        }

        // The device's group must equal the signed-in account name; TVs are excluded after that.
        if (!magicDevice.getGroupId().equals(PsAuthenServiceL.getUserName(this.pageContext)))
        {
            return false;
        }
        Log.i("magicdevicelist", "device: name=" + magicDevice.getName() + "  id=" + magicDevice.getDeviceId() + "  isOnline=" + (MagicRuntime.OnlineState.ONLINE == magicDevice.getState()) + "  lenovoId=" + magicDevice.getGroupId() + "  connectType=" + magicDevice.getConnection().toString());
        if (magicDevice.getType() == MagicDevice.DeviceType.TV)
        {
            return false;
        }
        MagicDevice.DeviceType deviceType = magicDevice.getType();
        // Without a logged-in account only devices on the local network are listed
        if (!isLoggedIn() && (MagicDevice.ConnectionType.INTRANET != magicDevice.getConnection()))
        {
            return false;
        }
        // Offline PCs are dropped. Other offline devices stay listed, and onItemClick starts a
        // wake-up for them.
        if (MagicRuntime.OnlineState.ONLINE != magicDevice.getState())
        {
            if (MagicDevice.DeviceType.PC == deviceType)
            {
                return false;
            }
            if (!magicDevice.getGroupId().equals(PsAuthenServiceL.getUserName(this.pageContext)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search of the listed entries that returns true only for a matching id that is ONLINE,
     * storing that device in selectedDevice.
     */
    private boolean findOnlineDevice(String targetId)
    {
        for (int i = 0; i < this.deviceEntries.size(); ++i)
        {
            MagicDevice current = this.deviceEntries.get(i).getDevice();
            if ((targetId.equals(current.getDeviceId())) && (current.getState() == MagicRuntime.OnlineState.ONLINE))
            {
                this.selectedDevice = current;
                return true;
            }
        }
        return false;
    }

    /**
     * Places every tile. Slot 0 gets the centre tile, odd slots the tiles after it (right side)
     * and even slots those before it (left side), each at the column chosen by scrollOffset. Type
     * 0 re-centres lists of up to five tiles; other types keep the current centre and offset.
     */
    private void updateCells(int layoutType)
    {
        int totalItems = this.itemViews.size();
        if (totalItems > 0)
        {
            int centerPos;
            // A stale centerIndex, for example after tiles were removed, falls back to the middle
            // tile: 7 tiles give index 3.
            if ((this.centerIndex != -1) && (this.centerIndex < totalItems))
            {
                centerPos = this.centerIndex;
            }
            else
            {
                centerPos = totalItems / 2;
                this.centerIndex = centerPos;
            }

            // Four tiles centre on index 2 with offset 5, so they sit half-way toward their
            // right-hand slots. Three tiles centre on index 1 with offset 0, exactly on the slots.
            if ((layoutType == 0) && (totalItems <= 5))
            {
                centerPos = totalItems / 2;
                this.centerIndex = centerPos;
                if (totalItems % 2 == 0)
                {
                    this.scrollOffset = 5;
                }
                else if ((totalItems == 1) || (totalItems == 3) || (totalItems == 5))
                {
                    this.scrollOffset = 0;
                }

            }

            int backwardCount = centerPos;
            int forwardCount = centerPos;
            // With centre 2 and 4 tiles: slot 0 gets tile 2, slot 1 tile 3, slot 2 tile 1, slot 3
            // nothing (index 4 is past the end), slot 4 tile 0. Tiles more than five away from the
            // centre on either side are not laid out in this pass.
            for (int j = 0; j < this.cellGrid.length; ++j)
                if (j != 0)
                {
                    if (j % 2 != 0)
                    {
                        ++forwardCount;
                        if ((forwardCount >= 0) && (forwardCount < totalItems))
                        {
                            layoutItemAt(forwardCount, j);
                        }
                    }
                    else
                    {
                        --backwardCount;
                        if ((backwardCount >= 0) && (backwardCount < totalItems))
                        {
                            layoutItemAt(backwardCount, j);
                        }
                    }
                }
                else if ((centerPos >= 0) && (centerPos < totalItems))
                {
                    layoutItemAt(centerPos, 0);
                }
        }
    }

    /**
     * The local phone is a built-in, always-online device with id "0"; onItemClick and
     * onMessageReceived recognise it by that id.
     */
    private MagicDevice createLocalDevice()
    {
        MagicDevice localDevice = new MagicDevice();
        localDevice.setDeviceId("0");
        localDevice.setType(MagicDevice.DeviceType.PHONE);
        localDevice.setState(MagicRuntime.OnlineState.ONLINE);
        localDevice.setName(this.pageResources.getString(getResourceId("msview_local_device", "string")));
        return localDevice;
    }

    private void setupDevices()
    {
        onRefreshRequested();
    }

    /**
     * Builds the arc from the start values onLayout set. The 11 base cells go into column 0 with
     * positions 0 (leftmost) to 10 (rightmost), then columns 1 to 9 of each row are filled by
     * interpolating toward the next position.
     */
    private void computeCellPositions()
    {
        ArrayList<GridCell> tempCells = new ArrayList<GridCell>();
        int currentTopY = this.topStart;
        int currentBottomY = this.bottomStart;

        int currentLeftX = this.leftStart;
        int currentRightX = this.rightStart;
        int backwardLeftX = this.leftStart;
        int backwardRightX = this.rightStart;
        GridCell newCell;
        int forwardIndex = 5;
        int backwardIndex = 5;
        // Row 0 is the centre cell; odd rows step to the right, even rows to the left
        for (int rowIndex = 0; rowIndex < 11; ++rowIndex)
        {
            if (rowIndex != 0)
            {
                if (rowIndex % 2 != 0)
                {
                    // rowOffset and columnGap are changed in place, and onLayout resets them each
                    // pass. From 40 and 80, slot 1 lands 60 lower and itemSize + 60 to the right,
                    // slot 3 a further 80 lower and itemSize + 40 right, so the row bends
                    // downward.
                    this.rowOffset += 20;
                    this.columnGap -= 20;
                    currentLeftX += this.itemSize + this.columnGap;
                    currentTopY += this.rowOffset;
                    currentRightX += this.itemSize + this.columnGap;
                    currentBottomY += this.rowOffset;
                    ++forwardIndex;
                    newCell = new GridCell(currentLeftX, currentTopY, currentRightX, currentBottomY, forwardIndex);
                    tempCells.add(newCell);
                }
                else
                {
                    // Each even slot mirrors the odd slot just built, at the same height and the
                    // same horizontal step to the left, so slots 1 and 2, 3 and 4 and so on pair
                    // up symmetrically.
                    backwardLeftX -= this.itemSize + this.columnGap;
                    backwardRightX -= this.itemSize + this.columnGap;
                    --backwardIndex;
                    newCell = new GridCell(backwardLeftX, currentTopY, backwardRightX, currentBottomY, backwardIndex);
                    tempCells.add(newCell);
                }

            }
            else
            {
                newCell = new GridCell(this.leftStart, this.topStart, this.rightStart, this.bottomStart, 5);
                tempCells.add(newCell);
            }

            this.cellGrid[rowIndex][0] = newCell;
        }

        // Sorting by position puts slot 0, the leftmost, first, so each base cell is interpolated
        // toward its right-hand neighbour.
        Object[] sortedCells = tempCells.toArray();
        Arrays.sort(sortedCells, new PositionComparator());

        for (int cellIndex = 1; cellIndex < sortedCells.length + 1; ++cellIndex)
        {
            GridCell baseCell = (GridCell) sortedCells[(cellIndex - 1)];
            float baseTop = baseCell.getTop();
            float baseLeft = baseCell.getLeft();
            float nextTop;
            float nextLeft;
            // The rightmost slot has no neighbour, so the loop extrapolates one more step, with
            // the drop and the gap again changed by 20.
            if (cellIndex == sortedCells.length)
            {
                nextTop = currentTopY + this.rowOffset + 20;
                nextLeft = currentLeftX + this.itemSize + this.columnGap - 20;
            }
            else
            {
                GridCell nextCell = (GridCell) sortedCells[cellIndex];
                nextTop = nextCell.getTop();
                nextLeft = nextCell.getLeft();
            }

            // Tenths of the distance to the neighbour; only columns 1 to 9 are filled, since a
            // tenth step would coincide with the neighbour's column 0. The int casts truncate
            // toward zero.
            float stepX = (nextLeft - baseLeft) / 10.0F;
            float stepY;
            int row;
            int step;
            // Screen y grows downward. On the left half the neighbour is higher, so rectangles
            // move up; on the right half they move down. Each row is found by identity against
            // column 0.
            if (baseTop > nextTop)
            {
                stepY = (baseTop - nextTop) / 10.0F;
                for (row = 0; row < this.cellGrid.length; ++row)
                    if (this.cellGrid[row][0] == baseCell)
                    {
                        for (step = 1; step < 10; ++step)
                        {
                            this.cellGrid[row][step] = new GridCell(baseCell.getLeft() + (int) (step * stepX), baseCell.getTop() - (int) (step * stepY), baseCell.getRight() + (int) (step * stepX), baseCell.getBottom() - (int) (step * stepY), -1);
                        }

                    }

            }
            else
            {
                stepY = (nextTop - baseTop) / 10.0F;
                for (row = 0; row < this.cellGrid.length; ++row)
                    if (this.cellGrid[row][0] == baseCell)
                    {
                        for (step = 1; step < 10; ++step)
                        {
                            this.cellGrid[row][step] = new GridCell(baseCell.getLeft() + (int) (step * stepX), baseCell.getTop() + (int) (step * stepY), baseCell.getRight() + (int) (step * stepX), baseCell.getBottom() + (int) (step * stepY), -1);
                        }
                    }

            }

        }
    }

    /**
     * Sorts the entries, then creates one tile per entry in that order, flagging whether a token
     * is already applied for the device. Tiles are appended without clearing, so callers clear
     * itemViews first, as onRefreshRequested does.
     */
    private void addDeviceViews()
    {
        Collections.sort(this.deviceEntries);

        for (DeviceItem deviceEntry : this.deviceEntries)
        {
            MagicDevice device = deviceEntry.getDevice();
            DeviceListItem deviceView = new DeviceListItem(this.pageContext);
            deviceView.setonItemClickListener(this);
            boolean isAuth = deviceFinder.hasAppliedToken(device.getDeviceId());
            Log.d("aaa", "^^^notifyDataSetChanged^^^^^^deviceId=  " + device.getDeviceId() + "^^^^^^^^^^^^^^isAuth=   " + isAuth);
            deviceView.setDevice(device, isAuth);
            this.addView(deviceView);
            this.itemViews.add(deviceView);
        }
    }

    /**
     * Closes any open dialog, then queries access for the device recorded by updateDeviceInfo on
     * the last click and records the event.
     */
    final void reconnectDevice()
    {
        if (this.wakeUpDialog != null)
        {
            this.wakeUpDialog.dismiss();
        }
        if (this.failDialog != null)
        {
            this.failDialog.dismiss();
        }

        PermissionOrganizor.PermissionRequest request = new PermissionOrganizor.PermissionRequest(this, deviceId, 1, 1, errorCode,connectType);
        deviceFinder.query(request);

        trackDeviceEvent(mediaId,mediaType,deviceId);
    }

    /**
     * Rebuilds itemViews in deviceEntries order by matching device references. deviceEntries is
     * indexed up to itemViews' size, so both lists must have the same length; onMessageReceived
     * keeps them equal by adding one item to each.
     */
    private void reorderItems()
    {
        if (itemViews.size() == 0)
        {
            return;
        }
        List newList = new ArrayList();
        for (int i = 0; i < itemViews.size(); i++)
        {
            for (int j = 0; j < itemViews.size(); j++)
            {
                if (deviceEntries.get(i).getDevice() == itemViews.get(j).getDevice())
                {
                    newList.add(itemViews.get(j));
                }
            }
        }
        if (newList.size() > 0)
        {
            List tempList = itemViews;
            itemViews = newList;
            tempList.clear();
        }
    }

    /**
     * In launch mode 0 Gallery is started here with the device id, media type, token, device type
     * and name; if the registry has no such device, nothing starts. Other modes go to the base
     * layout.
     */
    @Override
    public void dispatchDeviceSync(Context context, String deviceId, String token,
            MagicDevice.ConnectionType connectType, String mediaType) {
        if (this.launchMode == 0) {
            Intent startIntent = new Intent(this.pageContext, Gallery.class);
            startIntent.putExtra("type", mediaType);
            startIntent.putExtra("deviceId", deviceId);
            MagicDevice targetDevice = DeviceRegistry.getInstance()
                    .getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);
            if (targetDevice != null) {
                boolean isSyncCloud = connectType == MagicDevice.ConnectionType.CLOUD;
                startIntent.putExtra("isSyncFromCloud", isSyncCloud);
                startIntent.putExtra("token", token);
                deviceType = targetDevice.getType() != null ? targetDevice.getType().toString() : "";
                startIntent.putExtra("deviceType", deviceType);
                deviceName = targetDevice.getName();
                startIntent.putExtra("alias", deviceName);
                Log.e("***", "disposeActionSyncData deviceId=" + deviceId
                        + "   connectType="
                        + connectType + "  mCurDeviceName=" + deviceName
                        + "   mDeviceType=" + deviceType + "   isSyncCloud="
                        + isSyncCloud);
                // For a cloud connection the server URLs are looked up on a worker thread before
                // launch. A local connection gets its URL straight from playerClient, launches at
                // once and reports onComplete.
                if (isSyncCloud) {
                    startIntent.putExtra("lenovoId", targetDevice.getGroupId());
                    launchServerThread(this.pageContext, startIntent);
                } else {
                    PlayerMessage playerMessage = new PlayerMessage(1, 1,
                            targetDevice.getDeviceId());
                    String serverURL = playerClient.getDeviceName(playerMessage);
                    Log.e("***", "targetDeviceServiceURL=" + serverURL);
                    startIntent.putExtra("serverURL", serverURL);
                    this.pageContext.startActivity(startIntent);
                    if (null != this.listener) {
                        this.listener.onComplete();
                    }
                }
            }
        } else {
            super.dispatchDeviceSync(context, deviceId, token, connectType,
                    mediaType);
        }
    }

    /**
     * Each step decrements scrollOffset, and leaving a multiple of ten advances centerIndex so the
     * next tile takes slot 0. A step is skipped while the last tile's right and bottom edges are
     * already inside the bounds; a right edge of 0 means the tile was never laid out.
     */
    public void scrollBackward(int count)
    {
        for (int i = 0; i < count; ++i) {
            int lastItemRight = this.itemViews.get(this.itemViews.size() - 1)
                    .getRight();
            int lastItemBottom = this.itemViews.get(this.itemViews.size() - 1)
                    .getBottom();

            if ((lastItemRight <= this.rightBound) && (lastItemRight != 0)
                    && (lastItemBottom <= this.bottomBound)) {
                continue;
            }
            this.scrollOffset %= 10;
            --this.scrollOffset;
            if ((this.scrollOffset + 1) % 10 == 0) {
                ++this.centerIndex;
            }
            updateCells(1);
        }
    }

    /**
     * Hit-tests each tile's current frame in this view's coordinates. Rect.contains excludes the
     * right and bottom edges, and overlapping tiles all receive the click.
     */
    @Override
    public void onSingleTap(MotionEvent event)
    {
        float touchX = event.getX();
        float touchY = event.getY();
        for (int i = 0; i < this.itemViews.size(); i++) {
            DeviceListItem item = this.itemViews.get(i);
            if (item != null) {
                Rect rect = new Rect(item.getLeft(), item.getTop(),
                        item.getRight(), item.getBottom());
                if (rect.contains((int) touchX, (int) touchY)) {
                    item.notifyItemClick();
                }
            }
        }
    }

    /**
     * The top and bottom views get full width and wrap-content height, but onLayout positions them
     * only in launch mode 0.
     */
    public void addTopView(View view) {
        this.topView = view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        addView(view, params);
    }

    /**
     * Copies the clicked device's id, name, connection and group into the fields that
     * reconnectDevice and onSyncFailed use; a null or non-MagicDevice argument leaves them
     * unchanged.
     */
    public void updateDeviceInfo(Object object) {
        if ((null != object) && ((object instanceof MagicDevice))) {
            MagicDevice device = (MagicDevice) object;
            this.deviceId = device.getDeviceId();
            this.deviceName = device.getName();
            this.connectType = device.getConnection();
            this.lastDeviceId = device.getGroupId();
            this.appliedDeviceId = this.deviceManager.getCurrentDevice()
                    .getGroupId();
            return;
        }
    }

    /**
     * Routes a tile click. The local device (id "0") opens Gallery in launch mode 0 and otherwise
     * broadcasts a device change; an offline device starts a wake-up; an online one goes through
     * reconnectDevice.
     */
    @Override
    public void onItemClick(MagicDevice device) {
        Intent startIntent;
        updateDeviceInfo(device);
        if ((this.deviceId != null) && ("0".equals(this.deviceId))) {
            if (this.launchMode == 0) {
                startIntent = new Intent(this.pageContext, Gallery.class);
                this.pageContext.startActivity(startIntent);
                if (null != this.listener) {
                    this.listener.onComplete();
                }
            } else
                sendChangeDeviceBroadcast(this.pageContext);
        } else if (MagicRuntime.OnlineState.ONLINE != device.getState()) {
            onSyncFailed();
        } else {
            reconnectDevice();
        }
    }

    /**
     * Mirror of scrollBackward: each step increments scrollOffset, and going from 9 to 10 selects
     * column 0 and moves centerIndex back one. Steps are skipped once the first tile's left edge
     * is past 0 and its bottom is in bounds. The local entry keeps itemViews non-empty.
     */
    public void scrollForward(int count)
    {
        for (int i = 0; i < count; ++i)
        {
            int firstItemLeft = itemViews.get(0).getLeft();
            int firstItemBottom = itemViews.get(0).getBottom();
            if ((firstItemLeft > 0) && (firstItemBottom <= bottomBound))
            {
                continue;
            }
            scrollOffset %= 10;
            ++scrollOffset;

            if (scrollOffset % 10 == 0)
            {
                --centerIndex;
            }
            updateCells(1);
        }
    }

    public void launchServerThread(Context context, Intent intent) {
        new ServerUrlThread(context, intent).start();
    }

    public void addBottomView(View view) {
        this.bottomView = view;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

        addView(view, params);
    }

    /**
     * Refreshes one device in place. Every entry and tile with this id is dropped, and the device
     * is re-added only if the device manager's copy still passes isDeviceListable. The local id
     * "0" returns early, so the local tile is never removed here.
     */
    @Override
    public void onMessageReceived(String deviceId)
    {
        if ((deviceId != null) && (deviceId.equals("0")))
        {
            Log.e("***", "222222222");
            return;
        }
        MagicDevice device = this.deviceManager.getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);
        boolean needRefresh = false;

        for (int i = 0; i < deviceEntries.size(); i++)
        {
            if (deviceEntries.get(i).getDevice().getDeviceId().equals(deviceId))
            {
                deviceEntries.remove(deviceEntries.get(i));
                // Stepping back keeps the index on the element that shifted down after the
                // removal.
                i--;

                needRefresh = true;
            }

        }

        for (int i = 0; i < itemViews.size(); i++)
        {
            if (itemViews.get(i).getDevice().getDeviceId().equals(deviceId))
            {
                // A tile in the list may not be a child, so it is removed from the layout only
                // when it is one.
                if ((containsChild(this, itemViews.get(i)) == true))
                {
                    removeView(itemViews.get(i));
                }
                itemViews.remove(itemViews.get(i));
                i--;

                needRefresh = true;
            }
        }

        if (isDeviceListable(device))
        {
            deviceEntries.add(new DeviceItem(device));
            Collections.sort(deviceEntries);
            DeviceListItem item = new DeviceListItem(pageContext);
            item.setonItemClickListener(this);
            item.setDevice(device, deviceFinder.hasAppliedToken(device.getDeviceId()));
            addView(item);
            itemViews.add(item);
            // addView appended the new tile at the end; reorderItems moves it to its entry's
            // sorted position.
            reorderItems();
            needRefresh = true;
        }

        if (listener != null)
        {
            if (deviceEntries.size() > 1)
            {
                hasMultipleDevices = true;
            }
            listener.onCountChanged(deviceEntries.size(), hasMultipleDevices);
        }

        if (needRefresh)
        {
            // Type 0 re-centres lists of up to five tiles so a changed count stays balanced.
            updateCells(0);
            invalidate();
        }

        // Lets a pending wake-up notice that its device came online; code 1 never closes the
        // dialog.
        handleWakeUpResult(1);
    }

    /**
     * Starts waking the clicked device. It shows the progress dialog, created once, records the
     * device, and sends a wake-up whose JSON body carries this phone's own device id. It then
     * replaces any pending message 1 with a fresh 30-second one.
     */
    @Override
    public void onSyncFailed()
    {
        if (this.wakeUpDialog == null)
        {
            this.wakeUpDialog = new ProgressDialog(this.pageContext);
            this.wakeUpDialog.setTitle(R.string.msview_prompt);
            this.wakeUpDialog.setMessage(this.pageContext.getString(R.string.msview_wakint_up_device));
            this.wakeUpDialog.show();
        }
        else
        {
            this.wakeUpDialog.show();
        }
        this.pendingDeviceId = this.deviceId;
        JSONObject wakeUpParams = new JSONObject();
        try
        {
            wakeUpParams.put("deviceid", DeviceRegistry.getInstance().getCurrentDevice().getDeviceId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        playerClient.sendWakeup(this.deviceId, 5, wakeUpParams.toString());
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 30000L);
    }

    /**
     * Rebuilds the whole list: old tiles leave the layout, the local device goes in first, then
     * each listable device. Applied tokens are refreshed from the player's service list before
     * addDeviceViews creates tiles, and the next onLayout positions them. During construction the
     * listener is still null.
     */
    @Override
    public void onRefreshRequested()
    {
        deviceEntries.clear();
        for (DeviceListItem oldView : itemViews)
        {
            removeView(oldView);
        }
        itemViews.clear();

        deviceEntries.add(new DeviceItem(createLocalDevice()));
        List allDevices = this.deviceManager.getAllDevices();

        if ((allDevices != null) && (allDevices.size() > 0))
        {
            for (Object device : allDevices)
            {
                MagicDevice currentDevice = (MagicDevice) device;

                if (isDeviceListable(currentDevice))
                {
                    deviceEntries.add(new DeviceItem(currentDevice));
                }
            }
        }

        if (listener != null)
        {
            if (deviceEntries.size() > 1)
            {
                hasMultipleDevices = true;
            }
            listener.onCountChanged(deviceEntries.size(), hasMultipleDevices);
        }
        deviceFinder.updateAppliedTokens(playerClient.getServiceList(new PlayerMessage(1, 1, null)));
        addDeviceViews();
    }

    @Override
    public void release()
    {
        // Both dialogs are closed before the base class releases the rest.
        if (this.wakeUpDialog != null)
        {
            this.wakeUpDialog.dismiss();
        }
        if (this.failDialog != null)
        {
            this.failDialog.dismiss();
        }
        super.release();
    }

    /**
     * True only when the account service reports the user online; without that, isDeviceListable
     * keeps only intranet devices.
     */
    public boolean isLoggedIn() {
        int status = PsAuthenServiceL.getStatus(this.pageContext);
        return PsAuthenServiceL.LENOVOUSER_ONLINE == status;
    }

    /**
     * Posts message 0 after five seconds; initMagic calls it once at construction.
     */
    public void scheduleRefresh()
    {
        this.handler.sendEmptyMessageDelayed(0, 5000L);
    }

    /**
     * Posts message 3 for handling on the handler's thread without delay.
     */
    public void scheduleRedraw()
    {
        this.handler.sendEmptyMessage(3);
    }

    public int getDeviceCount()
    {
        return this.deviceEntries.size();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The background is 350 pixels tall and bottom-aligned, and its top also splits touches in
        // onTouchEvent.
        this.backgroundTop = (bottom - 350);
        this.rightBound = right;
        this.bottomBound = bottom;

        if ((this.launchMode == 0) && (this.topView != null))
        {
            // A 60 dp top bar; the bottom view is 45 dp tall and starts 180 dp down.
            this.topView.layout(left, top, right, top + (int) (60.0F * this.density));
        }
        if ((this.launchMode == 0) && (this.bottomView != null))
        {
            int bottomViewHeight = ((int) (45.0F * this.density));
            this.bottomView.layout(left, (int) (180.0F * this.density), right, bottomViewHeight + (int) (180.0F * this.density));
        }

        // Centres an 800-pixel background and uses right as the width. Right 720 gives an overhang
        // of 40, so it spans -40 to 760; right 1080 insets it by 140 to span 140 to 940.
        if (800 > right)
        {
            int overhang = (800 - right) / 2;
            this.backgroundView.layout(left - overhang, this.backgroundTop, right + overhang, bottom);
        }
        else if (right > 800) {
            int overhang = (right - 800) / 2;
            this.backgroundView.layout(left + overhang, this.backgroundTop, right - overhang, bottom);
        }
        else {
            this.backgroundView.layout(left, this.backgroundTop, right, bottom);
        }
           // Tiles are 60 dp by 90 dp. With right 720 and density 2, the centre cell spans x 300
           // to 420 and y from bottom-310 to bottom-130. Gap and drop are raw pixels, reset here
           // because computeCellPositions changes them.
           this.itemSize = ((int) (60.0F * this.density));
        this.itemHeight = ((int) (90.0F * this.density));
        this.columnGap = 80;
        this.rowOffset = 40;
        this.leftStart = (right / 2 - this.itemSize / 2);
        this.rightStart = (right / 2 + this.itemSize / 2);
        this.topStart = (bottom - 310);
        this.bottomStart = (this.topStart + this.itemHeight);


        // The grid is built only on the first pass, from that pass's size, so later size changes
        // reuse it. The first two passes lay out with type 0; later passes use type 2, which keeps
        // the user's scroll.
        if (this.layoutPasses < 2) {
            if (this.layoutPasses < 1) {
                computeCellPositions();
            }
            this.layoutPasses += 1;
            updateCells(0);
        }else{
        	updateCells(2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with the page's own specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Consumes every touch. Above the background a touch hides the page unless in launch mode 0.
     * Inside it, down and move drive the drag, and every event also goes to the gesture helper,
     * which reports taps to onSingleTap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int touchY = (int) event.getY();
        if (touchY < this.backgroundTop)
        {
            if(launchMode != 0){
                this.setVisibility(View.GONE);
            }
        }
        else{
            float touchX = event.getX();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.handleDragMove(touchX);
                    break;
            }

            this.touchHelper.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The new listener hears the current count at once, not only at the next change.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (null != this.listener) {
            if (this.deviceEntries.size() > 1) {
                this.hasMultipleDevices = true;
            }
            this.listener.onCountChanged(this.deviceEntries.size(),
                    this.hasMultipleDevices);
        }
    }

    public void setlaunchMode(int mode) {
        this.launchMode = mode;
    }

    /**
     * onComplete fires after this page starts Gallery; onCountChanged reports the entry count,
     * which includes the local device, and the multi-device flag.
     */
    public interface Listener
            {
        void onComplete();

        void onCountChanged(int count, boolean hasMultiDevices);
    }

    /**
     * Orders grid cells by position so the first is the leftmost slot; a null compares equal to
     * anything.
     */
    public class PositionComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            if ((lhs == null) || (rhs == null)) {
                return 0;
            }
            GridCell currentCell = (GridCell) lhs;
            GridCell otherCell = (GridCell) rhs;
            if (currentCell.getPosition() < otherCell.getPosition()) {
                return -1;
            }
            if (currentCell.getPosition() == otherCell.getPosition()) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Looks up two service URLs by key and appends the library path to each, then starts the
     * prepared intent and reports onComplete, all on this worker thread rather than the UI thread.
     * Any failure is logged and nothing launches.
     */
    private class ServerUrlThread extends Thread {
        private final Context context;

        private final Intent intent;

        public ServerUrlThread(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                String downloadServerURL;
                String serverURL = PsServerInfo.queryServerUrl(this.context,
                        "rdcf002");
                Log.e("***", "serverUrl = " + serverURL);
                this.intent.putExtra("serverURL", serverURL + "v1/library/");

                downloadServerURL = PsServerInfo.queryServerUrl(this.context,
                        "rdcr002");
                Log.e("***", "downloadServerUrl = " + downloadServerURL);
                this.intent.putExtra("downloadServerURL", downloadServerURL
                        + "v1/library/");

                ArcPage.this.pageContext.startActivity(this.intent);
                if (null != ArcPage.this.listener) {
                    ArcPage.this.listener.onComplete();
                }
            } catch (Exception exception) {
                Log.e("***", "server url lookup or launch failed", exception);
            }
        }
    }
}
