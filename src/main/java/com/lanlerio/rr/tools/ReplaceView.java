/*
 * Temporarily puts another view in place of a source view inside its parent, then restores it. In
 * replace mode, dist takes src's slot and layout params. In cover mode, src and dist are wrapped
 * in a new FrameLayout so dist draws over src. The flags isReplaced, isCovered and isBack record
 * the current mode, and back() undoes whichever mode is active. The progress-bar helpers inflate a
 * layout and delegate. Two static helpers handle single selection among siblings and an enabled
 * state with dimming.
 */
package com.lanlerio.rr.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.lanlerio.rr.R;
import com.taotao.logger.Logger;

public class ReplaceView
{
  private boolean isBack = true;
  private boolean isReplaced;
  private boolean isCovered;
  private View srcView;
  private View distView;
  private FrameLayout container;
  private int backgroudColor = 0x00000000;

  public void replaceView(View src, View dist)
  {
    Logger.d("srcView = " + src + " distView = " + distView);
    if (src == null || dist == null)
    {
      return;
    }
    // 重复替换
    if (!isCovered)
    {
      if (isReplaced)
      {
        return;
      }
      isReplaced = true;
    }
    isBack = false;

    srcView = src;
    distView = dist;

    distView.setBackgroundColor(backgroudColor);
    // dist inherits src's layout params so it occupies the same space.
    dist.setLayoutParams(src.getLayoutParams());
    ViewGroup parent = (ViewGroup)src.getParent();
    Logger.e(" parent = " + parent);
    int index = parent.indexOfChild(src);
    // Removing and re-adding at the same index keeps the sibling order unchanged.
    parent.removeViewAt(index);

    // 从覆盖状态还原时
    if (isCovered)
    {
      // 将srcrView从container中移除
      ((ViewGroup)src).removeView(dist);
    }

    parent.addView(dist, index);
  }
  
  public void setDistViewBackgroudColor(int color)
  {
	  backgroudColor = color;
  }

  public void coverView(View src, View dist, Context context)
  {
    Logger.v("coverView>>> src = " + src + " dist = " + dist);
    if (src == null || dist == null)
    {
      return;
    }

    // 重复替换
    if (isCovered)
    {
      return;
    }

    isBack = false;
    isCovered = true;

    srcView = src;
    distView = dist;

    container = new FrameLayout(context);
    container.setLayoutParams(src.getLayoutParams());

    ViewGroup parent = (ViewGroup)src.getParent();
    Logger.i(" parent = " + parent);
    int index = parent.indexOfChild(src);
    parent.removeViewAt(index);

    container.addView(src);
    // FrameLayout draws later children on top, so dist overlays src.
    container.addView(dist, src.getLayoutParams());

    parent.addView(container, index);
  }

  public void replacceWidthProgressBarSamll(View src, Context context)
  {
    View dist = View.inflate(context,R.layout.progressbar_small,null);
    replaceView(src, dist);
  }

  public void replacceWidthProgressBar(View src, Context context)
  {
    View dist = View.inflate(context,R.layout.progressbar_normal,null);
    replaceView(src, dist);
  }

  public void replacceWidthProgressBarLarge(View src, Context context)
  {
    View dist = View.inflate(context,R.layout.progressbar_large,null);
    replaceView(src, dist);
  }

  public void coverWidthProgressBarSamll(View src, Context context)
  {
    View dist = View.inflate(context,R.layout.progressbar_small,null);
    coverView(src, dist, context);
  }

  public void coverWidthProgressBar(View src, Context context)
  {
    View dist = View.inflate(context,R.layout.progressbar_normal,null);
    coverView(src, dist, context);
  }

  public void coverWidthProgressBarLarge(View src, Context context)
  {
    View dist = View.inflate(context,R.layout.progressbar_large,null);
    coverView(src, dist, context);
  }

  public void back()
  {
    Logger.d(" isCover = " + isCovered + " isRepalce = " + isReplaced);
    if (isBack)
    {
      return;
    }

    if (isCovered)
    {
      // isCovered is still true here, so replaceView's guard lets the container be swapped back
      // for srcView.
      replaceView(container, srcView);
      container = null;
      isCovered = false;
    }

    if (isReplaced)
    {
      // Cleared first so replaceView's repeat guard does not reject the restoring call.
      isReplaced = false;
      replaceView(distView, srcView);
      // replaceView set it again; cleared so the next replace is not taken for a repeat.
      isReplaced = false;

      distView = null;
    }

    isBack = true;
  }

  public boolean isBack()
  {
    return isBack;
  }

  public FrameLayout getContainer()
  {
    return container;
  }

  /**
   * Selects view and deselects every sibling. It returns false when view has no parent.
   */
  public static boolean setSingleSelected(View view)
  {
    boolean ret = false;
    ViewGroup parent = (ViewGroup)view.getParent();
    if (parent != null)
    {
      int count = parent.getChildCount();
      for (int i = 0; i < count; i++)
      {
        View child = parent.getChildAt(i);
        if (view == child)
        {
          child.setSelected(true);
          ret = true;
        } else
        {
          child.setSelected(false);
        }
      }
    }
    return ret;
  }

  @SuppressLint("NewApi")
  public static void setViewEnable(View view, boolean isEnable)
  {
    // Disabled views are dimmed to 0.4 alpha. Before Honeycomb, setAlpha is unavailable, so a
    // zero-length AlphaAnimation with fillAfter holds the alpha instead.
    float alpha = isEnable ? 1 : 0.4f;
    view.setEnabled(isEnable);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
      alphaUp.setDuration(0);
      alphaUp.setFillAfter(true);
      view.startAnimation(alphaUp);
    } else
    {
      view.setAlpha(alpha);
    }
  }
}
