/*
 * Shows an overflow menu as a popup list of five actions and handles taps on them. The constructor
 * fills the list in a fixed order, and both the adapter and onItemClick choose behaviour by row
 * position, so that order must stay in step in all three places. Two default preferences carry
 * state: a red-dot flag on the add-app row, cleared once that row is tapped, and the notification
 * switch value. Clear-data and add-app go to the listener set by setMenuListener; the other rows
 * start activities or toggle the notification directly.
 */
package com.selvevik.master.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.selvevik.master.activitys.AboutActivity;
import com.selvevik.master.activitys.DeleteAppActivity;
import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import messenger.master.social.chat.apps.R;

public class MainMenuPopup implements AdapterView.OnItemClickListener {

  private static final String PREF_MENU_ADDAPP_RED = "pref_menu_addapp_red";
  private static final String PREF_SHOW_NOTIFICATION = "pref_show_notification";
  /**
   * Request code for the delete-app screen; the result arrives in the hosting Activity's
   * onActivityResult.
   */
  private static final int REQUEST_CODE_DELETE_APP = 1001;

  private Context context;
  private PopupWindow popupWindow;
  private List<String> menuItems = null;
  private ListView listView;
  /**
   * Stays null until setMenuListener is called; until then taps on the first two rows close the
   * popup without notifying anyone.
   */
  private MenuListener menuListener;

  public interface MenuListener {
    void onClearDataSelected();

    void onAddAppSelected();
  }

