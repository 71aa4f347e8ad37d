/*
 * One row for choosing a user label that may see a moment: a label name and a checkbox. bind
 * stores the label and shows its name. It checks the box if the show-to selection from the moment
 * controller already holds that label id. Checkbox changes go to the listener with the bound
 * label. A separate button forwards taps to the checkbox.
 */
package club.brivoza.app.moment.ui.view;

import club.brivoza.app.moment.MomentComponent;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.SPMomentShowTo;
import club.brivoza.app.user.model.entity.SUserLabelVO;

public class MomentShowToItemView extends LinearLayout
{
    /**
     * Label from the last bind; before bind it is null, so a change then reports null.
     */
    SUserLabelVO labelVO;

    public interface OnShowToCheckedListener
    {
        void onChecked(boolean isChecked, SUserLabelVO labelVO);
    }

    OnShowToCheckedListener listener;

    public MomentShowToItemView(Context context)
    {
        super(context);
        initView(context);
    }

    public MomentShowToItemView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public MomentShowToItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_moment_show_to_item, this);

        CheckBox checkBox = findViewById(R.id.cb_for_showto);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Runs for user taps and for setChecked in bind, so with a listener already set,
                // binding a selected label reports it as checked.
                if(listener!=null)
                {
                    listener.onChecked(isChecked,labelVO);
                }
            }
        });

        // performClick toggles the checkbox and runs the change listener above, so both controls
        // share one path.
        findViewById(R.id.btn_for_showto).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((CheckBox)findViewById(R.id.cb_for_showto)).performClick();
            }
        });
    }

    public void bind(SUserLabelVO labelVO)
    {
        this.labelVO=labelVO;
        TextView tvShowTo=findViewById(R.id.tv_for_showto);

        tvShowTo.setText(labelVO.getLabelName());

        SPMomentShowTo showTo= MomentComponent.getMomentController().getShowTo();

        // A null labelMap means nothing is selected; otherwise the box is checked when the label
        // id is a key.
        if(showTo.labelMap!=null
                &&showTo.labelMap.containsKey(labelVO.getLabelId()))
        {
            ((CheckBox)findViewById(R.id.cb_for_showto)).setChecked(true);
        }

    }

    public void setListener(OnShowToCheckedListener listener)
    {
        this.listener = listener;
    }
}
