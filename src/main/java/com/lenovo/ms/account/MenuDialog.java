/*
 * Dialog that shows a string list as a popup menu. Construction only stores items and position;
 * onCreate calls initMenu, which picks window placement, animation and background from the
 * position (0 or 1), inflates menu_view and binds the items through buildAdapter, then installs
 * that view. setItems works before or after onCreate, but setOnItemClickListener must be called
 * before the dialog is first created, because initMenu hands the list its listener only once. Any
 * touch the dialog receives dismisses it.
 */
package com.lenovo.ms.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuDialog extends Dialog
{

    /**
     * With this constructor position stays 0 and items null, so the menu uses the top placement
     * and shows no rows until setItems is called.
     */
    public MenuDialog(Context context)
    {
        super(context);
        this.context = context;
        menuDialog = new Dialog(context);
    }

    public MenuDialog(Context context, int theme, String[] items, int position)
    {
        super(context, theme);
        this.context = context;
        menuDialog = new Dialog(context, theme);
        setItems(items);
        setPosition(position);
    }

    private void initMenu()
    {
        int theme = -1;
        // Window attributes are read from the helper dialog's window, adjusted here, then applied
        // to this dialog's own window.
        Window w = getWindow();
        WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();
        lp.y = 48;
        // A position other than 0 or 1 keeps the copied gravity, uses the top-right animation and
        // gets no background below.
        if (position == 0)
        {
            lp.gravity = 53;
            theme = com.lenovo.leos.dc.portal.R.style.dialogWindowAnimRightTop;
        }
        else
        if (position == 1)
        {
            lp.gravity = 85;
            theme = com.lenovo.leos.dc.portal.R.style.dialogWindowAnim;
        }
        else
        {
            theme = com.lenovo.leos.dc.portal.R.style.dialogWindowAnimRightTop;
        }
        w.setAttributes(lp);
        w.setWindowAnimations(theme);
        contentView = View.inflate(context, com.lenovo.leos.dc.portal.R.layout.menu_view, null);
        if (position == 1)
        {
            contentView.setBackgroundResource(com.lenovo.leos.dc.portal.R.drawable.menu_bg_bottom);
        }
        else
        if (position == 0)
        {
            contentView.setBackgroundResource(com.lenovo.leos.dc.portal.R.drawable.menu_bg_top);
        }
        menuDialog = new Dialog(context, com.lenovo.leos.dc.portal.R.style.menu_style);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = (ListView)contentView.findViewById(com.lenovo.leos.dc.portal.R.id.listview);
        // Items set after onCreate are applied by setItems, because buildAdapter reads items.length.
        if (items != null)
        {
            listView.setAdapter(buildAdapter(items));
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    private void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Turns each item into a one-entry map under itemText, bound to item_text, or item_text_left
     * when position is 1; items {Copy, Send} give two rows.
     */
    private SimpleAdapter buildAdapter(String items[])
    {
        int ids[] = {
            com.lenovo.leos.dc.portal.R.id.item_text
        };
        if (position == 1)
        {
            int leftIds[] = {
                com.lenovo.leos.dc.portal.R.id.item_text_left
            };
            ids = leftIds;
        }
        ArrayList datas = new ArrayList();
        for (int i = 0; i < items.length; i++)
        {
            HashMap item = new HashMap();
            item.put("itemText", items[i]);
            datas.add(item);
        }

        return new SimpleAdapter(context, datas, com.lenovo.leos.dc.portal.R.layout.menu_item, new String[] {
            "itemText"
        }, ids);
    }

    public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * Before onCreate this only stores the array; once the list view exists, the adapter is
     * rebuilt at once.
     */
    public void setItems(String items[])
    {
        this.items = items;
        if (listView != null)
        {
            listView.setAdapter(buildAdapter(items));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initMenu();
        setContentView(contentView);
    }

    /**
     * Dismisses on every touch event the dialog receives, then lets the base class handle it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        dismiss();
        return super.onTouchEvent(event);
    }

    private final Context context;
    private int position;
    private Dialog menuDialog;
    private ListView listView;
    private String items[];
    private android.widget.AdapterView.OnItemClickListener itemClickListener = null;
    private View contentView;
}