  public MainMenuPopup(Context context) {
    this.context = context;
    this.popupWindow = new PopupWindow(this.context);

    // Inflated with no parent, so the width and height set in show decide the popup's size.
    View contentView =
        LayoutInflater.from(this.context).inflate(R.layout.ms_main_menu_popupwindow, null);
    popupWindow.setContentView(contentView);

    listView = contentView.findViewById(R.id.menu_more_list);
    menuItems = new ArrayList<String>();
    menuItems.add(context.getResources().getString(R.string.ms_clear_data));
    menuItems.add(context.getResources().getString(R.string.ms_add_app));
    menuItems.add(context.getResources().getString(R.string.ms_delete_app));
    menuItems.add(context.getResources().getString(R.string.ms_notification));
    menuItems.add(context.getResources().getString(R.string.ms_about));

    MenuAdapter adapter = new MenuAdapter(this.context, menuItems);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  public void show(final View anchorView) {
    int width = this.context.getResources().getDimensionPixelOffset(R.dimen.dp_224);
    popupWindow.setBackgroundDrawable(
        this.context.getResources().getDrawable(R.drawable.bg_white_shadow));
    popupWindow.setWidth(width);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // Focusable with outside touches enabled, so a tap outside closes the popup.
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);

    int[] coordinates = new int[2];
    anchorView.getLocationOnScreen(coordinates);
    int rightMargin = this.context.getResources().getDimensionPixelOffset(R.dimen.dp_4);
    // Anchored to the top-right corner of the screen: x is the dp_4 inset from the right edge, and
    // y is the anchor's top on screen plus the same inset. For example, an anchor top at 72px and
    // an inset of 12px put the popup top at 84px.
    popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, rightMargin,
        coordinates[1] + rightMargin);
  }

  private void dismissPopup() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  private static class MenuAdapter extends ArrayAdapter<String> {

    class ViewHolder {
      TextView titleView;
      TextView descView;
      ImageView redDotView;
      ImageView moreArrowView;
      Switch switchView;

      public ViewHolder(View root) {
        titleView = root.findViewById(R.id.menu_actions_title);
        descView = root.findViewById(R.id.menu_actions_des);
        redDotView = root.findViewById(R.id.menu_red_point);
        moreArrowView = root.findViewById(R.id.menu_more_right);
        switchView = root.findViewById(R.id.menu_switch);
      }
    }

    public MenuAdapter(Context context, List<String> values) {
      // Resource id 0 is passed because getView inflates its own row layout instead of relying on
      // ArrayAdapter's default.
      super(context, 0, values);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View result;
      if (convertView == null) {
        // Recycled rows reuse the ViewHolder stored in the tag. Each visibility below is set for
        // every position, so a recycled row does not keep another row's dot, arrow or switch.
        result = LayoutInflater.from(getContext()).inflate(R.layout.ms_main_menu_list_item, null);
        holder = new ViewHolder(result);
        result.setTag(holder);
      } else {
        result = convertView;
        holder = (ViewHolder) result.getTag();
      }

      String name = getItem(position);
      holder.titleView.setText(name);
      //default GONE
      holder.redDotView.setVisibility(View.GONE);


      // Row 1 shows the red dot until the add-app row has been tapped once; the flag reads as true
      // while it was never stored.
      if (position == 1) {
        if (CommonUtils.readBooleanPref(getContext(), PREF_MENU_ADDAPP_RED, true)) {
          holder.redDotView.setVisibility(View.VISIBLE);
        }
      }

      if (position == 2) {
        holder.moreArrowView.setVisibility(View.VISIBLE);
      } else {
        holder.moreArrowView.setVisibility(View.GONE);
      }

      if (position == 3) {
        holder.switchView.setVisibility(View.VISIBLE);
        boolean status =
            CommonUtils.readBooleanPref(getContext(), PREF_SHOW_NOTIFICATION, true);
        holder.switchView.setChecked(status);
        //禁止手动点击
        holder.switchView.setClickable(false);
      } else {
        holder.switchView.setVisibility(View.GONE);
      }

      // Blocks child focus so the Switch and other children do not swallow the touch, and the
      // ListView's item click still fires for every row.
      if (result instanceof ViewGroup) {
        ((ViewGroup) result).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      }

      return result;
    }
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position must match the order menuItems was filled in the constructor: 0 clear data, 1 add
    // app, 2 delete app, 3 notification switch, anything else about.
    if (position == 0) {
      dismissPopup();
      if (null != menuListener) {
        menuListener.onClearDataSelected();
      }
    } else if (position == 1) {
      dismissPopup();
      if (CommonUtils.readBooleanPref(context, PREF_MENU_ADDAPP_RED, true)) {
        CommonUtils.setBooleanPref(context, PREF_MENU_ADDAPP_RED, false);
      }
      if (null != menuListener) {
        menuListener.onAddAppSelected();
      }
    } else if (position == 2) {
      dismissPopup();
      // The context must be an Activity here, because it is cast in order to start the delete
      // screen for a result.
      Intent intent = new Intent(context, DeleteAppActivity.class);
      ((Activity) context).startActivityForResult(intent, REQUEST_CODE_DELETE_APP);
    } else if (position == 3) {
      // The notification row leaves the popup open, flips the switch in place and stores the new
      // value. It also hides this row's red-dot view.
      Switch notificationSwitch = view.findViewById(R.id.menu_switch);
      boolean status = notificationSwitch.isChecked();
      notificationSwitch.setChecked(!status);
      CommonUtils.setBooleanPref(context, PREF_SHOW_NOTIFICATION, !status);

      view.findViewById(R.id.menu_red_point).setVisibility(View.GONE);

      AppUsageHelper appUsageHelper = new AppUsageHelper(context);
      // Reads back the value just written, so the false default of getBooleanPref never applies
      // here. A switch that was on turns off and the notification is cancelled.
      if (CommonUtils.getBooleanPref(context, PREF_SHOW_NOTIFICATION)) {
        appUsageHelper.showNotification();
      } else {
        appUsageHelper.cancelNotification();
      }
    } else {
      dismissPopup();
      Intent intent = new Intent(context, AboutActivity.class);
      context.startActivity(intent);
    }
  }

  public void setMenuListener(MenuListener listener) {
    this.menuListener = listener;
  }
}
