/*
 * Shows a list of choices in a full-width dialog pinned to the bottom of the screen, with a title
 * bar and an optional right button. The constructor builds the dialog once and installs one
 * CompoundListenerImpl as the list's item-click listener and as the dialog's cancel and dismiss
 * listener. Each show stores the caller's listeners as tags on the ListView, sets the adapter and
 * opens the dialog. A click runs the caller's listener and then dismisses, and dismiss clears the
 * click tag and the adapter. Cancel runs the caller's cancel listener before clearing its tag and
 * the adapter, so one instance can be shown again with new data.
 */
package com.ch.chui.ui.popselect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ch.base.utils.AndroidUtils;
import com.ch.chui.R;

public class PopupSelectWindow
{
    /**
     * View.setTag(int, Object) rejects keys whose top byte is below 2; here that byte is 0xFF, so
     * both keys pass the check.
     */
    private final int TAG_ITEM_CLICK = 0xFF000001;
    private final int TAG_CANCEL = 0xFF000002;

    private Context mContext;
    private Dialog mWindowDialog;
    private ListView mListView;
    private View mTitleView;
    private View titleV;
    private FixedRelativeLayout mLayout;
    private ViewGroup mTitleViewContainer;
    private TextView mEmptyView;

    private CompoundListenerImpl mCompoundListenerImpl;

    public PopupSelectWindow(Context context){
        this(context,R.style.SDKBaseUI_SelectPopTheme);
    }

    public PopupSelectWindow(Context context, int themeResId)
    {
        this.mContext = context;
        initDialog(themeResId);
    }

    /**
     * 这里传入对话框对应的主题
     * @param themeResId
     */
    private void initDialog(int themeResId)
    {
        mWindowDialog = new Dialog(mContext, themeResId);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout's root must be a FixedRelativeLayout, since this cast is unchecked and
        // setMaxHeight below needs that type.
        mLayout = (FixedRelativeLayout) inflater.inflate(R.layout.popup_select_window__sdk, null);
        mListView = (ListView) mLayout.findViewById(R.id.popup_select_window__sdk_lv);

        mTitleViewContainer = (ViewGroup) mLayout.findViewById(R.id.popup_select_window__sdk_title_layout);
        // createTitleView is overridable and runs from the constructor, so a subclass override
        // executes before that subclass's own fields are initialised.
        titleV = createTitleView(inflater, mTitleViewContainer);
        // setTitle later casts this view to TextView, so the title layout must give this id to a
        // TextView.
        mTitleView = titleV.findViewById(R.id.popup_select_window_title);
        // Added here because createTitleView inflates without attaching to the container.
        mTitleViewContainer.addView(titleV);

        mCompoundListenerImpl = new CompoundListenerImpl();
        mListView.setOnItemClickListener(mCompoundListenerImpl);

        // Caps the panel at half the screen height, for example 960 px on a screen 1920 px tall.
        mLayout.setMaxHeight(AndroidUtils.getScreenHeight()/2);

        //dialog显示在底部，宽度铺满
        mWindowDialog.setCancelable(true);
        mWindowDialog.setCanceledOnTouchOutside(true);
        mWindowDialog.setContentView(mLayout);
        Window dialogWindow = mWindowDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Full width with height following the content; together with the bottom gravity this
        // gives a sheet along the screen's bottom edge.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        mLayout.setClickable(true);
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);

