/*
 * Turns touches on a RecyclerView whose adapter is a BaseQuickAdapter into item and item-child
 * click and long-click callbacks. Every event passes through onInterceptTouchEvent, which binds to
 * the RecyclerView lazily, feeds a GestureDetectorCompat and returns false, so the list keeps its
 * normal scrolling and touch handling. The inner GestureListener records the row under the finger
 * on down. On a tap or long press it picks a registered child id under the finger, or else the
 * whole row, and reports the layout position minus the header count. The flags touchDown,
 * pressHandled and pressedView are shared by both classes and cleared after a tap or on the final
 * up.
 */
package com.chad.library.adapter.base.listener;

import android.os.Build;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

/**
 * <pre>
 *     desc   : 和adapter强绑定，需优化
 * </pre>
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
  public static String TAG = "SimpleClickListener";
  private RecyclerView recyclerView;
  private GestureDetectorCompat gestureDetector;
  /** down是否被消费 */
  private boolean touchDown = false;
  /**
   * Read from the bound RecyclerView; the cast requires a BaseQuickAdapter and throws
   * ClassCastException for any other adapter type.
   */
  protected BaseQuickAdapter adapter;
  /** click 或者 longclick 是否被消费 */
  private boolean pressHandled = false;
  /** down 后 被手指按中的View */
  private View pressedView = null;
  
  @Override
  public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    // Binding is redone whenever a different RecyclerView calls in, so the adapter and detector
    // match the list currently being touched.
    if (recyclerView == null) {
      recyclerView = rv;
      adapter = (BaseQuickAdapter) recyclerView.getAdapter();
      gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener(recyclerView));
    } else if (recyclerView != rv) {
      recyclerView = rv;
      adapter = (BaseQuickAdapter) recyclerView.getAdapter();
      gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener(recyclerView));
    }
    // The detector reports true when a callback consumed the event, as a tap accepted by
    // onSingleTapUp does; otherwise an UP after a show-press or long press must clear the
    // highlight here.
    if (gestureDetector.onTouchEvent(e)) {
      // 手势已处理
    } else {
      if (e.getActionMasked() == MotionEvent.ACTION_UP) {
        if (pressHandled) { // up时是否有消费过
          if (pressedView != null) {
            BaseViewHolder vh = (BaseViewHolder) recyclerView.getChildViewHolder(pressedView);
            
            // Header, footer, empty and loading rows keep their pressed state untouched.
            if (vh != null && isFixedViewType(vh.getItemViewType())) {
              // do nothing
            } else {
              pressedView.setPressed(false);
            }
          }
          pressHandled = false;
          touchDown = false;
        }
      }
    }
    return false;
  }
  
  @Override
  public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    gestureDetector.onTouchEvent(e);
    
  }
  
  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    
  }
  
  public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);
  
  public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);
  
  public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
  
  public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
  
  /**
   * Hotspots exist from API 21; the touch is shifted by the view's x and y in its parent so a
   * ripple starts under the finger.
   */
  private void setHotspot(@NonNull MotionEvent e, @Nullable View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
      if (view.getBackground() != null) {
        view.getBackground().setHotspot(e.getX() - view.getX(), e.getY() - view.getY());
      }
    }
  }
  
  /**
   * Compares raw screen coordinates with the view's on-screen box, edges included: a view at
   * screen x 100 that is 50 wide accepts rawX 150 but not 151. A null or hidden view counts as
   * outside.
   */
  public boolean isTouchInside(View v, MotionEvent event) {
    boolean isInner = true;
    int[] location = new int[2];
    if (v == null || !v.isShown()) {
      isInner = false;
    } else {
      v.getLocationOnScreen(location);
      int x = location[0];
      int y = location[1];
      if (event.getRawX() < x || event.getRawX() > (x + v.getWidth())
        || event.getRawY() < y || event.getRawY() > (y + v.getHeight())) {
        isInner = false;
      }
    }
    return isInner;
  }
  
  /**
   * Fetches the adapter on demand if it is still unset; without a bound RecyclerView no position
   * counts as fixed.
   */
  private boolean isFixedPosition(int position) {
    if (adapter == null) {
      if (recyclerView == null) {
        return false;
      } else {
        adapter = (BaseQuickAdapter) recyclerView.getAdapter();
      }
    }
    int type = adapter.getItemViewType(position);
    // 固定视图类型，不响应点击
    return type == BaseQuickAdapter.EMPTY_VIEW ||
            type == BaseQuickAdapter.HEADER_VIEW ||
             type == BaseQuickAdapter.FOOTER_VIEW ||
              type == BaseQuickAdapter.LOADING_VIEW;
  }
  
  private boolean isFixedViewType(int type) {
    return type == BaseQuickAdapter.EMPTY_VIEW || type == BaseQuickAdapter.HEADER_VIEW ||
            type == BaseQuickAdapter.FOOTER_VIEW ||
             type == BaseQuickAdapter.LOADING_VIEW;
  }
  
  private class GestureListener implements GestureDetector.OnGestureListener {
    
    private RecyclerView recyclerView;
    
    GestureListener(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }
    /*
    * 处理down事件
    */
    @Override
    public boolean onDown(MotionEvent e) {
      touchDown = true;
      // The row under the finger is null when the touch falls between rows; returning false lets
      // the detector track the gesture without claiming the down.
      pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
      return false;
    }
  
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
      if (touchDown && pressedView != null) {
        // A visible press marks the gesture so that the final UP in onInterceptTouchEvent clears
        // the highlight.
        pressHandled = true;
      }
    }
  
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      //notify item child click
      if (touchDown && pressedView != null) {
        // A tap made while the list is moving, such as one that stops a fling, is not reported as
        // a click.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
          return false;
        }
        
        View view = pressedView;
        BaseViewHolder vh = (BaseViewHolder) recyclerView.getChildViewHolder(view);
        
        if (isFixedPosition(vh.getLayoutPosition())) {
          return false;
        }

        Set<Integer> clickIds = vh.getChildClickViewIds();
        Set<Integer> notPressHandledIds = vh.getNestViews();
        
        // Child ids are tried in set order; the first enabled child whose bounds contain the tap
        // wins and ends the gesture through postPressReset.
        if (clickIds != null && clickIds.size() > 0) {
          for (Integer id : clickIds) {
            View childView = view.findViewById(id);
            if (childView != null) {
              if (isTouchInside(childView, e) && childView.isEnabled()) {
                // A nested-view id returns false with no callback and leaves touchDown and
                // pressedView set, so that child handles the touch itself.
                if (notPressHandledIds != null && notPressHandledIds.contains(id)) return false;
                setHotspot(e, childView);
                childView.setPressed(true);
                // Example: layout position 5 with adapter.getHeaderLayoutCount() returning 1 reports position 4.
                onItemChildClick(adapter, childView, vh.getLayoutPosition() - adapter.getHeaderLayoutCount());
                postPressReset(childView);
                return true;
              } else {
                childView.setPressed(false);
              }
            }
          }
          // No child matched, so the whole row is highlighted and every registered child highlight
          // is cleared before onItemClick.
          setHotspot(e, view);
          pressedView.setPressed(true);
          for (Integer id : clickIds) {
            View vv = view.findViewById(id);
            if (vv != null) {
              vv.setPressed(false);
            }
          }
          onItemClick(adapter, view, vh.getLayoutPosition() - adapter.getHeaderLayoutCount());
          
        } else {
          setHotspot(e, view);
          pressedView.setPressed(true);
          if (clickIds != null && clickIds.size() > 0) {
            for (Integer id : clickIds) {
              View vv = view.findViewById(id);
              if (vv != null) {
                vv.setPressed(false);
              }
            }
          }
          onItemClick(adapter, view, vh.getLayoutPosition() - adapter.getHeaderLayoutCount());
        }
        postPressReset(view);
        
      }
      return true;
    }
  
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }
  
    /**
     * The highlight clears after 50 ms so the press is briefly visible, while the shared flags
     * clear at once so the next gesture starts fresh.
     */
    private void postPressReset(final View view) {
      if (view != null) {
        //短暂延迟解除 真个item pressed 状态
        view.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (view != null) {
              view.setPressed(false);
            }
          }
        }, 50);
      }
      touchDown = false;
      pressedView = null;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
      // Long presses during scrolling are dropped before any haptic feedback.
      if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
        return;
      }
      
      boolean handled = false;
      
      if (touchDown && pressedView != null) {
        // Feedback comes before the fixed-position check, so header and footer rows still vibrate
        // but get no callback.
        pressedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        BaseViewHolder vh = (BaseViewHolder) recyclerView.getChildViewHolder(pressedView);
        
        if (isFixedPosition(vh.getLayoutPosition())) {
          return;
        }
        
        // Long-press ids come from vh.getItemChildLongClickViewIds(), where taps use vh.getChildClickViewIds().
        Set<Integer> clickIds = vh.getItemChildLongClickViewIds();
        Set<Integer> notPressHandledIds = vh.getNestViews();
        if (clickIds != null && clickIds.size() > 0) {
          for (Integer id : clickIds) {
            View childView = pressedView.findViewById(id);
            // findViewById may return null; isTouchInside treats null as outside, so isEnabled is
            // never called on it.
            if (isTouchInside(childView, e) && childView.isEnabled()) {
              // A nested-view id counts as handled, so neither long-click callback fires and
              // pressHandled keeps its value.
              if (notPressHandledIds != null && notPressHandledIds.contains(id)) {
                handled = true;
                break;
              }
              setHotspot(e, childView);
              onItemChildLongClick(adapter, childView, vh.getLayoutPosition() - adapter.getHeaderLayoutCount());
              childView.setPressed(true);
              handled = true;
              pressHandled = true;
              break;
            }
          }
        }
        
        // Falls back to the whole row; setting pressHandled lets the final UP clear the highlight.
        if (!handled) {
          onItemLongClick(adapter, pressedView, vh.getLayoutPosition() - adapter.getHeaderLayoutCount());
          setHotspot(e, pressedView);
          pressedView.setPressed(true);
          if (clickIds != null) {
            for (Integer id : clickIds) {
              View v = pressedView.findViewById(id);
              if (v != null) {
                v.setPressed(false);
              }
            }
          }
          pressHandled = true;
        }
        return;
      }
    }
  }
}
