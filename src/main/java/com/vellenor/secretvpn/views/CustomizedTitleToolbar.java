/*
 * Toolbar that shows its title in a child TextView, found by id once inflation finishes, instead
 * of the built-in title. The title, color and appearance setters are sent to that view and do
 * nothing while it is null. Calls made before onFinishInflate, or on a toolbar without that child,
 * are therefore dropped.
 */
package com.vellenor.secretvpn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellenor.secretvpn.R;

public class CustomizedTitleToolbar extends Toolbar
{
    private TextView titleView;

    public CustomizedTitleToolbar(Context context)
    {
        super(context);
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId)
    {
        if (titleView != null)
            titleView.setTextAppearance(context, resId);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Runs after super so that the children added by inflation exist when the view is looked
        // up.
        titleView = findViewById(R.id.title_text);
    }

    @Override
    public void setTitle(int titleResId)
    {
        if (titleView != null)
            titleView.setText(titleResId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        if (titleView != null)
            titleView.setText(title);
    }

    @Override
    public void setTitleTextColor(int color)
    {
        if (titleView != null)
            titleView.setTextColor(color);
    }

    public CustomizedTitleToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomizedTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