        // One object receives both events. A plain dismiss clears only the click tag, so the
        // cancel tag stays until the next show or a cancel.
        mWindowDialog.setOnCancelListener(mCompoundListenerImpl);
        mWindowDialog.setOnDismissListener(mCompoundListenerImpl);
    }
    
    protected View createTitleView(LayoutInflater inflater, ViewGroup titleViewContainer){
        //不直接附加到容器，由调用方添加
        return inflater.inflate(R.layout.popup_select_window_title__sdk, titleViewContainer,false);
    }
    
    protected void setTitle(View titleView,CharSequence title){
        ((TextView)titleView).setText(title);
    }

    /**
     * 无标题显示
     * @param popAdapter 需要显示的adpater
     * @param itemClickLiister 每个条目的点击事件
     * @return
     */
    public PopupSelectWindow show(BaseAdapter popAdapter, AdapterView.OnItemClickListener itemClickLiister)
    {
        // Passes a null cancel listener, which onCancel skips through its instanceof test.
        return show(popAdapter, itemClickLiister,null);
    }

    /**
     * 有标题显示
     * @param title 标题
     * @param popAdapter 需要显示的adpater
     * @param itemClickLiister 每个条目的点击事件
     * @return
     */
    public PopupSelectWindow show(CharSequence title, BaseAdapter popAdapter, AdapterView.OnItemClickListener itemClickLiister)
    {
        return show(title, popAdapter, itemClickLiister,null);
    }

    /**
     * 无标题显示
     * @param popAdapter 需要显示的adpater
     * @param itemClickLiister 每个条目的点击事件
     * @param cancelClickListener 取消时的处理器
     * @return
     */
    public PopupSelectWindow show(BaseAdapter popAdapter, AdapterView.OnItemClickListener itemClickLiister, DialogInterface.OnCancelListener cancelClickListener){
        // The title view is not touched here, so whatever title an earlier titled show set stays
        // visible.
        mListView.setAdapter(popAdapter);
        // These tags replace those of any earlier show, even when the new value is null.
        mListView.setTag(TAG_ITEM_CLICK,itemClickLiister);
        mListView.setTag(TAG_CANCEL,cancelClickListener);
        mWindowDialog.show();
        return this;
    }

    /**
     * 有标题显示
     * @param title 标题
     * @param popAdapter 需要显示的adpater
     * @param itemClickLiister 每个条目的点击事件
     * @param cancelClickListener 取消时的处理器
     * @return
     */
    public PopupSelectWindow show(CharSequence title, BaseAdapter popAdapter, AdapterView.OnItemClickListener itemClickLiister, DialogInterface.OnCancelListener cancelClickListener)
    {
        setTitle(mTitleView, title);
        mListView.setAdapter(popAdapter);
        mListView.setTag(TAG_ITEM_CLICK,itemClickLiister);
        mListView.setTag(TAG_CANCEL,cancelClickListener);
        mWindowDialog.show();
        return this;
    }

    /**
     * dialog收缩，使用者自行管理dialog的生命周期
     */
    public void dismiss(){
        mWindowDialog.dismiss();
    }

    public boolean isShowing(){
        return mWindowDialog.isShowing();
    }

    /**
     * 需要使用者在show方法之后，对右侧事件进行增加
     *
     */
    public void addRightButton(String title,final View.OnClickListener clickListener){
        //如果有标题
        if (titleV != null && titleV.findViewById(R.id.popup_select_window_right) != null) {
            // Reached only when the title layout has a view with this id, and that view must be a
            // TextView; otherwise the call does nothing.
            TextView rightBtn = (TextView) titleV.findViewById(R.id.popup_select_window_right);
            rightBtn.setText(title);
            // Wraps the caller's listener so the popup closes after it runs; a null listener would
            // throw only when the button is tapped.
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                    dismiss();
                }
            });
        }
    }
    
    private class CompoundListenerImpl implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
        {
            //先调用用户的事件，然后再收起
            Object object = mListView.getTag(TAG_ITEM_CLICK);
            // instanceof is false for a missing or cleared tag, so a show without a click listener
            // still closes on tap.
            if (object instanceof AdapterView.OnItemClickListener) {
                AdapterView.OnItemClickListener listener = (AdapterView.OnItemClickListener) object;
                listener.onItemClick(adapter, view, position, id);
            }
            // Dismissing triggers onDismiss, which drops the adapter, so the caller's listener
            // must read any item data during its own call.
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mListView.setTag(TAG_ITEM_CLICK, null);
            // Clearing the adapter lets the list release the caller's data until the next show
            // sets a new one.
            mListView.setAdapter(null);
        }
        
        @Override
        public void onCancel(DialogInterface dialog)
        {
            Object object = mListView.getTag(TAG_CANCEL);
            if (object instanceof DialogInterface.OnCancelListener) {
                DialogInterface.OnCancelListener listener = (DialogInterface.OnCancelListener) object;
                listener.onCancel(dialog);
            }
            // Cleared after the callback so each cancel listener fires at most once per show.
            mListView.setTag(TAG_CANCEL,null);
            mListView.setAdapter(null);
        }
    }
}
